/*
 * Holds a page's numeric id, its chapter id and a path string, and can be passed between Android
 * components as a Parcel.
 */
package jp.co.garvarex.xpviewer.config;

import android.os.Parcel;
import android.os.Parcelable;

public class Pages_ implements Parcelable{
	private int pageID;
	private String chapterID;
	private String path2Page;
	
	public Pages_(){}
	public Pages_(
			int pageID,
			String chapterID,
			String path2Page){
		this.pageID = pageID;
		this.chapterID = chapterID;
		this.path2Page = path2Page;
	}
	
	public int getPageID() {
		return pageID;
	}
	
	public void setPageID(int pageID) {
		this.pageID = pageID;
	}	
	
	public String getChapterID() {
		return chapterID;
	}
	
	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}	
	
	public String getPath2Page() {
		return path2Page;
	}
	
	public void setPath2Page(String path2Page) {
		this.path2Page = path2Page;
	}	
	
	

    public int describeContents() {
        return 0;
    }

    /**
     * Writes int, string, string; the Parcel constructor reads in this same order, and changing
     * one side without the other shifts the values.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageID);
        dest.writeString(chapterID);
        dest.writeString(path2Page);
    }

    private Pages_(Parcel in) {
        pageID = in.readInt();
        chapterID = in.readString();
        path2Page = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances, so it has to stay public,
     * static and named this way.
     */
    public static final Parcelable.Creator<Pages_> CREATOR = new Parcelable.Creator<Pages_>() {
        public Pages_ createFromParcel(Parcel in) {
            return new Pages_(in);
        }

        public Pages_[] newArray(int size) {
            return new Pages_[size];
        }
    };

	
}
