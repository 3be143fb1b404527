/*
 * Holds one chapter's fields as strings, with no conversion. Only chapterID and lastUpdateDate can
 * be read back; the start page, title and version have setters only.
 */
package jp.co.garvarex.xpviewer.readxml;

/**
 * One chapter element of a contents.xml, every value kept as text.
 */
public class ChapterContents {
	private String chapterID;
	private String lastUpdateDate;
	private String startPageNumber;
	private String title;
	private String version;

	public String getChapterID() {
		return chapterID;
	}

	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public void setStartPageNumber(String startPageNumber) {
		this.startPageNumber = startPageNumber;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
