/*
 * Holds store display data for a book: a store form flag, an icon type, an icon file of any object
 * type, an icon direction, a category and a publish date, set through the full constructor or the
 * setters.
 */
package jp.co.garvarex.xpviewer.model;

import java.util.Date;

public class StoreInfos {
	// ストアフォーム
	private boolean storeForm;
	// 本形式
	private int iconType;
	// アイコンファイル
	private Object iconFile;
	// アイコン表示方向
	private int iconDirection;
	// 総合カテゴリ
	private Categories category;
	// 発行日
	private java.util.Date publishDate;
	
	/**
	 * Leaves the flag false, the numbers 0 and the object fields null.
	 */
	public StoreInfos() {
	   
	}
	
	public  StoreInfos(boolean storeForm, int iconType,
			Object iconFile, int iconDirection, Categories category,
			Date publishDate)
	{
	   
	    this.storeForm = storeForm;
	    this.iconType = iconType;
	    this.iconFile = iconFile;
	    this.iconDirection = iconDirection;
	    this.category = category;
	    this.publishDate = publishDate;
	}

	   
	public boolean isStoreForm() {
		return storeForm;
	}
	public void setStoreForm(boolean storeForm) {
		this.storeForm = storeForm;
	}
	public int getIconType() {
		return iconType;
	}
	public void setIconType(int iconType) {
		this.iconType = iconType;
	}
	public Object getIconFile() {
		return iconFile;
	}
	public void setIconFile(Object iconFile) {
		this.iconFile = iconFile;
	}
	public int getIconDirection() {
		return iconDirection;
	}
	public void setIconDirection(int iconDirection) {
		this.iconDirection = iconDirection;
	}
	public Categories getCategory() {
		return category;
	}
	public void setCategory(Categories category) {
		this.category = category;
	}
	/**
	 * Returns the stored Date itself, so a caller changing it also changes this object's date.
	 */
	public java.util.Date getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(java.util.Date publishDate) {
		this.publishDate = publishDate;
	}

}
