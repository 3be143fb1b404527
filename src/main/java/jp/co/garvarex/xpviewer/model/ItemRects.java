/*
 * Parcelable rectangle whose four ints travel through writeToParcel and back through CREATOR. The
 * constructor must read them in the same order they were written.
 */
package jp.co.garvarex.xpviewer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Position and size of an overlay item on the page, in the book's page coordinates.
 */
public class ItemRects implements Parcelable {
	private int x;
	private int y;
	private int width;
	private int height;

	/**
	 * Empty constructor for building a rectangle through the setters.
	 */
	public ItemRects() {
	}

	/**
	 * Reads the four ints in the order writeToParcel writes them.
	 */
	private ItemRects(Parcel in) {
		this.x = in.readInt();
		this.y = in.readInt();
		this.width = in.readInt();
		this.height = in.readInt();
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order x, y, width, height must match the Parcel constructor, or the values land in
		// the wrong fields.
		dest.writeInt(x);
		dest.writeInt(y);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	/**
	 * Parcelable needs a public static field named CREATOR to rebuild instances.
	 */
	public static final Creator<ItemRects> CREATOR = new Creator<ItemRects>() {
		@Override
		public ItemRects createFromParcel(Parcel in) {
			return new ItemRects(in);
		}

		@Override
		public ItemRects[] newArray(int size) {
			return new ItemRects[size];
		}
	};
}
