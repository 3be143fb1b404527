/*
 * Holds one chapter's metadata (ID, title, version, base PDF file, start page number, page count,
 * comment, last-update date) plus its list of Pages, and makes it Parcelable so Android can pass
 * it between components. Plain getters and setters expose every field. The public constructor
 * takes the title before the ID, whereas the parcel stores the ID first. The private Parcel
 * constructor, reached only through CREATOR, must read fields in exactly the order writeToParcel
 * writes them, or values shift into the wrong fields.
 */
package jp.co.garvarex.xpviewer.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.garvarex.xpviewer.model.Pages;

public class Chapters_ implements Parcelable
{
    private String titleChapter;
    private String versionChapter;
    private String chapterID;
    private String basePdfFile;
    private int startPageNumber;
    private int pageCount;
    private String commentChapter;
    private String lastUpdateDate;

    /**
     * Page list carried with the chapter; getListPages returns this same list object, so a caller
     * that modifies it changes the chapter too.
     */
    private ArrayList<Pages> listPages;

    public ArrayList<Pages> getListPages() {
        return listPages;
    }

    public void setListPages(ArrayList<Pages> listPages) {
        this.listPages = listPages;
    }

    /**
     * The no-argument constructor leaves every String null, both ints 0 and the page list null
     * until setters run.
     */
    public Chapters_() {}

    public Chapters_(String titleChapter, String versionChapter, String chapterID, String basePdfFile, int startPageNumber, int pageCount, String commentChapter, String lastUpdateDate, ArrayList<Pages> listPages) {
        this.titleChapter = titleChapter;
        this.versionChapter = versionChapter;
        this.chapterID = chapterID;
        this.basePdfFile = basePdfFile;
        this.startPageNumber = startPageNumber;
        this.pageCount = pageCount;
        this.commentChapter = commentChapter;
        this.lastUpdateDate = lastUpdateDate;
        this.listPages = listPages;
    }

    public String getTitleChapter() {
        return titleChapter;
    }

    public void setTitleChapter(String titleChapter) {
        this.titleChapter = titleChapter;
    }

    public String getVersionChapter() {
        return versionChapter;
    }

    public void setVersionChapter(String versionChapter) {
        this.versionChapter = versionChapter;
    }

    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    public String getBasePdfFile() {
        return basePdfFile;
    }

    public void setBasePdfFile(String basePdfFile) {
        this.basePdfFile = basePdfFile;
    }

    public int getStartPageNumber() {
        return startPageNumber;
    }

    public void setStartPageNumber(int startPageNumber) {
        this.startPageNumber = startPageNumber;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getCommentChapter() {
        return commentChapter;
    }

    public void setCommentChapter(String commentChapter) {
        this.commentChapter = commentChapter;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    private Chapters_(Parcel in) {
        this.chapterID = in.readString();
        this.titleChapter = in.readString();
        this.versionChapter = in.readString();
        this.basePdfFile = in.readString();
        this.startPageNumber = in.readInt();
        this.pageCount = in.readInt();
        this.commentChapter = in.readString();
        this.lastUpdateDate = in.readString();
        // readArrayList returns a raw ArrayList, hence the unchecked suppression; the Pages class
        // loader lets it rebuild Pages elements, and a list written as null comes back null.
        this.listPages = in.readArrayList(Pages.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by the name CREATOR to unparcel instances;
     * newArray only allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<Chapters_> CREATOR = new Parcelable.Creator<Chapters_>() {
        @Override
        public Chapters_ createFromParcel(Parcel in) {
            return new Chapters_(in);
        }

        @Override
        public Chapters_[] newArray(int size) {
            return new Chapters_[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel ps, int flags) {
        ps.writeString(this.chapterID);
        ps.writeString(this.titleChapter);
        ps.writeString(this.versionChapter);

        ps.writeString(this.basePdfFile);
        ps.writeInt(this.startPageNumber);
        ps.writeInt(this.pageCount);

        ps.writeString(this.commentChapter);
        ps.writeString(this.lastUpdateDate);

        // writeList requires every element to be a type Parcel can write, such as a Parcelable or
        // Serializable Pages; otherwise writing throws at runtime.
        ps.writeList(this.listPages);
    }
}
