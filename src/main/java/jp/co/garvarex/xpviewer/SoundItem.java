/*
 * Describes a sound control placed on a page: images for the stopped and playing states, an
 * ordered list of SoundInfo entries, playback flags, tap and end actions, a loop count, and which
 * entry to play. The play index setter is the only member that checks its input, and it checks
 * against the list's size at that moment. So entries must be added through getSoundList before the
 * index is set. existsEmbededImage reports whether any image file is named, either on the item
 * itself or on any entry.
 */
package jp.co.garvarex.xpviewer;

import java.util.ArrayList;
import java.util.List;

/**
 * サウンドアイテム
 */
public class SoundItem extends OverlayItem {
	/** 一時停止中画像ファイル */
	private String mStoppingImageFile = null;
	/** 再生中画像ファイル */
	private String mPlayingImageFile = null;
	/** サウンドリスト */
	private ArrayList<SoundInfo> mSoundList = null;
	/** サウンド自動再生 */
	private boolean mAutoPlay = false;
	/** 移動中サウンド再生停止 */
	private boolean mStopPlayInMoving = false;
	/** 再生中コントローラ表示有無 */
	private boolean mShowControllerInPlaying = true;
	/** 停止中コントローラ表示有無 */
	private boolean mShowControllerInStopping = true;
	/** 再生中画像のタップ動作 */
	private int mPlayingImageTapAction = 0;
	/** 再生サウンドインデックス */
	private int mPlaySoundIndex = 0;
	/** サウンド再生終了後の処理 */
	private int mSoundEndAction = 0;
	/** サウンドのループ回数 */
	private int mSoundLoopCount = 1;
	
	/**
	 * コンストラクタ
	 */
	public SoundItem(String itemId, Page parentPage, 
			int left, int top, int width, int height) {
		// Passes the fixed item type 4 to the base class, so getItemType returns 4 for every sound
		// item.
		super(itemId, parentPage, 4, 
				left, top, width, height);
		// Created empty; getSoundList returns this same list, so callers fill it in place.
		mSoundList = new ArrayList<SoundInfo>();
	}

	/**
	 * 一時停止中画像ファイルを設定する
	 * @param imageFile
	 */
	public void setStoppingImageFile(String imageFile) {
		mStoppingImageFile = imageFile;
	}
	
	/**
	 * 一時停止中画像ファイルを取得する
	 * @return
	 */
	public String getStoppingImageFile() {
		return mStoppingImageFile;
	}
	
	/**
	 * 再生中画像ファイルを設定する
	 * @param imageFile
	 */
	public void setPlayingImageFile(String imageFile) {
		mPlayingImageFile = imageFile;
	}

	/**
	 * 再生中画像ファイルを取得する
	 * @return
	 */
	public String getPlayingImageFile() {
		return mPlayingImageFile;
	}
	
	/**
	 * サウンド自動再生フラグを設定する 
	 * @param autoPlay
	 */
	public void setAutoPlay(boolean autoPlay) {
		mAutoPlay = autoPlay;
	}
	
	/**
	 * サウンド自動再生フラグを取得する 
	 * @return
	 */
	public boolean isAutoPlay() {
		return mAutoPlay;
	}
	
	/**
	 * 移動中サウンド再生停止を設定する 
	 * @param stop
	 */
	public void setStopPlayInMoving(boolean stop) {
		this.mStopPlayInMoving = stop;
	}
	
	/**
	 * 移動中サウンド再生停止を取得する 
	 * @return
	 */
	public boolean isStopPlayInMoving() {
		return this.mStopPlayInMoving;
	}
	
	/**
	 * 再生中コントローラを表示かどうかを設定する 
	 * @param show
	 */
	public void setShowControllerInPlaying(boolean show) {
		mShowControllerInPlaying = show;
	}
	
	/**
	 * コントローラを再生中表示するかを取得する 
	 * @return
	 */
	public boolean isShowControllerInPlaying() {
		return mShowControllerInPlaying;
	}
	
	/**
	 * 停止中コントローラを表示かどうかを設定する 
	 * @param show
	 */
	public void setShowControllerInStopping(boolean show) {
		mShowControllerInStopping = show;
	}
	
	/**
	 * コントローラを停止中表示するかを取得する 
	 * @return
	 */
	public boolean isShowControllerInStopping() {
		return mShowControllerInStopping;
	}
	
	/**
	 * 再生中画像のタップ動作を設定する
	 * @param action
	 */
	public void setPlayingImageTapAction(int action) {
		mPlayingImageTapAction = action;
	}
	
	/**
	 * 再生中画像のタップ動作を取得する
	 * @return
	 */
	public int getPlayingImageTapAction() {
		return mPlayingImageTapAction;
	}
	
	/**
	 * サウンドリストを取得する
	 * @return
	 */
	public List<SoundInfo> getSoundList() {
		return mSoundList;
	}
	
	/**
	 * 再生サウンドインデックスを設定する。
	 * 0～(mSoundList.size() - 1)以外は設定できない。
	 * @param soundIndex
	 */
	public void setPlaySoundIndex(int soundIndex) {
		if (mSoundList == null || mSoundList.size() == 0) {
			// With an empty list every index is refused, and the stored index keeps its earlier
			// value (0 at first).
			return;	// サウンドリスト無しの場合は設定できない
		}
		// Valid range is 0 to size minus 1, e.g. with 3 entries an index of 2 is stored while 3 or
		// -1 is silently ignored, and the caller gets no signal either way.
		if (soundIndex < 0 ||soundIndex > mSoundList.size() - 1) {
			return;	// インデックス範囲外
		}
		mPlaySoundIndex = soundIndex;
	}
	
	/**
	 * 再生サウンドインデックスを取得する。
	 * @return
	 */
	public int getPlaySoundIndex() {
		// Returned as stored; it was checked only against the list size at the time it was set.
		return mPlaySoundIndex;
	}
	
	/**
	 * サウンド再生終了後の処理を設定する
	 * @param actionType
	 */
	public void setSoundEndAction(int actionType) {
		mSoundEndAction = actionType;
	}
	
	/**
	 * サウンド再生終了後の処理を取得する
	 * @return
	 */
	public int getSoundEndAction() {
		return mSoundEndAction;
	}
	
	/**
	 * サウンドのループ回数を設定する。
	 * @param loopCount
	 */
	public void setSoundLoopCount(int loopCount) {
		// Stored as given, with no range check; the default is 1.
		mSoundLoopCount = loopCount;
	}
	
	/**
	 * サウンドのループ回数を取得する。
	 * @return
	 */
	public int getSoundLoopCount() {
		return mSoundLoopCount;
	}
	
	/**
	 * アイテムまたは、ｻｳﾝﾄﾞﾘｽﾄに画像の指定があるか
	 * @return
	 */
	public boolean existsEmbededImage() {
		// Search order is the item's stopped image, then its playing image, then each entry's
		// stopped and playing image in list order. The first name that is neither null nor empty
		// gives true. For example, if both item images are empty and the second entry names only a
		// playing image, the result is true.
		boolean exists = true;
		String stoppingFile = this.mStoppingImageFile;
		if (stoppingFile == null || stoppingFile.isEmpty()) {
			stoppingFile = this.mPlayingImageFile;
			if (stoppingFile == null || stoppingFile.isEmpty()) {
				// Reached only when neither image on the item itself is named.
				for (SoundInfo sInfo: this.mSoundList) {
					stoppingFile = sInfo.getStoppingImageFile();
					if (stoppingFile != null && !stoppingFile.isEmpty()) {
						return exists;
					}
					stoppingFile = sInfo.getPlayingImageFile();
					if (stoppingFile != null && !stoppingFile.isEmpty()) {
						return exists;
					}
				}
				// No image is named at any level, including when the list is empty.
				exists = false;
			}
		}
		return exists;
	}
}
