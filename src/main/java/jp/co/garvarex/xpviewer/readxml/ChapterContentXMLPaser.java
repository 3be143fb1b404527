/*
 * Turns a chapter list XML into ChapterContents objects, one per chapter element in document
 * order, using XMLParser to load the text, build the DOM and read child values.
 */
package jp.co.garvarex.xpviewer.readxml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChapterContentXMLPaser {
	/**
	 * Any exception is printed and the list built so far is returned, so a failure partway gives a
	 * shorter list and one before the loop gives an empty list, never null.
	 */
	public static List<ChapterContents> parser(String pathXml) {
		List<ChapterContents> arrayContentChapters = new ArrayList<ChapterContents>();
		try {
			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(pathXml);
			Document doc = parser.getDomElement(xml);
			NodeList chapter = doc.getElementsByTagName("chapter");

			for (int i = 0; i < chapter.getLength(); i++) {
				ChapterContents contentchapter = new ChapterContents();
				Element el = (Element) chapter.item(i);
				
				
				// Only these five values are copied, each as the raw string getValue returns.
				contentchapter.setChapterID(parser.getValue(el,"chapterID"));
				
				contentchapter.setLastUpdateDate(parser.getValue(el,"lastUpdateDate"));
				contentchapter.setStartPageNumber(parser.getValue(el,"startPageNumber"));
				contentchapter.setTitle( parser.getValue(el,"title"));
				contentchapter.setVersion(parser.getValue(el,"version"));
				arrayContentChapters.add(contentchapter);
			}

	        return arrayContentChapters;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayContentChapters;

	}
}
