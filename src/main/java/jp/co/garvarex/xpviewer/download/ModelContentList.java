/*
 * Downloads an XML document from a URL through XMLParser and turns each contents element into a
 * BooksEntity, collecting them in a list alongside a status code. Each parse first resets the code
 * to -1 and the list to empty, and the code becomes 1 only when at least one contents element is
 * found.
 */
package jp.co.garvarex.xpviewer.download;

import java.util.ArrayList;

import jp.co.garvarex.xpviewer.readxml.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ModelContentList {

	private int code;
	private ArrayList<BooksEntity> listBooks;

	private final String CONTENTS = "contents";

	public ModelContentList(String url) {
		setDefautValue();
		parseXMLContentList(url);
	}

	public void parseXMLContentList(String url) {
		// Resetting here too lets the same object be reused for another URL without entries from
		// the earlier parse staying in the list.
		setDefautValue();
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(url);
		if (xml != null) {

			Document doc = parser.getDomElement(xml); // getting DOM element

			NodeList nl = doc.getElementsByTagName(CONTENTS);
			if (nl.getLength() == 0) {
				return;
			}
			code = 1;
			for (int i = 0; i < nl.getLength(); i++) {

				Element e = (Element) nl.item(i);
				BooksEntity bookEntity = new BooksEntity(e);
				listBooks.add(bookEntity);
			}
		}
	}

	public ArrayList<BooksEntity> getListBooks() {
		return listBooks;
	}

	public void setListBooks(ArrayList<BooksEntity> listBooks) {
		this.listBooks = listBooks;
	}

	private void setDefautValue() {
		this.code = -1;
		this.listBooks = new ArrayList<BooksEntity>();
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
