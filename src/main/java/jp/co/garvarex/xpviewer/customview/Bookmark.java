package jp.co.garvarex.xpviewer.customview;

import android.graphics.drawable.Drawable;

import jp.co.garvarex.xpviewer.model.Pages;

/**
 * The Class Bookmark.
 */
public class Bookmark {

	/** The page thumbnail. */
	public Drawable pageThumbnail;
	
	/**
	 * Neither constructor sets this; it stays null until assigned directly.
	 */
	public Pages pages;
	
	/** The page title. */
	public String pageTitle;
	
	/** The page number. */
	public String pageNumber;
	
	/**
	 * Instantiates a new bookmark.
	 */
	public Bookmark() {
	}
	
	/**
	 * Instantiates a new bookmark.
	 *
	 * @param pageThumbnail the page thumbnail
	 * @param pageTitle the page title
	 * @param pageNumber the page number
	 */
	public Bookmark(Drawable pageThumbnail, String pageTitle, String pageNumber) {
		// Sets every field except pages.
		super();
		this.pageThumbnail = pageThumbnail;
		this.pageTitle = pageTitle;
		this.pageNumber = pageNumber;
	}
}
