/*
 * Describes one image placed on a page: the owning book, the overlay, page and image IDs, file
 * names for a high and a low resolution copy, a title, a caption and a background color object. It
 * is Parcelable. writeToParcel and the Parcel constructor move the eight string fields in the same
 * order, while bkColor is not parcelled and comes back null. Each of the two field-setting
 * constructors leaves one field unset.
 */
package jp.co.garvarex.xpviewer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class containing holding image info.
 */
public class Images implements Parcelable {
	private String bookID;
	private String overlayID;
	private String pageID;
	private String imageID;
	private String highRImageFile;
	private String lowRImageFile;
	private String titleImage;
	private String caption;
	private BkColors bkColor;


	
	/**
	 * Constructor.
	 */
	public Images(String overlayID, String pageID, String imageID,
			String highRImageFile, String lowRImageFile, String titleImage,
			String caption, BkColors bkColor) {
		// This constructor sets bkColor but not bookID, which stays null until setBookID is
		// called.
		this.overlayID = overlayID;
		this.pageID = pageID;
		this.imageID = imageID;
		this.highRImageFile = highRImageFile;
		this.lowRImageFile = lowRImageFile;
		this.titleImage = titleImage;
		this.caption = caption;
		this.bkColor = bkColor;
	}
	

	public Images(String bookID, String overlayID, String pageID,
                  String imageID, String highRImageFile, String lowRImageFile,
                  String titleImage, String caption) {
		// This constructor sets bookID but not bkColor, which stays null until setBkColor is
		// called.
		this.overlayID = overlayID;
		this.pageID = pageID;
		this.imageID = imageID;
		this.highRImageFile = highRImageFile;
		this.lowRImageFile = lowRImageFile;
		this.titleImage = titleImage;
		this.caption = caption;
		this.bookID = bookID;
	}

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getOverlayID() {
        return overlayID;
    }

    public void setOverlayID(String overlayID) {
        this.overlayID = overlayID;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public String getHighRImageFile() {
        return highRImageFile;
    }

    public void setHighRImageFile(String highRImageFile) {
        this.highRImageFile = highRImageFile;
    }

    public String getLowRImageFile() {
        return lowRImageFile;
    }

    public void setLowRImageFile(String lowRImageFile) {
        this.lowRImageFile = lowRImageFile;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public BkColors getBkColor() {
        return bkColor;
    }

    public void setBkColor(BkColors bkColor) {
        this.bkColor = bkColor;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the strings in this order, bookID first; the private constructor reads them back in
	 * the same order, so reordering either side swaps values between fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookID);
		dest.writeString(overlayID);
		dest.writeString(pageID);
		dest.writeString(imageID);
		dest.writeString(highRImageFile);
		dest.writeString(lowRImageFile);
		dest.writeString(titleImage);
		dest.writeString(caption);
	}
	
	/**
	 * Lets the Android framework rebuild Images objects and arrays from a Parcel.
	 */
	public static final Creator<Images> CREATOR = new Creator<Images>() {
		@Override
		public Images createFromParcel(Parcel in) {
			return new Images(in);
		}

		@Override
		public Images[] newArray(int size) {
			return new Images[size];
		}
	};

	/**
	 * Leaves every field null for callers that fill the object through setters.
	 */
	public Images() {
	}
	
	/**
	 * bkColor is not read here, so a copy received through a Parcel has no background color even
	 * when the sender had one.
	 */
	private Images(Parcel in) {
		this.bookID = in.readString();
		this.overlayID = in.readString();
		this.pageID = in.readString();
		this.imageID = in.readString();
		this.highRImageFile = in.readString();
		this.lowRImageFile = in.readString();
		this.titleImage = in.readString();
		this.caption = in.readString();
	}
}
