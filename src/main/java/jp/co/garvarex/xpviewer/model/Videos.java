/*
 * Video file name, poster image and two flags, made Parcelable. Strings are written as strings and
 * the two booleans as single bytes, and the private constructor reads them back in exactly the
 * order writeToParcel writes them.
 */
package jp.co.garvarex.xpviewer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video file of a video overlay item.
 */
public class Videos implements Parcelable {
	private String videoNameFile;
	/**
	 * Both flags default to false until their setters run.
	 */
	private boolean autoPlay = false;
	private String embedImageFile;
	private boolean fitToImage = false;

	public Videos() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them; booleans travel as bytes.
	 */
	private Videos(Parcel in) {
		this.videoNameFile = in.readString();
		// Only byte 1 reads as true, matching the 1 or 0 that writeToParcel writes.
		this.autoPlay = in.readByte() == 1;
		this.embedImageFile = in.readString();
		this.fitToImage = in.readByte() == 1;
	}

	public void setVideoNameFile(String videoNameFile) {
		this.videoNameFile = videoNameFile;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public void setEmbedImageFile(String embedImageFile) {
		this.embedImageFile = embedImageFile;
	}

	public void setFitToImage(boolean fitToImage) {
		this.fitToImage = fitToImage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(videoNameFile);
		// Parcel has no boolean write, so true goes out as 1 and false as 0.
		dest.writeByte((byte) (autoPlay ? 1 : 0));
		dest.writeString(embedImageFile);
		dest.writeByte((byte) (fitToImage ? 1 : 0));
	}

	/**
	 * Parcelable needs a public static field named CREATOR to rebuild videos.
	 */
	public static final Creator<Videos> CREATOR = new Creator<Videos>() {
		@Override
		public Videos createFromParcel(Parcel in) {
			return new Videos(in);
		}

		@Override
		public Videos[] newArray(int size) {
			return new Videos[size];
		}
	};
}
