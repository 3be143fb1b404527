package jp.co.garvarex.xpviewer;

import java.io.Serializable;

/**
 * オーバーレイアイテム(アイテムリストの基本情報及び共通処理用クラス)
 */
public class OverlayItem implements Serializable {
	/** 親ページ */
	private Page mParentPage = null;
	/** ＩＤ */
	private String mItemId = null;
	/** 種別 */
	private int mItemType;
	/** 左辺位置 */
	private int mLeft = -1;
	/** 上辺位置 */
	private int mTop = -1;
	/** 幅 */
	private int mWidth = -1;
	/** 高さ */
	private int mHeight = -1;
	
	/**
	 * コンストラクタ
	 * @param itemId
	 * @param parentPage
	 * @param itemType
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 */
	public OverlayItem(String itemId, Page parentPage, int itemType, 
			int left, int top, int width, int height) {
		// The constructor stores every value as given, with no range or null check. The -1
		// defaults on the position and size fields are always overwritten here, so callers are
		// responsible for valid coordinates.
		this.mItemId = itemId;
		this.mParentPage = parentPage;
		this.mItemType = itemType;
		this.mLeft = left;
		this.mTop = top;
		this.mWidth = width;
		this.mHeight = height;
	}
	
	/**
	 * 所属する親ページを取得する
	 * @return
	 */
	public Page getParentPage() {
		return this.mParentPage;
	}
	
	/**
	 * 種別を取得する
	 * @return
	 */
	public int getItemType() {
		return this.mItemType;
	}
	
	/**
	 * 左辺位置を取得する
	 * @return
	 */
	public int getLeft() {
		return this.mLeft;
	}
	
	/**
	 * 上辺位置を取得する
	 * @return
	 */
	public int getTop() {
		return this.mTop;
	}
	
	/**
	 * 幅を取得する
	 * @return
	 */
	public int getWidth() {
		return this.mWidth;
	}
	
	/**
	 * 高さを取得する
	 * @return
	 */
	public int getHeight() {
		return this.mHeight;
	}
}
