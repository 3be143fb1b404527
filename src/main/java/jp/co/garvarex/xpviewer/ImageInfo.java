/*
 * Holds one image entry of an ImageItem: its high- and low-resolution file names, title, caption,
 * a port colour and a background colour. The background colour counts as set only when the alpha
 * given to setColor is non-zero.
 */
package jp.co.garvarex.xpviewer;

import android.graphics.Color;

import java.io.Serializable;

public class ImageInfo implements Serializable {
	ImageItem mParentItem = null;
	private String mHighRImageFile = null;
    private String mLowRImageFile = null;
	private String mTitle = null;
    private String mCaption = null;

	private int mColor			= 0x00000000;
	/**
	 * Only the four-argument setColor sets this. A colour given with alpha 0 therefore still
	 * leaves isSetBkColor false.
	 */
	private int mColor_a		= 0x00000000;
	//図中ポートカラー
	private int mCpColor     = 0;

    public ImageInfo(ImageItem parentItem) {
    	mParentItem = parentItem;
    }

    public ImageItem getParentItem() {
    	return mParentItem;
    }
    public void setHighRImageFile(String hrfile) {
    	mHighRImageFile = hrfile;
    }
	public String getHighRImageFile() {
		return mHighRImageFile;
	}

    public void setLowRImageFile(String lrfile) {
    	mLowRImageFile = lrfile;
    }
	public String getLowRImageFile() {
		return mLowRImageFile;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setCaption (String caption) {
		mCaption = caption;
	}
	public String getCaption() {
		return mCaption;
	}
	/**
	 * Color.argb packs the four components, each expected in 0..255, into one int.
	 */
	public void setCpColor(int a, int r, int g, int b) {
		mCpColor = Color.argb(a, r, g, b);
	}
	public void setCpColor(int color) {
		mCpColor = color;
	}
	public int getCpColor() {
		return mCpColor;
	}
	public void setColor(int a, int r, int g, int b) {
		mColor = Color.argb(a, r, g, b);
		//透過を無効にするか判断するために透過度を保持する。
		mColor_a = a;
	}
	public int getColor() {
		return mColor;
	}
	//色の指定があるか調べる
	public boolean isSetBkColor() {
		// Any non-zero alpha counts as set, even 1.
		if (mColor_a == 0) {return false;}
		return true;
	}
}
