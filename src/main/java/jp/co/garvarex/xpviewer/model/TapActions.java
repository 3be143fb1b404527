/*
 * Holds what one tapped overlay button does: an action code, the page number, sound, video, URL or
 * map data that action uses, and the normal and tap image file names. It implements Parcelable so
 * it can travel between Android components; writeToParcel and the private Parcel constructor must
 * agree on field order, and CREATOR is how the framework reaches that constructor. Fields are
 * filled through setters, as ReadChapters does, or partly through the eight-argument constructor.
 */
package jp.co.garvarex.xpviewer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TapActions implements Parcelable {
	private String bookID;
	private String  pageID;
	private int overlayID;
	private int action;
	private String normalImageFile;
	private String tapImageFile;
	private int movePageNo;
	private String playSoundFile;
	private String playVideoFile;
	private String url;
	private MapsInfo mMapsInfo;
	
	public TapActions() {
		
	}

	/**
	 * Parameters come in a different order from the fields: movePageNo and playSoundFile precede
	 * the two image files. playVideoFile, url and mMapsInfo stay null.
	 */
	public TapActions(String bookID, String pageID, int overlayID, int action,
			int movePageNo, String playSoundFile,String normalImageFile,
			String tapImageFile) {
		this.bookID = bookID;
		this.pageID = pageID;
		this.overlayID = overlayID;
		this.action = action;
		this.movePageNo = movePageNo;
		this.playSoundFile = playSoundFile;
		this.normalImageFile = normalImageFile;
		this.tapImageFile = tapImageFile;
	}

	public String getBookID() {
		return bookID;
	}
	public void setBookID(String bookID) {
		this.bookID = bookID;
	}
	public String getPageID() {
		return pageID;
	}
	public void setPageID(String pageID) {
		this.pageID = pageID;
	}
	public int getOverlayID() {
		return overlayID;
	}
	public void setOverlayID(int overlayID) {
		this.overlayID = overlayID;
	}
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	
	public int getMovePageNo() {
		return movePageNo;
	}
	public void setMovePageNo(int movePageNo) {
		this.movePageNo = movePageNo;
	}
	public String getPlaySoundFile() {
		return playSoundFile;
	}
	public void setPlaySoundFile(String playSoundFile) {
		this.playSoundFile = playSoundFile;
	}
	public String getNormalImageFile() {
		return normalImageFile;
	}
	public void setNormalImageFile(String normalImageFile) {
		this.normalImageFile = normalImageFile;
	}
	public String getTapImageFile() {
		return tapImageFile;
	}
	public void setTapImageFile(String tapImageFile) {
		this.tapImageFile = tapImageFile;
	}

	/**
	 * Returns 0 because no file descriptors are written to the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the parcel layout; reordering it without changing the Parcel
	 * constructor shifts values into the wrong fields, for example overlayID being read back as
	 * action.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookID);
		dest.writeString(pageID);
		dest.writeInt(overlayID);
	    dest.writeInt(action);
	    dest.writeString(normalImageFile);
	    dest.writeString(tapImageFile);
	    dest.writeInt(movePageNo);
	    dest.writeString(playSoundFile);
	    dest.writeString(playVideoFile);
	    dest.writeString(url);
		
	}
	
	/**
     * Restores a TapActions object from a Parcel.
     * The fields are read in the same order as writeToParcel stored them.
     */
    private TapActions(Parcel in) {
        bookID = in.readString();
        pageID = in.readString();
        overlayID = in.readInt();
        action = in.readInt();
        normalImageFile = in.readString();
        tapImageFile = in.readString();
        movePageNo = in.readInt();
        playSoundFile = in.readString();
        playVideoFile = in.readString();
        url = in.readString();
    }

    /**
     * The Android framework uses CREATOR to rebuild single instances and arrays of TapActions from
     * a parcel.
     */
    public static final Parcelable.Creator<TapActions> CREATOR = new Parcelable.Creator<TapActions>() {

        @Override
        public TapActions createFromParcel(Parcel in) {
            return new TapActions(in);
        }

        @Override
        public TapActions[] newArray(int size) {
            return new TapActions[size];
        }
    };

	public MapsInfo getmMapsInfo() {
		return mMapsInfo;
	}

	public void setmMapsInfo(MapsInfo mMapsInfo) {
		this.mMapsInfo = mMapsInfo;
	}

	/**
	 * getOpenUrl and setOpenUrl read and write the url field under a different name.
	 */
	public String getOpenUrl() {
		return url;
	}

	public void setOpenUrl(String openUrl) {
		this.url = openUrl;
	}

	public String getPlayVideoFile() {
		return playVideoFile;
	}

	public void setPlayVideoFile(String playVideoFile) {
		this.playVideoFile = playVideoFile;
	}
	
	
}
