/*
 * Holds what one editable book row shows: a delete icon, a thumbnail, a title, optional new,
 * favorite and link badges, and the book ID that the adapter's actions look up. A null badge
 * drawable makes the row hide that badge.
 */
package jp.co.garvarex.xpviewer.customview;

import android.graphics.drawable.Drawable;

public class EditBookInfo {
	public Drawable deleteImage = null;
	public Drawable ebookThumbnailImage = null;
	public String titleBook = "";
	public Drawable newImage = null;
	public Drawable favoriteImage = null;
	public Drawable linkImage = null;
    /**
     * Left null by the six-argument constructor; deleteViewClick skips rows without it.
     */
    public String bookId;

	public EditBookInfo(Drawable pDeleteIDrawable, Drawable pEbookThumbnail,
			String pTitleBook, Drawable pnewImage,
			Drawable pfavoriteImage, Drawable plinkImage) {
		super();
		deleteImage = pDeleteIDrawable;
		ebookThumbnailImage = pEbookThumbnail;
		titleBook = pTitleBook;
		newImage = pnewImage;
		favoriteImage = pfavoriteImage;
		linkImage = plinkImage;
	}

    public EditBookInfo(Drawable pDeleteIDrawzble, Drawable pEbookThumbnail, String pTitleBook, Drawable pnewImage, Drawable pFavoriteImage, Drawable plinkImage, String pBookId){
        super();
        deleteImage = pDeleteIDrawzble;
        ebookThumbnailImage = pEbookThumbnail;
        titleBook = pTitleBook;
        newImage = pnewImage;
        favoriteImage = pFavoriteImage;
        linkImage = plinkImage;
        bookId = pBookId;
    }

}
