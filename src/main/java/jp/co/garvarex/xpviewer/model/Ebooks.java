/*
 * Carries one book's catalogue data as strings (IDs, name, cover path, content and detail URLs,
 * price, lump package value and chapter count), together with display and state flags and a
 * download marker. It implements Parcelable so a book can be handed between Android components.
 * The Parcel constructor and writeToParcel move the ten strings and the download int in one fixed
 * order. The boolean flags and mOrderNumber are left out, so a parcelled copy has them at false
 * and 0. The two field-setting constructors differ only in whether the favorite flag is set.
 */
package jp.co.garvarex.xpviewer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class containing book's info.
 * 
 *
 */
public class Ebooks implements Parcelable {
    /**
     * All ten string fields, price and chapter count included, are kept as text exactly as given;
     * nothing here parses or checks them.
     */
    private String bookID;
    private String bookProductID;
    private String bookPackageID;
    private String bookName;
    private String bookConverPath;
    private String bookContentURL;
    private String bookDetailURL;
    private String bookPrice;
    private String bookLumpPackage;
    private String bookChapterCount;


    /**
     * These flags start false and change only through their setters or, for the favorite flag, the
     * longer constructor; none of them is written to a Parcel.
     */
    private boolean mHasNewIcon = false;
    private boolean mHasLinkIcon = false;
    private boolean mIsFavoriteBook = false;
    private boolean mPurchased = false;
    private boolean mDeleted = false;
    private boolean mUpdated = false;
    /**
     * mOrderNumber is public and has no accessor, so other code reads and writes it directly; it
     * starts at 0 and is not parcelled.
     */
    public int mOrderNumber = 0;
    /**
     * Download state is kept as an int so it can be set from either an int or a boolean; the
     * boolean setter stores 1 or 0.
     */
    private int isDownload;


    public int getIsDownload() {
        return isDownload;
    }

    public boolean isPurchased() {
        return mPurchased;
    }

    public void setPurchased(boolean purchased) {
        mPurchased = purchased;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    public boolean isUpdated() {
        return mUpdated;
    }

    public void setUpdated(boolean updated) {
        mUpdated = updated;
    }

    public void setIsFavoriteBook(boolean isFavoriteBook) {
        mIsFavoriteBook = isFavoriteBook;
    }

    public boolean isFavoriteBook() {
        return mIsFavoriteBook;
    }

    public void setHasLinkIcon(boolean hasLinkIcon) {
        mHasLinkIcon = hasLinkIcon;
    }

    public void setHasNewIcon(boolean hasNewIcon) {
        mHasNewIcon = hasNewIcon;
    }

    public boolean isHasLinkIcon() {
        return mHasLinkIcon;
    }

    public boolean isHasNewIcon() {
        return mHasNewIcon;
    }



    public Ebooks() {

    }

    /**
     * Stores the value as given with no range check, so values other than 0 and 1 are kept too.
     */
    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    /**
     * Maps true to 1 and false to 0; for example, setIsDownload(true) makes getIsDownload() return
     * 1.
     */
    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload ? 1 : 0;
    }

    public Ebooks(String bookID, String bookProductID, String bookPackageID,
                  String bookName, String bookConverPath, String bookContentURL, String bookDetailURL,
                  String bookPrice, String bookLumpPackage, String bookChapterCount ) {
        this.bookID = bookID;
        this.bookProductID = bookProductID;
        this.bookPackageID = bookPackageID;
        this.bookName = bookName;
        this.bookConverPath = bookConverPath;
        this.bookContentURL = bookContentURL;
        this.bookDetailURL = bookDetailURL;
        this.bookPrice = bookPrice;
        this.bookLumpPackage = bookLumpPackage;
        this.bookChapterCount = bookChapterCount;
    }



    /**
     * Same as the ten-argument constructor, and also sets the favorite flag from isFavorite.
     */
    public Ebooks(String bookID, String bookProductID, String bookPackageID,
                  String bookName, String bookConverPath, String bookContentURL, String bookDetailURL,
                  String bookPrice, String bookLumpPackage, String bookChapterCount, boolean isFavorite  ) {
        this.bookID = bookID;
        this.bookProductID = bookProductID;
        this.bookPackageID = bookPackageID;
        this.bookName = bookName;
        this.bookConverPath = bookConverPath;
        this.bookContentURL = bookContentURL;
        this.bookDetailURL = bookDetailURL;
        this.bookPrice = bookPrice;
        this.bookLumpPackage = bookLumpPackage;
        this.bookChapterCount = bookChapterCount;
        this.mIsFavoriteBook = isFavorite;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getBookProductID() {
        return bookProductID;
    }

    public void setBookProductID(String bookProductID) {
        this.bookProductID = bookProductID;
    }

    public String getBookPackageID() {
        return bookPackageID;
    }

    public void setBookPackageID(String bookPackageID) {
        this.bookPackageID = bookPackageID;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookConverPath() {
        return bookConverPath;
    }

    public void setBookConverPath(String bookConverPath) {
        this.bookConverPath = bookConverPath;
    }

    public String getBookContentURL() {
        return bookContentURL;
    }

    public void setBookContentURL(String bookContentURL) {
        this.bookContentURL = bookContentURL;
    }

    public String getBookDetailURL() {
        return bookDetailURL;
    }

    public void setBookDetailURL(String bookDetailURL) {
        this.bookDetailURL = bookDetailURL;
    }

    public String getBookPrice() {
        return bookPrice;
    }

    public void setBookPrice(String bookPrice) {
        this.bookPrice = bookPrice;
    }

    public String getBookLumpPackage() {
        return bookLumpPackage;
    }

    public void setBookLumpPackage(String bookLumpPackage) {
        this.bookLumpPackage = bookLumpPackage;
    }

    public String getBookChapterCount() {
        return bookChapterCount;
    }

    public void setBookChapterCount(String bookChapterCount) {
        this.bookChapterCount = bookChapterCount;
    }

    /**
     * Reads ten strings and then one int in the exact order writeToParcel wrote them; adding a
     * field means changing both methods at the same position.
     */
    private Ebooks(Parcel in) {
        bookID = in.readString();
        bookProductID = in.readString();
        bookPackageID = in.readString();
        bookName = in.readString();
        bookConverPath = in.readString();
        bookContentURL = in.readString();
        bookDetailURL = in.readString();
        bookPrice = in.readString();
        bookLumpPackage = in.readString();
        bookChapterCount = in.readString();

        isDownload = in.readInt();
    }

    /**
     * Returns 0 because no special object kinds such as file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * bookLumpPackage and bookChapterCount follow bookPrice, and isDownload comes last as an int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookID);
        dest.writeString(bookProductID);
        dest.writeString(bookPackageID);
        dest.writeString(bookName);
        dest.writeString(bookConverPath);
        dest.writeString(bookContentURL);
        dest.writeString(bookDetailURL);
        dest.writeString(bookPrice);

        dest.writeString(bookLumpPackage);
        dest.writeString(bookChapterCount);
        dest.writeInt(isDownload);
    }

    /**
     * Lets the Android framework rebuild Ebooks objects and arrays from a Parcel.
     */
    public static final Creator<Ebooks> CREATOR = new Creator<Ebooks>() {
        @Override
        public Ebooks createFromParcel(Parcel in) {
            return new Ebooks(in);
        }

        @Override
        public Ebooks[] newArray(int size) {
            return new Ebooks[size];
        }
    };
}
