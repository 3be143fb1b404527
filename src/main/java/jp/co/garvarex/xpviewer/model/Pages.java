/*
 * Describes one page of a book: book and chapter ids, an integer page id, title, PDF and displayed
 * page numbers, a comment, two thumbnail names, text and its overlay items. It is sent through an
 * Android Parcel, where writeToParcel and the private Parcel constructor must keep the same field
 * order; the overlay item list is not part of that parcel.
 */
package jp.co.garvarex.xpviewer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Pages implements Parcelable {
	private String bookID;
	private String chapterID;
	private int pageID;
	private String titlePage;
	private int pdfPageNumber;
	private int displayPageNumber;
	private String commentPage;
	private String thumbnail_2x;
	private String thumbnail;
	private String text;
	private ArrayList<OverlayItems> listOverlayItems;

	public Pages() {

	}

	/**
	 * Argument order differs from field order: the overlay item list comes before the two
	 * thumbnails and the text.
	 */
	public Pages(String bookID, String chapterID, int pageID, String titlePage,
			int pdfPageNumber, int displayPageNumber, String commentPage,
			ArrayList<OverlayItems> listOverlayItems, String thumbnail_2x,
			String thumbnail, String text) {
		this.bookID = bookID;
		this.chapterID = chapterID;
		this.pageID = pageID;
		this.titlePage = titlePage;
		this.pdfPageNumber = pdfPageNumber;
		this.displayPageNumber = displayPageNumber;
		this.commentPage = commentPage;
		this.listOverlayItems = listOverlayItems;
		this.thumbnail_2x = thumbnail_2x;
		this.thumbnail = thumbnail;
		this.text = text;
	}

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getChapterID() {
		return chapterID;
	}

	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	public int getPageID() {
		return pageID;
	}
	
	/**
	 * Builds a string id from the given chapter id and this page's displayed number, ignoring both
	 * the chapterID field and the int pageID; for example "ch2" with displayPageNumber 5 gives
	 * "ch2_5", the same format Navigation.setPageID uses.
	 */
	public String getPageId(String chapId){
		return chapId + "_" + displayPageNumber;
	}
	
	
	
	public void setPageID(int pageID) {
		this.pageID = pageID;
	}

	public String getTitlePage() {
		return titlePage;
	}

	public void setTitlePage(String titlePage) {
		this.titlePage = titlePage;
	}

	public int getPdfPageNumber() {
		return pdfPageNumber;
	}

	public void setPdfPageNumber(int pdfPageNumber) {
		this.pdfPageNumber = pdfPageNumber;
	}

	public int getDisplayPageNumber() {
		return displayPageNumber;
	}

	public void setDisplayPageNumber(int displayPageNumber) {
		this.displayPageNumber = displayPageNumber;
	}

	public String getCommentPage() {
		return commentPage;
	}

	public void setCommentPage(String commentPage) {
		this.commentPage = commentPage;
	}

	/**
	 * Returns the stored list itself, which is null after the no-argument constructor or after
	 * unparceling unless set.
	 */
	public ArrayList<OverlayItems> getListOverlayItems() {
		return listOverlayItems;
	}

	public void setListOverlayItems(
			ArrayList<OverlayItems> listOverlayItems) {
		this.listOverlayItems = listOverlayItems;
	}

	public String getThumbnail_2x() {
		return thumbnail_2x;
	}

	public void setThumbnail_2x(String thumbnail_2x) {
		this.thumbnail_2x = thumbnail_2x;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The comment and thumbnails are written before the two page numbers; this exact order
		// must match the reads in the private constructor.
		dest.writeString(this.bookID);
		dest.writeString(this.chapterID);
		dest.writeInt(this.pageID);
		dest.writeString(this.titlePage);
		dest.writeString(this.commentPage);
		dest.writeString(this.thumbnail_2x);
		dest.writeString(this.thumbnail);
		dest.writeInt(this.pdfPageNumber);
		dest.writeInt(this.displayPageNumber);
		dest.writeString(this.text);
	}

	/**
	 * listOverlayItems is not read, so a page rebuilt from a parcel has a null overlay list.
	 */
	private Pages(Parcel in) {
		this.bookID = in.readString();
		this.chapterID = in.readString();
		this.pageID = in.readInt();
		this.titlePage = in.readString();
		this.commentPage = in.readString();
		this.thumbnail_2x = in.readString();
		this.thumbnail = in.readString();
		this.pdfPageNumber = in.readInt();
		this.displayPageNumber = in.readInt();
		this.text = in.readString();
	}

	/**
	 * Android uses createFromParcel to rebuild a page and newArray to allocate arrays of pages.
	 */
	public static final Parcelable.Creator<Pages> CREATOR = new Parcelable.Creator<Pages>() {
		@Override
		public Pages createFromParcel(Parcel in) {
			return new Pages(in);
		}

		@Override
		public Pages[] newArray(int size) {
			return new Pages[size];
		}
	};
}
