/*
 * Per-book state shared between the shelf grid and download code. It holds a fixed identity (id,
 * contents URL, thumbnail URL, chapter list) and mutable download state, progress, bound
 * ProgressBar, icon flags and grid position. SoldBookAdapter writes the grid position and reads
 * the id on click. The state, progress and ProgressBar fields are volatile, so a write on one
 * thread is seen by reads on others; the remaining flags have no such guarantee.
 */
package jp.co.garvarex.xpviewer.download;

import android.widget.ProgressBar;

import java.util.ArrayList;

// value class
public class BooksInfo {
	/**
	 * setDownloadState accepts any value; no order between these states is enforced here.
	 */
	public enum DownloadState {
		NOT_STARTED, QUEUED, DOWNLOADING, COMPLETE
	}

	private final String mBookID;
	private final String mContentsURL;
	private volatile DownloadState mDownloadState = DownloadState.NOT_STARTED;
	private volatile Integer mProgress;
	private final String mThumbnailUrl;
	private int sizeBook = 0;
	private String bookName;
	/**
	 * {row, column} of the grid cell, {0, 0} until the adapter sets it; setImagePosition keeps the
	 * caller's array itself.
	 */
	private int[] mImagePosition = new int[2];
	/**
	 * Kept separately from mDownloadState; neither setter updates the other.
	 */
	private boolean mIsDownloaded = false;
	private boolean mHasNewIcon = false;
	private boolean mHasLinkIcon = false;
	private boolean mHasUpdateChapter = false;
	/**
	 * The reference is final, but the chapters in the list can still be changed through
	 * getmListChapterEntity.
	 */
	private final ArrayList<BooksEntity.ChapterEntity> mListChapterEntity;

	public void setHasUpdateChapter(boolean mHasUpdateChapter) {
		this.mHasUpdateChapter = mHasUpdateChapter;
	}

	public boolean isHasUpdateChapter() {
		return mHasUpdateChapter;
	}

	public void setHasLinkIcon(boolean mHasLinkIcon) {
		this.mHasLinkIcon = mHasLinkIcon;
	}

	public void setHasNewIcon(boolean mHasNewIcon) {
		this.mHasNewIcon = mHasNewIcon;
	}

	public boolean isHasLinkIcon() {
		return mHasLinkIcon;
	}

	public boolean isHasNewIcon() {
		return mHasNewIcon;
	}

	private volatile ProgressBar mProgressBar;

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	public BooksInfo(String bookId, String contentsURL, String thumbnailUrl, ArrayList<BooksEntity.ChapterEntity> list) {
		mBookID = bookId;
		mContentsURL = contentsURL;
		mProgress = 0;
		mThumbnailUrl = thumbnailUrl;
		mProgressBar = null;
		mListChapterEntity = list;
	}

	/**
	 * Same as the four-argument constructor but also stores the name; the other constructor leaves
	 * bookName null.
	 */
	public BooksInfo(String bookId, String contentsURL, String thumbnailUrl, ArrayList<BooksEntity.ChapterEntity> list, String bookName) {
		mBookID = bookId;
		mContentsURL = contentsURL;
		mProgress = 0;
		mThumbnailUrl = thumbnailUrl;
		mProgressBar = null;
		mListChapterEntity = list;
		this.bookName = bookName;
	}

	public void setDownloadState(DownloadState downloadState) {
		mDownloadState = downloadState;
	}

	public DownloadState getDownloadState() {
		return mDownloadState;
	}

	public Integer getProgress() {
		return mProgress;
	}

	public void setProgress(Integer progress) {
		mProgress = progress;
	}

	public String getmBookID() {
		return mBookID;
	}

	public String getmThumbnailUrl() {
		return mThumbnailUrl;
	}

	public String getmHThumbnailUrl() {
		if (mThumbnailUrl != null && !mThumbnailUrl.isEmpty()) {
			String s;
			int find = mThumbnailUrl.indexOf(".png");
			if (find != -1) {
				s = mThumbnailUrl.substring(0, find);
				return s + "@2x.png";
			}
		}
		return null;
	}

	public ArrayList<BooksEntity.ChapterEntity> getmListChapterEntity() {
		return mListChapterEntity;
	}

	public String getmContentsURL() {
		return mContentsURL;
	}

	public int getSizeBook() {
		return sizeBook;
	}

	public void setSizeBook(int sizeBook) {
		this.sizeBook = sizeBook;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setImagePosition(int[] mImagePosition) {
		this.mImagePosition = mImagePosition;
	}

	public int[] getImagePosition() {
		return mImagePosition;
	}

	public void setDownloaded(boolean downloaded) {
		this.mIsDownloaded = downloaded;
	}

	public boolean isDownloaded() {
		return mIsDownloaded;
	}
}
