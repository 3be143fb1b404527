/*
 * An overlay item, created with type 2, that holds an ordered list of ImageInfo entries. It also
 * holds the slideshow, full-screen, sound, gallery, static-layout and indicator-colour settings.
 * The gallery and pager adapters read the list, and the indicator colours come from the same
 * object. The selected index is range-checked against the list when it is set.
 */
package jp.co.garvarex.xpviewer;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageItem extends OverlayItem implements Serializable {
	//自動再生するか
	private boolean mAutoPlaySlide = false;
	//フルスクリーン対象か
	private boolean mFullScreenInSlideShow = false;
	//自動再生の待ち時間(秒指定)
	private int mAutoFeedSecondsInSlideShow = 0;
	//フルスクリーンで再生する音声ファイルのファイル名
	private String mPlaySoundFileInFullScreen = null;
	//フルスクリーンで再生する音声のループ再生指定
	private boolean mPlaySoundRepeatInFullScreen = false;
	//ナビゲーションアイテム表示指定
	private boolean mShowNavBarInFullScreen = false;
	//表示倍率指定
	private boolean mShowZoomInFullScreen = false;

	private boolean mShowImageGallery = false;
	
	/**
	 * getImageList returns this list itself rather than a copy. Callers fill it directly, and the
	 * adapters see changes on their next count or position lookup.
	 */
	private ArrayList<ImageInfo> mImageList = null;

	/**
	 * Starts at 0 even when the list is empty.
	 */
	private int mSelectImageIndex = 0;

	/**
	 * Both indicator colours stay 0, which is fully transparent, until a setter is called.
	 */
	private int mIndexBaseColor			= 0x00000000;
	private int mIndexActiveColor			= 0x00000000;

	private boolean mStaticArrange = false;

	/**
	 * Stored as given, with no range check here.
	 */
	private int mGalleryType = 0;

	public ImageItem(String itemId, Page page, int x, int y, int width, int height) {
		// The list is created here and never replaced, so getImageList never returns null.
		super(itemId, page, 2, x, y, width, height);
		mImageList = new ArrayList<>();
	}

	public void setAutoPlaySlide(boolean auto) {
		mAutoPlaySlide = auto;
	}
	public boolean isAutoPlaySlide() {
		return mAutoPlaySlide;
	}
	public void setFullScreenInSlideShow(boolean fullscreen) {
        mFullScreenInSlideShow = fullscreen;
    }
    public boolean isFullScreenInSlideShow() {
        return mFullScreenInSlideShow;
    }
    public void setAutoFeedSecondsInSlideShow(int seconds) {
        mAutoFeedSecondsInSlideShow = seconds;
    }
    public int getAutoFeedSecondsInSlideShow() {
        return mAutoFeedSecondsInSlideShow;
    }
    
    public void setPlaySoundFileInFullScreen(String filename) {
		mPlaySoundFileInFullScreen = filename;
	}
	public String getPlaySoundFileInFullScreen() {
		return mPlaySoundFileInFullScreen;
	}
	
	public void setPlaySoundRepeatInFullScreen(boolean repeat) {
		mPlaySoundRepeatInFullScreen = repeat;
	}
	public boolean isPlaySoundRepeatInFullScreen() {
		return mPlaySoundRepeatInFullScreen;
	}
	
	public void setShowNavBarInFullScreen(boolean navbar) {
        mShowNavBarInFullScreen = navbar;
    }
    public boolean isShowNavBarInFullScreen() {
        return mShowNavBarInFullScreen;
    }
    public void setShowZoomInFullScreen(boolean zoom) {
        mShowZoomInFullScreen = zoom;
    }
    public boolean isShowZoomInFullScreen() {
        return mShowZoomInFullScreen;
    }
    
    public void setShowImageGallery(boolean showimagegallary) {
       mShowImageGallery = showimagegallary;
    }
    public boolean isShowImageGallery() {
        return mShowImageGallery;
    }
    
    public List<ImageInfo> getImageList() {
    	return mImageList;
    }
    //１つでもキャプションがあるか調べる
    public boolean haveCaption() {
    	boolean bCaption = false;
    	// The loop stops at the first non-null, non-empty caption. An empty list returns false.
    	for(ImageInfo iInfo : mImageList) {
    		String caption = iInfo.getCaption();
			if (caption != null &&
					caption.isEmpty() == false) {
				bCaption = true;
				break;
			}
    	}
    	return bCaption;
    }
    
    public void setSelectImageIndex(int select) {
		if (mImageList == null ||
				mImageList.size() == 0) {return;}
		// Out-of-range values are ignored and the previous selection stays. For example, with
		// three images, setting 3 or -1 leaves the index unchanged.
		if (select < 0 || select > mImageList.size() - 1) {return;}
    	mSelectImageIndex = select;
    }
    public int getSelectImageIndex() {
    	return mSelectImageIndex;
    }
	public void setIndexBaseColor(int a, int r, int g, int b) {
		mIndexBaseColor = Color.argb(a, r, g, b);
	}
	public void setIndexBaseColor(int color) {
		mIndexBaseColor = color;
	}
	public int getIndexBaseColor() {
		return mIndexBaseColor;
	}
	public void setIndexActiveColor(int a, int r, int g, int b) {
		mIndexActiveColor = Color.argb(a, r, g, b);
	}
	public void setIndexActiveColor(int color) {
		mIndexActiveColor = color;
	}
	public int getIndexActiveColor() {
		return mIndexActiveColor;
	}

	//Image表示領域内を固定にする
	public void setStatic(boolean staticArrange) {
		mStaticArrange = staticArrange;
	}

	public boolean isStatic() {
		return mStaticArrange;
	}

	public void setGalleryType(int type) {
		mGalleryType = type;
	}

	public int getGalleryType() {
		return mGalleryType;
	}
}
