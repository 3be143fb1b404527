/*
 * Starts the stand-ins for the servers the app talks to (the publisher's content server and the
 * licence server) in this process: HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80. stubs/hosts
 * points every host name the app uses here, and the key the build makes is served and trusted.
 */
package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {
	private static PublisherServer sPublisher;

	private StubServers() {
	}

	/** Starts both servers once and returns the publisher's, with its catalogue set to the default. */
	public static synchronized PublisherServer start() throws Exception {
		if (sPublisher == null) {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore keys = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
				keys.load(in, password);
			}
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(managers.getKeyManagers(), null, null);

			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			sPublisher = new PublisherServer("https://www.publisher.example");
			for (HttpServer server : new HttpServer[] { https, http }) {
				server.createContext("/", sPublisher);
				HttpHandler licence = new LicenseServer();
				server.createContext("/ebook/contents.json", licence);
				server.createContext("/ebook/license.json", licence);
				server.createContext("/ebook/xpublo/contents.json", licence);
				server.createContext("/ebook/xpublo/license.json", licence);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
			}
		}
		sPublisher.resetCatalogue();
		return sPublisher;
	}
}
