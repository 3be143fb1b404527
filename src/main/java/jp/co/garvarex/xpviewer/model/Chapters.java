/*
 * Describes one chapter of a book: the owning book ID, title, version, PDF file name, start page
 * and page count, plus an optional comment, a last-update string and its list of pages. It can be
 * passed between Android components as a Parcelable. The writeToParcel method and the private
 * Parcel constructor carry only six of these fields, and both must keep the same order of writes
 * and reads.
 */
package jp.co.garvarex.xpviewer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * This class containing chapter info.
 * 
 * 
 */
public class Chapters implements Parcelable{
	
	private String bookID;
	private String titleChapter;
	private int versionChapter;
	private String chapterID;
	private String basePdfFile;
	private int startPageNumber;
	private int pageCount;
	private Comments commentChapter;
	private String lastUpdateDate;
	/**
	 * The constructor and the setter store the caller's list itself, not a copy, so later changes
	 * to that list show through this object.
	 */
	private List<Pages> listPages;
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes four strings and then two ints. The ints go as pageCount before startPageNumber,
	 * which is not their declaration order, so the reading constructor must follow this exact
	 * sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookID);
		dest.writeString(chapterID);
		dest.writeString(titleChapter);
		dest.writeString(basePdfFile);
		dest.writeInt(pageCount);
		dest.writeInt(startPageNumber);
	}

	/**
	 * Lets the Android framework rebuild Chapters objects and arrays from a Parcel through the
	 * private constructor.
	 */
	public static final Creator<Chapters> CREATOR = new Creator<Chapters>() {
		@Override
		public Chapters createFromParcel(Parcel in) {
			return new Chapters(in);
		}

		@Override
		public Chapters[] newArray(int size) {
			return new Chapters[size];
		}
	};
	
	public Chapters() {
	}
	
	/**
	 * Constructor.
	 */
	public Chapters(String bookId, String titleChapter, int versionChapter,String chapterID,String basePdfFile, int startPageNumber,
			int pageCount, Comments commentChapter, String lastUpdateDate, List<Pages> listPages) {
		this.titleChapter = titleChapter;
		this.versionChapter = versionChapter;
		this.chapterID = chapterID;
		this.basePdfFile = basePdfFile;
		this.startPageNumber = startPageNumber;
		this.pageCount = pageCount;
		this.commentChapter = commentChapter;
		this.lastUpdateDate = lastUpdateDate;
		this.listPages = listPages;
		this.bookID = bookId;
	}

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getTitleChapter() {
		return titleChapter;
	}

	public void setTitleChapter(String titleChapter) {
		this.titleChapter = titleChapter;
	}

	public int getVersionChapter() {
		return versionChapter;
	}

	public void setVersionChapter(int versionChapter) {
		this.versionChapter = versionChapter;
	}

	public String getChapterID() {
		return chapterID;
	}

	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	public String getBasePdfFile() {
		return basePdfFile;
	}

	public void setBasePdfFile(String basePdfFile) {
		this.basePdfFile = basePdfFile;
	}

	public int getStartPageNumber() {
		return startPageNumber;
	}

	public void setStartPageNumber(int startPageNumber) {
		this.startPageNumber = startPageNumber;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public Comments getCommentChapter() {
		return commentChapter;
	}

	public void setCommentChapter(Comments commentChapter) {
		this.commentChapter = commentChapter;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public List<Pages> getListPages() {
		return listPages;
	}

	public void setListPages(List<Pages> listPages) {
		this.listPages = listPages;
	}
	
	/**
	 * Reads in the same order that writeToParcel writes. versionChapter, commentChapter,
	 * lastUpdateDate and listPages are not in the parcel, so a copy made here has 0 or null for
	 * them.
	 */
	private Chapters(Parcel in) {
		bookID = in.readString();
		chapterID = in.readString();
		titleChapter = in.readString();
		basePdfFile = in.readString();
		pageCount = in.readInt();
		startPageNumber = in.readInt();
	}
	
}
