/*
 * Holds the options of an image slide show: the seconds between automatic page turns, a sound file
 * for full screen mode, and six on/off switches for auto play, full screen, repeat sound, nav bar,
 * zoom and gallery. It is Parcelable. writeToParcel writes the int, then the string, then each
 * switch as one byte, and the Parcel constructor reads them back in the same order.
 */
package jp.co.garvarex.xpviewer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class contains image slide info
 * 
 * 
 */
public class ImgSlideController implements Parcelable {

	/**
	 * Stays 0 unless set; nothing here checks that it is positive.
	 */
	private int autoFeedSecondsInSlideShow;

	private String playSoundFileInFullScreen;

	/**
	 * Every switch starts false, so a fresh object has all options off.
	 */
	private boolean autoPlaySlide = false;
	private boolean fullScreenInSlideShow = false;
	private boolean playSoundRepeatInFullScreen = false;
	private boolean showNavBarInFullScreen = false;
	private boolean showZoomInFullScreen = false;
	private boolean showImageGallery = false;

	public ImgSlideController() {
	}

	public boolean isAutoPlaySlide() {
		return autoPlaySlide;
	}

	public void setAutoPlaySlide(boolean autoPlaySlide) {
		this.autoPlaySlide = autoPlaySlide;
	}

	public boolean isFullScreenInSlideShow() {
		return fullScreenInSlideShow;
	}

	public void setFullScreenInSlideShow(boolean fullScreenInSlideShow) {
		this.fullScreenInSlideShow = fullScreenInSlideShow;
	}

	public int getAutoFeedSecondsInSlideShow() {
		return autoFeedSecondsInSlideShow;
	}

	public void setAutoFeedSecondsInSlideShow(int autoFeedSecondsInSlideShow) {
		this.autoFeedSecondsInSlideShow = autoFeedSecondsInSlideShow;
	}

	public String getPlaySoundFileInFullScreen() {
		return playSoundFileInFullScreen;
	}

	public void setPlaySoundFileInFullScreen(String playSoundFileInFullScreen) {
		this.playSoundFileInFullScreen = playSoundFileInFullScreen;
	}

	public boolean isPlaySoundRepeatInFullScreen() {
		return playSoundRepeatInFullScreen;
	}

	public void setPlaySoundRepeatInFullScreen(
			boolean playSoundRepeatInFullScreen) {
		this.playSoundRepeatInFullScreen = playSoundRepeatInFullScreen;
	}

	public boolean isShowNavBarInFullScreen() {
		return showNavBarInFullScreen;
	}

	public void setShowNavBarInFullScreen(boolean showNavBarInFullScreen) {
		this.showNavBarInFullScreen = showNavBarInFullScreen;
	}

	public boolean isShowZoomInFullScreen() {
		return showZoomInFullScreen;
	}

	public void setShowZoomInFullScreen(boolean showZoomInFullScreen) {
		this.showZoomInFullScreen = showZoomInFullScreen;
	}

	public boolean isShowImageGallery() {
		return showImageGallery;
	}

	public void setShowImageGallery(boolean showImageGallery) {
		this.showImageGallery = showImageGallery;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each boolean becomes a byte of 1 or 0; for example, autoPlaySlide true with the rest false
	 * writes the bytes 1, 0, 0, 0, 0, 0 after the int and the string.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(autoFeedSecondsInSlideShow);
		dest.writeString(playSoundFileInFullScreen);
		dest.writeByte((byte) (autoPlaySlide ? 1 : 0));
		dest.writeByte((byte) (fullScreenInSlideShow ? 1 : 0));
		dest.writeByte((byte) (playSoundRepeatInFullScreen ? 1 : 0));
		dest.writeByte((byte) (showNavBarInFullScreen ? 1 : 0));
		dest.writeByte((byte) (showZoomInFullScreen ? 1 : 0));
		dest.writeByte((byte) (showImageGallery ? 1 : 0));
		
	}

	/**
	 * Lets the Android framework rebuild ImgSlideController objects and arrays from a Parcel.
	 */
	public static final Creator<ImgSlideController> CREATOR = new Creator<ImgSlideController>() {
		@Override
		public ImgSlideController createFromParcel(Parcel in) {
			return new ImgSlideController(in);
		}

		@Override
		public ImgSlideController[] newArray(int size) {
			return new ImgSlideController[size];
		}
	};

	/**
	 * A switch is true only when its byte equals 1, so any other byte value reads as false. The
	 * read order must match writeToParcel exactly, or the switches land in the wrong fields.
	 */
	private ImgSlideController(Parcel in) {
		this.autoFeedSecondsInSlideShow = in.readInt();
		this.playSoundFileInFullScreen = in.readString();
		this.autoPlaySlide = (in.readByte() == 1);
		this.fullScreenInSlideShow = (in.readByte() == 1);
		this.playSoundRepeatInFullScreen = (in.readByte() == 1);
		this.showNavBarInFullScreen = (in.readByte() == 1);
		this.showZoomInFullScreen = (in.readByte() == 1);
		this.showImageGallery = (in.readByte() == 1);
	}
}
