/*
 * Describes one item overlaid on a page: its ids, type, rectangle, normal and tapped image files,
 * videos, images, fit flag, tap action, comment and an image slide controller. It can be sent
 * through an Android Parcel; writeToParcel and the private Parcel constructor share a fixed order
 * of six strings, one three-element array, then a video array and an image array. Lists are turned
 * into arrays for writing and back into new ArrayLists on reading, so a list that was null comes
 * back empty.
 */
package jp.co.garvarex.xpviewer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OverlayItems implements Parcelable {
    private String overlayItemID;
    private String bookID;
    private String chapterID;
    private String pageID;
    private String overlayItemType;
    private ItemRects itemRect;
    private String normalImageFile;
    private String tapImageFile;
    private ArrayList<Videos> listVideo;
    private ArrayList<Images> listImages;
    private boolean fitToImage;
    private TapActions tapAction;
    private Comments commentOverlayItem;
    private ImgSlideController mImgSlideController;
    /**
     * Scratch array for the rect, tap action and comment; writeToParcel refills it from the
     * current fields before each write.
     */
    private Object[] obj_arr;

    
    public ArrayList<Images> getListImages() {
        return listImages;
    }

    public void setListImages(ArrayList<Images> listImages) {
        this.listImages = listImages;
    }

    public OverlayItems() {
        obj_arr = new Object[] { this.itemRect, this.tapAction,
                this.commentOverlayItem };
    }
    
	/**
	 * bookID, pageID and listVideo are left unset here.
	 */
	public OverlayItems(String overlayItemID, String overlayItemType,
			String chapterId, ItemRects itemRect, String normalImageFile,
			String tapImageFile, boolean fitToImage, TapActions tapAction,ArrayList<Images> listImages ,Comments commentOverlayItem) 
	{
		obj_arr = new Object[] { this.itemRect, this.tapAction, this.commentOverlayItem };
		this.overlayItemID = overlayItemID;
		this.overlayItemType = overlayItemType;
		this.chapterID = chapterId;
		this.itemRect = itemRect;
		this.normalImageFile = normalImageFile;
		this.tapImageFile = tapImageFile;
		this.fitToImage = fitToImage;
		this.tapAction = tapAction;
		// The images list is stored by reference, so later changes by the caller show up in this
		// item.
		this.listImages=listImages;
		this.commentOverlayItem = commentOverlayItem;
	}
    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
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

    public String getOverlayItemID() {
        return overlayItemID;
    }

    public void setOverlayItemID(String overlayItemID) {
        this.overlayItemID = overlayItemID;
    }

    public String getOverlayItemType() {
        return overlayItemType;
    }

    public void setOverlayItemType(String overlayItemType) {
        this.overlayItemType = overlayItemType;
    }

    public ItemRects getItemRect() {
        return itemRect;
    }

    public void setItemRect(ItemRects itemRect) {
        this.itemRect = itemRect;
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

    public ArrayList<Videos> getListVideo() {
        return listVideo;
    }

    public void setListVideo(ArrayList<Videos> listVideo) {
        this.listVideo = listVideo;
    }

    public boolean isFitToImage() {
        return fitToImage;
    }

    public void setFitToImage(boolean fitToImage) {
        this.fitToImage = fitToImage;
    }

    public TapActions getTapAction() {
        return tapAction;
    }

    public void setTapAction(TapActions tapAction) {
        this.tapAction = tapAction;
    }

    public Comments getCommentOverlayItem() {
        return commentOverlayItem;
    }

    public void setCommentOverlayItem(Comments commentOverlayItem) {
        this.commentOverlayItem = commentOverlayItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the six strings, then the rect, action and comment, the videos and the images, in the
     * order writeToParcel writes them.
     */
    private OverlayItems(Parcel in) {
        obj_arr = new Object[] { this.itemRect, this.tapAction,
                this.commentOverlayItem };
        this.bookID = in.readString();
        this.pageID = in.readString();
        this.overlayItemID = in.readString();
        this.overlayItemType = in.readString();
        this.normalImageFile = in.readString();
        this.tapImageFile = in.readString();
        // readArray returns the three values in the order writeToParcel put them into obj_arr, so
        // indices 0, 1 and 2 must stay rect, action and comment; a value of another type fails its
        // cast with a ClassCastException.
        Object[] objects = in.readArray(OverlayItems.class.getClassLoader());
        this.itemRect = (ItemRects) objects[0];
        this.tapAction = (TapActions) objects[1];
        this.commentOverlayItem = (Comments) objects[2];
        // A new list is built on each read, so the result is never null, even when the sender's
        // list was null and written as an empty array.
        this.listVideo = new ArrayList<Videos>();
        for (Object video : in.readArray(Videos.class.getClassLoader()))
            this.listVideo.add((Videos) video);
        this.listImages = new ArrayList<Images>();
        for (Object image : in.readArray(Images.class.getClassLoader()))
            this.listImages.add((Images) image);
    }

    /**
     * chapterID, fitToImage and mImgSlideController are not written, so an instance rebuilt from
     * the parcel holds null, false and null for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookID);
        dest.writeString(pageID);
        dest.writeString(overlayItemID);
        dest.writeString(overlayItemType);
        dest.writeString(normalImageFile);
        dest.writeString(tapImageFile);
        obj_arr = new Object[] { this.itemRect, this.tapAction, this.commentOverlayItem };
        // writeArray writes each element with Parcel.writeValue, so each of the three must be null
        // or a type that method supports, or the write throws.
        dest.writeArray(obj_arr);
        // Each list is copied into a typed array of the same length before writeArray; a list
        // not set is written empty.
        Videos[] arrVideo = new Videos[listVideo == null ? 0 : listVideo.size()];
        // Example: two videos give a two-slot array filled from get(0) and get(1); a null list
        // gives a zero-length array and this loop does not run.
        for (int i = 0; i < arrVideo.length; i++)
            arrVideo[i] = listVideo.get(i);
        dest.writeArray(arrVideo);
        Images[] arrImages=new Images[listImages == null ? 0 : listImages.size()];
        for(int i=0;i<arrImages.length;i++)
            arrImages[i]=listImages.get(i);
    	dest.writeArray(arrImages);
    }

    /**
     * Android uses createFromParcel to rebuild an item and newArray to allocate arrays of them.
     */
    public static final Parcelable.Creator<OverlayItems> CREATOR = new Parcelable.Creator<OverlayItems>() {
        @Override
        public OverlayItems createFromParcel(Parcel in) {
            return new OverlayItems(in);
        }

        @Override
        public OverlayItems[] newArray(int size) {
            return new OverlayItems[size];
        }
    };
	/**
	 * The controller is kept only in memory and is not part of the parcel.
	 */
	public ImgSlideController getmImgSlideController() {
		return mImgSlideController;
	}

	public void setmImgSlideController(ImgSlideController mImgSlideController) {
		this.mImgSlideController = mImgSlideController;
	}
}
