package jp.co.garvarex.xpviewer;

import java.io.Serializable;

/**
 * サウンド情報(Soundアイテム内のリスト情報)
 */
public class SoundInfo implements Serializable {
	/** 親となるSoundアイテム */
	SoundItem mParentItem = null;
	/** 一時停止中の画像ファイル */
	private String mStoppingImageFile = null;
	/** 再生中の画像ファイル */
	private String mPlayingImageFile = null;
	/** サウンドファイル（mp3など） */
	private String mSoundFile = null;
	
	/**
	 * コストラクタ
	 * @param item
	 */
	public SoundInfo(SoundItem item) {
		// The parent link is set only here, and no setter changes it. The field has package access
		// rather than private, so other classes in this package can read or replace it directly.
		mParentItem = item;
	}
	
	/**
	 * 所属本アイテムを取得する
	 * @return
	 */
	public SoundItem getParentItem() {
		return mParentItem;
	}
	
	/**
	 * 一時停止中の画像ファイルを設定する
	 * @param imageFile
	 */
	public void setStoppingImageFile(String imageFile) {
		// Image and sound names stay null until set. SoundItem.existsEmbededImage treats null and
		// "" alike, as no image.
		mStoppingImageFile = imageFile;
	}
	
	/**
	 * 一時停止中の画像ファイルを取得する
	 * @return
	 */
	public String getStoppingImageFile() {
		return mStoppingImageFile;
	}
	
	/**
	 * 再生中の画像ファイルを設定する
	 * @param imageFile
	 */
	public void setPlayingImageFile(String imageFile) {
		mPlayingImageFile = imageFile;
	}
	
	/**
	 * 再生中の画像ファイルを取得する
	 * @return
	 */
	public String getPlayingImageFile() {
		return mPlayingImageFile;
	}
	
	/**
	 * サウンドファイルを設定する
	 * @param soundFile
	 */
	public void setSoundFile(String soundFile) {
		mSoundFile = soundFile;
	}
	
	/**
	 * サウンドファイルを取得する
	 * @return
	 */
	public String getSoundFile() {
		return mSoundFile;
	}
	
}
