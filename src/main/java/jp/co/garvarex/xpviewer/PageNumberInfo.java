/*
 * Carries the display settings for a page number overlay: bold flag, font size, separate red,
 * green and blue components, an optional background image file, left and top position in pixels,
 * and a format code. It is a plain Serializable value holder, so it can be put into an Intent or a
 * saved Bundle. Every field keeps its default (false, 0 or null) until its setter is called, and
 * no setter checks or converts its input.
 */
package jp.co.garvarex.xpviewer;

import java.io.Serializable;

/** ページ番号付与情報 */
public class PageNumberInfo implements Serializable {
	/** ページ番号用フォントBoldフラグ */
	private boolean mPageNumberFontBold = false; 
	/** ページ番号用フォントサイズ */
	private int mPageNumberFontSize = 0; 
	/** ページ番号用フォントカラーR */
	private int mPageNumberFontColorR = 0; 
	/** ページ番号用フォントカラーG */
	private int mPageNumberFontColorG = 0; 
	/** ページ番号用フォントカラーB */
	private int mPageNumberFontColorB = 0; 
	/** ページ番号表示領域の背景画像ファイル */
	private String mPageNumberBkImageFile = null; 
	/** ページ番号の左辺位置(px) */
	private int mPageNumberPosLeft = 0; 
	/** ページ番号の上辺位置(px) */
	private int mPageNumberPosTop = 0; 
	/** ページ番号書式 */
	private int mPageNumberFormat = 0; 
	
	/**
	 * ページ番号用フォントBoldフラグを設定する
	 * @param isBold
	 */
	public void setPageNumberFontBold(boolean isBold) {
		// Stored as given; a new call simply overwrites the earlier value.
		this.mPageNumberFontBold= isBold;
	}
	
	/**
	 * ページ番号用フォントBoldフラグを取得する
	 * @return
	 */
	public boolean isPageNumberFontBold() {
		return this.mPageNumberFontBold;
	}
	
	/**
	 * ページ番号用フォントサイズを設定する
	 * @param fontSize
	 */
	public void setPageNumberFontSize(int fontSize) {
		// No range check, so zero or negative sizes are kept as passed.
		this.mPageNumberFontSize = fontSize;
	}
	
	/**
	 * ページ番号用フォントサイズを取得する
	 * @return
	 */
	public int getPageNumberFontSize() {
		return this.mPageNumberFontSize;
	}
	
	/**
	 * ページ番号用フォントカラーRを設定する
	 * @param r
	 */
	public void setPageNumberFontColorR(int r) {
		// Colour is kept as three separate ints, each stored without clamping; a value outside 0
		// to 255 is returned unchanged by the matching getter.
		this.mPageNumberFontColorR = r;
	}
	
	/**
	 * ページ番号用フォントカラーRを取得する
	 * @return
	 */
	public int getPageNumberFontColorR() {
		return this.mPageNumberFontColorR;
	}
	
	/**
	 * ページ番号用フォントカラーGを設定する
	 * @param g
	 */
	public void setPageNumberFontColorG(int g) {
		this.mPageNumberFontColorG = g;
	}
	
	/**
	 * ページ番号用フォントカラーGを取得する
	 * @return
	 */
	public int getPageNumberFontColorG() {
		return this.mPageNumberFontColorG;
	}
	
	/**
	 * ページ番号用フォントカラーBを設定する
	 * @param b
	 */
	public void setPageNumberFontColorB(int b) {
		this.mPageNumberFontColorB = b;
	}
	
	/**
	 * ページ番号用フォントカラーBを取得する
	 * @return
	 */
	public int getPageNumberFontColorB() {
		return this.mPageNumberFontColorB;
	}
	
	/**
	 * ページ番号表示領域の背景画像ファイルを設定する
	 * @param imageFileName
	 */
	public void setPageNumberBKImageFile(String imageFileName) {
		// The name is stored as given; it stays null until this is called.
		this.mPageNumberBkImageFile = imageFileName;
	}
	
	/**
	 * ページ番号表示領域の背景画像ファイルを取得する
	 * @return
	 */
	public String getPageNumberBKImageFile() {
		return this.mPageNumberBkImageFile;
	}
	
	/**
	 * ページ番号の左辺位置(px)を設定する
	 * @param pos
	 */
	public void setPageNumberPosLeft(int pos) {
		// The left and top positions are independent pixel values, and either may be zero or
		// negative.
		this.mPageNumberPosLeft = pos;
	}
	
	/**
	 * ページ番号の左辺位置(px)を取得する
	 * @return
	 */
	public int getPageNumberPosLeft() {
		return this.mPageNumberPosLeft;
	}
	
	/**
	 * ページ番号の上辺位置(px)を設定する
	 * @param pos
	 */
	public void setPageNumberPosTop(int pos) {
		this.mPageNumberPosTop = pos;
	}
	
	/**
	 * ページ番号の上辺位置(px)を取得する
	 * @return
	 */
	public int getPageNumberPosTop() {
		return this.mPageNumberPosTop;
	}
	
	/**
	 * ページ番号書式を設定する
	 * @param type
	 */
	public void setPageNumberFormat(int type) {
		// The format is kept as a plain int code with no validation against any fixed set of
		// values.
		this.mPageNumberFormat = type;
	}
	
	/**
	 * ページ番号書式を取得する
	 * @return
	 */
	public int getPageNumberFormat() {
		return this.mPageNumberFormat;
	}
}
