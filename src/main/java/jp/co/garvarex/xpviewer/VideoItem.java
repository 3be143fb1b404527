/*
 * Holds the playback settings for one video overlay item on a page: autoplay, an embedded image
 * file, the list of video paths, the start index, the end action, the loop count and whether to
 * hide the controller at first. The defaults for end action (0) and loop count (1) match the
 * values VideoActivity falls back to when those extras are missing.
 */
package jp.co.garvarex.xpviewer;

import java.util.ArrayList;
import java.util.List;

public class VideoItem extends OverlayItem {
	
	private boolean mAutoPlay = false;
	private String mEmbedImageFile = null;
	private ArrayList<String> mVideoList = null;
	private int mPlayVideoIndex = 0;
	private int mVideoEndAction = 0;
	private int mVideoLoopCount = 1;
	private boolean mHideControllerAtFirst = false;
	
	public VideoItem(String itemId, Page parentPage, int left, int top, int width, int height) {
		super(itemId, parentPage, 3, left, top, width, height);
		
		mVideoList = new ArrayList<String>();
	}
	
	public void setAutoPlay(boolean autoPlay) {
		mAutoPlay = autoPlay;
	}
	
	public boolean isAutoPlay() {
		return mAutoPlay;
	}
	
	public void setEmbedImageFile(String embedImageFile) {
		mEmbedImageFile = embedImageFile;
	}
	
	public String getEmbedImageFile() {
		return mEmbedImageFile;
	}
	
	/**
	 * Returns the live list built in the constructor, so callers add paths to it directly.
	 */
	public List<String> getVideoList() {
		return mVideoList;
	}
	
	public void setPlayVideoIndex(int videoIndex) {
		// Out-of-range indexes are ignored: with two paths, an index of 2 or -1 leaves the current
		// index unchanged.
		if(mVideoList == null || mVideoList.size() == 0 || videoIndex < 0 || videoIndex > mVideoList.size() - 1)
			return;
		mPlayVideoIndex = videoIndex;
	}
	
	public int getPlayVideoIndex() {
		return mPlayVideoIndex;
	}
	
	public void setVideoEndAction(int actionType) {
		mVideoEndAction = actionType;
	}
	
	public int getVideoEndAction() {
		return mVideoEndAction;
	}
	
	public void setVideoLoopCount(int loopCount) {
		mVideoLoopCount = loopCount;
	}
	
	public int getVideoLoopCount() {
		return mVideoLoopCount;
	}
	
	public void setHideControllerAtFirst(boolean hide) {
		mHideControllerAtFirst = hide;
	}
	
	public boolean isHideControllerAtFirst() {
		return mHideControllerAtFirst;
	}
	
}
