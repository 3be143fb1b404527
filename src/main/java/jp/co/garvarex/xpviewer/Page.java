/*
 * Holds one page of a chapter: its ID, table-of-contents title, PDF and displayed page numbers,
 * nombre text, comment, bookmark flag and the overlay items placed on it. The ID and the thumbnail
 * path are both built from the parent chapter and the display page number. So when a page is built
 * with a null ID, setDisplayPageNo must be called before the first getId, or the wrong number is
 * fixed into the ID.
 */
package jp.co.garvarex.xpviewer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ページ情報
 */
public class Page implements Serializable {
	/** 親章 */
	private Chapter mParentChapter = null;
	/** ページＩＤ（章ＩＤ＋ページ番号（つなぎは _） */
	private String mPageId = null;
	/** 目次のタイトル */
	private String mTitle = null;
	/** PDFのページ番号 */
	private int mPdfPageNo = 0;
	/** 本のページ番号 */
	private int mDisplayPageNo = 0;
	/** ノンブル文字 */
	private String mNombre = null;
	/** コメント */
	private String mComment = null;
	/** オーバレイアイテムリスト ArrayList<OverlayItem> */
	private ArrayList<OverlayItem> mOverlayItemList = null;
	/** 栞を挟んだかどうか(true:挟んでいる false:挟んでいない) */
	private boolean mBookMark = false;
	
	/**
	 * コンストラクタ
	 */
	public Page(String pageId, Chapter parentChapter) {
		this.mPageId = pageId;
		this.mParentChapter = parentChapter;
		// Created empty here and handed out as is by getItemList, so callers add overlay items to
		// this same list in place.
		this.mOverlayItemList = new ArrayList<OverlayItem>(); 
	}
	
	/**
	 * 親章を取得する
	 * @return
	 */
	public Chapter getParentChapter() {
		return mParentChapter;
	}
	
	/**
	 * ページＩＤを取得する
	 * @return
	 */
	public String getId() {
		// With a null ID, the ID is built on the first call and then cached, e.g. chapter ID "ch1"
		// with display page 5 gives "ch1_5"; later display page changes do not alter it.
		if (mPageId == null) {
			if (mParentChapter == null) {
				// With neither an ID nor a parent chapter there is nothing to build from, and
				// nothing is cached, so a later call can still build the ID once a chapter exists.
				return null;
			}
			mPageId = mParentChapter.getId() + "_" + mDisplayPageNo;
		}
		return mPageId;
	}
	
	/**
	 * 目次タイトルを設定する
	 * @param titile
	 */
	public void setTitle(String titile) {
		mTitle = titile;
	}
	
	/**
	 * 目次タイトルを取得する
	 * @return
	 */
	public String getTitle() {
		return mTitle;
	}
	
	/**
	 * ＰＤＦページNOを設定する
	 * @param no
	 */
	public void setPdfPageNo(int no) {
		mPdfPageNo = no;
	}
	
	/**
	 * ＰＤＦページNOを取得する
	 * @return
	 */
	public int getPdfPageNo() {
		return mPdfPageNo;
	}
	
	/**
	 * 表示ページNoを設定する
	 * @param no
	 */
	public void setDisplayPageNo(int no) {
		mDisplayPageNo = no;
	}
	
	/**
	 * 表示ページNoを取得する
	 * @return
	 */
	public int getDisplayPageNo() {
		return mDisplayPageNo;
	}
	
	/**
	 * ノンブル(表示ページNOの文字列設定)を設定する
	 * @param nombre
	 */
	public void setNombre(String nombre) {
		mNombre = nombre;
	}
	
	/**
	 * ノンブル(表示ページNOの文字)を取得する
	 * @return
	 */
	public String getNombre() {
		return mNombre;
	}
	
	/**
	 * コメントを設定する
	 * @param comment
	 */
	public void setComment(String comment) {
		mComment = comment;
	}
	
	/**
	 * コメントを取得する
	 * @return
	 */
	public String getComment() {
		return mComment;
	}
	
	/**
	 * オーバーレイアイテムリストを取得する
	 * @return
	 */
	public List<OverlayItem> getItemList() {
		// Returns the field itself, so changes made by the caller are seen by every holder of this
		// page.
		return mOverlayItemList;
	}
	
	/**
	 * 栞を挟んだかどうかを設定する
	 * @param bookmark
	 */
	public void setBookMark(boolean bookmark) {
		this.mBookMark = bookmark;
	}
	
	/**
	 * 栞を挟んだかどうかを取得する
	 * @return
	 */
	public boolean isBookMark() {
		return this.mBookMark;
	}

	/**
	 * サムネールのファイル名を取得する 
	 * @return
	 */
	public String getThumbnailFile() {
		if (this.mParentChapter == null) {
			return null;
		}
		// Uses the display page number, not the PDF page number, e.g. chapter directory "/x/ch1"
		// and display page 5 give "/x/ch1/thums/thumb_5.png".
		return this.mParentChapter.getChapterDirectory() 
				+ "/thums/thumb_" + this.mDisplayPageNo + ".png";
	}

}
