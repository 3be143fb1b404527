/*
 * Holds the navigation data for one page: chapter and page ids, the PDF and displayed page
 * numbers, a title, a bookmark flag and two bitmap paths. The page id can be set directly or
 * derived from the chapter id and displayed page number, so those two must be set before the
 * derived form is used.
 */
package jp.co.garvarex.xpviewer.model;

public class Navigation {
    public String getNavigationBitmapPath() {
        return navigationBitmapPath;
    }

    public void setNavigationBitmapPath(String navigationBitmapPath) {
        this.navigationBitmapPath = navigationBitmapPath;
    }

    public String getNavigationBitmapx2Path() {
        return navigationBitmapx2Path;
    }

    public void setNavigationBitmapx2Path(String navigationBitmapx2Path) {
        this.navigationBitmapx2Path = navigationBitmapx2Path;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setBookmark(boolean isBookmark) {
        this.isBookmark = isBookmark;
    }

    public boolean isBookmark() {
        return isBookmark;
    }

    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    public int getDisplayPageNumber() {
        return displayPageNumber;
    }

    public void setDisplayPageNumber(int displayPageNumber) {
        this.displayPageNumber = displayPageNumber;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    // ページIDを「章ID_表示ページ番号」として組み立てる
    public void setPageID() {
        // Example: chapterID "ch3" and displayPageNumber 12 give "ch3_12"; a null chapterID gives
        // "null_12", since string concatenation writes null as text.
        this.pageID = chapterID + "_" + displayPageNumber;
    }

    public int getPdfPageNumber() {
        return pdfPageNumber;
    }

    public void setPdfPageNumber(int pdfPageNumber) {
        this.pdfPageNumber = pdfPageNumber;
    }

    private String chapterID;

    private String pageID;

    private int pdfPageNumber;

    private int displayPageNumber;
    private String pageTitle;
    /**
     * A new instance starts unbookmarked until setBookmark(true) is called.
     */
    private boolean isBookmark = false;
    private String navigationBitmapPath;
    private String navigationBitmapx2Path;
}
