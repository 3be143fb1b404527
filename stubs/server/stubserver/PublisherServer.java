/*
 * Stand-in for the publisher's content server. It keeps a catalogue of books, each served from a
 * package folder (contents.xml, index.txt and one <chapterID>.zip a chapter), and builds from
 * those packages the contents list the app reads (contentslist_android.xml), the covers (the first
 * chapter's @2x thumbnail) and the detail pages.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PublisherServer implements HttpHandler {

	/** One book of the catalogue; chapterPrices lists its chapters by id, "0" for free. */
	public static class Book {
		final String id;
		final String productId;
		final String packageId;
		final String price;
		final String lumpPackage;
		final File folder;
		final Map<String, String> chapterPrices = new LinkedHashMap<String, String>();

		public Book(String id, String productId, String packageId, String price, String lumpPackage, File folder,
				String... chapterPrices) {
			this.id = id;
			this.productId = productId;
			this.packageId = packageId;
			this.price = price;
			this.lumpPackage = lumpPackage;
			this.folder = folder;
			for (int i = 0; i + 1 < chapterPrices.length; i += 2) {
				this.chapterPrices.put(chapterPrices[i], chapterPrices[i + 1]);
			}
		}
	}

	private final String mAddress;
	private final Map<String, Book> mBooks = new LinkedHashMap<String, Book>();

	PublisherServer(String address) {
		mAddress = address;
	}

	/** The bundled book sold whole and free, and a book sold by chapter with a free and a paid chapter. */
	public synchronized void resetCatalogue() {
		mBooks.clear();
		put(new Book("1", "jp.co.example.sample", "sample", "0", "1", new File("src/main/assets/contents"), "c1", "0", "c2", "0"));
		put(new Book("2", "jp.co.example.chapters", "chapters", "300", "0", new File("stubs/server/books/chapters"), "c1", "0", "c2", "200"));
	}

	public synchronized void put(Book book) {
		mBooks.put(book.id, book);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		byte[] body = null;
		String type = "application/octet-stream";
		try {
			synchronized (this) {
				if (path.length == 2 && path[1].equals("contentslist_android.xml")) {
					body = contentsList().getBytes(StandardCharsets.UTF_8);
					type = "text/xml; charset=UTF-8";
				} else if (path.length == 3 && path[0].equals("books") && mBooks.containsKey(path[1])) {
					File file = new File(mBooks.get(path[1]).folder, path[2]);
					if (file.isFile()) {
						body = Files.readAllBytes(file.toPath());
					}
				} else if (path.length == 2 && path[0].equals("covers") && mBooks.containsKey(path[1].replace(".png", ""))) {
					body = cover(mBooks.get(path[1].replace(".png", "")));
					type = "image/png";
				} else if (path.length == 2 && path[0].equals("detail") && mBooks.containsKey(path[1].replace(".html", ""))) {
					body = detail(mBooks.get(path[1].replace(".html", ""))).getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=UTF-8";
				}
			}
		} catch (Exception e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Document contentsXml(Book book) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(book.folder, "contents.xml"));
	}

	private static String text(Element element, String tag) {
		return element.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Every book of the catalogue, its chapters taken from its package. */
	String contentsList() throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<contentsList>\n");
		for (Book book : mBooks.values()) {
			Element root = contentsXml(book).getDocumentElement();
			NodeList chapters = root.getElementsByTagName("chapter");
			xml.append("<contents>")
					.append("<id>").append(book.id).append("</id>")
					.append("<productId>").append(book.productId).append("</productId>")
					.append("<packageId>").append(book.packageId).append("</packageId>")
					.append("<name>").append(escape(text(root, "name"))).append("</name>")
					.append("<coverPath>").append(mAddress).append("/covers/").append(book.id).append(".png</coverPath>")
					.append("<contentsURL>").append(mAddress).append("/books/").append(book.id).append("/</contentsURL>")
					.append("<detailURL>").append(mAddress).append("/detail/").append(book.id).append(".html</detailURL>")
					.append("<price>").append(book.price).append("</price>")
					.append("<lumpPackage>").append(book.lumpPackage).append("</lumpPackage>")
					.append("<chapterCount>").append(chapters.getLength()).append("</chapterCount>\n");
			for (int i = 0; i < chapters.getLength(); i++) {
				Element chapter = (Element) chapters.item(i);
				String chapterId = text(chapter, "chapterID");
				long size = new File(book.folder, chapterId + ".zip").length();
				xml.append("<chapter>")
						.append("<id>").append(i + 1).append("</id>")
						.append("<productId>").append(book.productId).append('.').append(chapterId).append("</productId>")
						.append("<chapterId>").append(chapterId).append("</chapterId>")
						.append("<name>").append(escape(text(chapter, "title"))).append("</name>")
						.append("<fileSize>").append((size + 1023) / 1024).append(" KB</fileSize>")
						.append("<price>").append(book.chapterPrices.get(chapterId)).append("</price>")
						.append("</chapter>\n");
			}
			xml.append("</contents>\n");
		}
		return xml.append("</contentsList>\n").toString();
	}

	/** The first chapter's large thumbnail, taken out of its zip. */
	private static byte[] cover(Book book) throws Exception {
		Element chapter = (Element) contentsXml(book).getElementsByTagName("chapter").item(0);
		String wanted = "thums/thumb_" + text(chapter, "startPageNumber") + "@2x.png";
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(book.folder, text(chapter, "chapterID") + ".zip").toPath()))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				if (entry.getName().equals(wanted)) {
					return readAll(zip);
				}
			}
		}
		return null;
	}

	private static String detail(Book book) throws Exception {
		Element root = contentsXml(book).getDocumentElement();
		StringBuilder html = new StringBuilder("<html><body><h1>").append(escape(text(root, "name"))).append("</h1><ul>");
		NodeList chapters = root.getElementsByTagName("chapter");
		for (int i = 0; i < chapters.getLength(); i++) {
			html.append("<li>").append(escape(text((Element) chapters.item(i), "title"))).append("</li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
