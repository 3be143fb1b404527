/*
 * Turns a URL or a file into text and text into a DOM, then reads values out of that DOM. Every
 * read and parse failure becomes null, and the value helpers return "" for a missing element.
 * Callers therefore chain parseXml or getXmlFromUrl into getDomElement and check for null once.
 */
package jp.co.garvarex.xpviewer.readxml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads XML from a URL or a file and takes values out of its DOM.
 */
public class XMLParser {

	/**
	 * The body of a GET on url as UTF-8 text, or null when the request fails or does not answer
	 * 2xx.
	 */
	public String getXmlFromUrl(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// getResponseCode sends the request; any status outside 200–299 gives null.
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				return null;
			}
			return readText(connection.getInputStream());
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				// Sits in finally so the connection is closed on every return and on any
				// IOException.
				connection.disconnect();
			}
		}
	}

	/**
	 * The text of the file at path, or null when it cannot be read.
	 */
	public String parseXml(String path) {
		File file = new File(path);
		// Directories and missing paths give null without throwing.
		if (!file.isFile()) {
			return null;
		}
		try {
			// readText closes the stream it is given.
			return readText(new FileInputStream(file));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The document parsed from xml, or null when xml is null or not well formed. A leading byte
	 * order mark is dropped.
	 */
	public Document getDomElement(String xml) {
		if (xml == null) {
			return null;
		}
		// A UTF-8 file saved with a byte order mark decodes to U+FEFF as its first character,
		// which the parser would reject before the root element.
		if (xml.startsWith("\uFEFF")) {
			xml = xml.substring(1);
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			// Any exception, whether a parser configuration or a parse error, becomes null.
			return null;
		}
	}

	/**
	 * The trimmed text of the first element named tag under item, in document order; "" when
	 * there is none.
	 */
	public String getValue(Element item, String tag) {
		if (item == null) {
			return "";
		}
		// getElementsByTagName searches all descendants, so a tag nested inside a child element
		// still matches.
		NodeList nodes = item.getElementsByTagName(tag);
		if (nodes.getLength() == 0) {
			return "";
		}
		// getTextContent includes the text of nested elements as well.
		return nodes.item(0).getTextContent().trim();
	}

	/**
	 * The text and CDATA children of e joined together; "" for null.
	 */
	public String getCharacterDataFromElement(Element e) {
		if (e == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only direct children count; text inside nested elements is skipped.
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		return text.toString().trim();
	}

	private String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// The bytes are decoded only after everything is read, so a multi-byte character split
			// across two 4096-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			// The stream is closed even when a read throws.
			in.close();
		}
	}
}
