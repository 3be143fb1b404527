/*
 * A grid adapter whose rows are arrays of cover drawables, paired by position with arrays of
 * Ebooks records. Each row is laid out in SoldBookAdapter.COLUMN_COUNT columns using
 * SoldBookAdapter's layout and view ids. getView sizes each cover to fit a column, stores the
 * Ebooks on its image view as the tag, and attaches the shared click and long-click listeners. A
 * tap reads that tag and either opens the reader through showPage or asks to download the whole
 * book or its purchased chapters. A long press toggles the favourite flag in memory and in the
 * database, then asks ListBookOnClientActivity to redisplay its lists. mItemList and mEbookList
 * must match row for row and column for column, because getView indexes both with the same
 * position and column.
 */
package jp.co.garvarex.xpviewer.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.garvarex.xpviewer.ContentsPageActivity;
import jp.co.garvarex.xpviewer.R;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.debug.ALog;
import jp.co.garvarex.xpviewer.download.BooksEntity;
import jp.co.garvarex.xpviewer.download.BooksInfo;
import jp.co.garvarex.xpviewer.download.ChapterDownloadTask;
import jp.co.garvarex.xpviewer.download.ListBookOnClientActivity;
import jp.co.garvarex.xpviewer.download.SimpleFileDownloadTask;
import jp.co.garvarex.xpviewer.model.Ebooks;

public class  BoughtBookAdapter extends ArrayAdapter<Drawable[]>
{	
    /**
     * showPage puts the book ID under this key in the intent that starts ContentsPageActivity.
     */
    public static final String EBOOK_ID_KEY = "CHAPTER_ID"; //BookId
	
	/** The context. */
	private Context mContext;

	/** The Book item list. */
	private ArrayList<Drawable[]> mItemList;
	
	/** The ebook list item. */
	private ArrayList<Ebooks[]> mEbookList = new ArrayList<Ebooks[]>();
	
	/** The history reading time pref. */
	private SharedPreferences mHistoryReadingTimePref;
	
	/**
	 * Chooses what the long-click listener refreshes. 0 redisplays favourite books; any other
	 * value reloads reading history and redisplays purchased books.
	 */
	private int mViewMode = 0;
	
	@Override
	public int getCount() {
		// Counts rows, not books, since each row holds up to COLUMN_COUNT covers.
		return mItemList.size();
	}

	@Override
	public Drawable[] getItem(int position)
	{
		return mItemList.get(position);
	}

	/**
	 * Instantiates a new bought book adapter.
	 *
	 * @param context the context
	 * @param textViewResourceId the text view resource id
	 * @param items the book item list
	 */
	public BoughtBookAdapter(Context context, int textViewResourceId, ArrayList<Drawable[]> items, int viewMode)
	{
		// Leaves mEbookList empty, so setEbookList must give a row for every position before
		// getView runs.
		super(context, textViewResourceId);
		mContext = context;
		mItemList = items;
		// This is the same store that showPage writes to. It is keyed by book ID and holds the
		// time each book was last opened, in milliseconds.
		mHistoryReadingTimePref = context.getSharedPreferences("ReadingTime", Context.MODE_PRIVATE);
		mViewMode = viewMode;
		ALog.d("BoughtBookAdapter", "column count = " + SoldBookAdapter.COLUMN_COUNT);
	}

	/**
	 * Instantiates a new bought book adapter.
	 *
	 * @param context the context
	 * @param textViewResourceId the text view resource id
	 * @param items the book item list
	 * @param ebooks the ebook list item
	 */
	public BoughtBookAdapter(Context context, int textViewResourceId, ArrayList<Drawable[]> items, ArrayList<Ebooks[]> ebooks, int viewMode)
	{
		// The base ArrayAdapter is given no items. getCount and getItem are overridden to read
		// mItemList instead.
		super(context, textViewResourceId);
		mContext = context;
		mItemList = items;
		mEbookList = ebooks;
		mHistoryReadingTimePref = context.getSharedPreferences("ReadingTime", Context.MODE_PRIVATE);
		mViewMode = viewMode;
		ALog.d("BoughtBookAdapter", "column count = " + SoldBookAdapter.COLUMN_COUNT);
	}
	
	public void setEbookList(ArrayList<Ebooks[]> eBooks)
	{
		// Replaces the list by reference and does not call notifyDataSetChanged, so the caller
		// must trigger a redraw.
		mEbookList = eBooks;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// reuse views
		ViewHolder holder;
		// A row view is inflated only when there is none to recycle. Its view lookups are cached
		// once in a ViewHolder stored as the view's tag.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(SoldBookAdapter.LAYOUT_INFLATE_ID, null);

			holder = new ViewHolder();
			for (int i = 0; i < SoldBookAdapter.COLUMN_COUNT; i++)
			{
				holder.bookImages[i] = (ImageView) convertView.findViewById(SoldBookAdapter.IMAGE_VIEW_IDS[i]);
				holder.newIconImages[i] = (ImageView) convertView.findViewById(SoldBookAdapter.NEW_ICON_IMAGE_VIEW_IDS[i]);
				holder.linkIconImages[i] = (ImageView) convertView.findViewById(SoldBookAdapter.LINK_ICON_IMAGE_VIEW_IDS[i]);
				holder.favoriteImages[i] = (ImageView) convertView.findViewById(SoldBookAdapter.FAVORITE_IMAGE_VIEW_IDS[i]);
			}
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		Drawable[] item = mItemList.get(position);
		// Must exist for every position. Wherever item[i] exists, ebooks[i] must be non-null,
		// because it is dereferenced below without a check.
		Ebooks[] ebooks = mEbookList.get(position);

		for (int i = 0; i < SoldBookAdapter.COLUMN_COUNT; i++)
		{
			// A short last row, with fewer covers than COLUMN_COUNT, blanks its spare cells in the
			// else branch so recycled views do not keep an old cover.
			if (item != null && item.length > i)
			{
				// Get screen width.
				DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
				int displayWidth = displayMetrics.widthPixels;
				
				// Calculate layout params of book image.
				float frameWidth = displayWidth / SoldBookAdapter.COLUMN_COUNT;
				
				// frameWidth comes from integer division of the screen width, so a 1080px screen
				// with a COLUMN_COUNT of 4 gives 270px per column.
				float imageOrigWidth = item[i].getIntrinsicWidth();
				float imageOrigHeight = item[i].getIntrinsicHeight();
				
				FrameLayout.LayoutParams lparams;
				// The cover's longer side becomes 75% of the column width and the other side keeps
				// the aspect ratio. For example, a 400x600 cover in a 360px frame gets height 270
				// and width 270*(400/600)=180. Square covers take the else branch.
				if (imageOrigWidth > imageOrigHeight)
				{
					float imageViewWidth = frameWidth * 0.75F;
					float imageViewHeight = imageViewWidth * (imageOrigHeight / imageOrigWidth);
					lparams = new FrameLayout.LayoutParams((int) imageViewWidth, (int) imageViewHeight);					
				}
				else
				{
					float imageViewHeight = frameWidth * 0.75F;
					float imageViewWidth = imageViewHeight * (imageOrigWidth / imageOrigHeight);
					lparams = new FrameLayout.LayoutParams((int) imageViewWidth, (int) imageViewHeight);					
				}

				// FIT_XY does not distort here, because the layout params already keep the cover's
				// ratio.
				holder.bookImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
				holder.bookImages[i].setLayoutParams(lparams);
				// Display book image on image view.
				holder.bookImages[i].setImageDrawable(item[i]);
				holder.bookImages[i].setOnClickListener(mCellClickListener);
				holder.bookImages[i].setOnLongClickListener(mCellLongClickListener);
				holder.bookImages[i].setBackgroundResource(R.drawable.button_selector);
				// Both listeners act on this tag. A null tag marks an empty cell and makes them do
				// nothing.
				holder.bookImages[i].setTag(ebooks[i]);
				
				if (ebooks[i].isHasNewIcon())
				{
					holder.newIconImages[i].setImageResource(R.drawable.new_icon);					
				}
				else
				{
					// Cleared explicitly so a recycled view does not keep an icon from another
					// book.
					holder.newIconImages[i].setImageDrawable(null);
				}
				
				if (ebooks[i].isHasLinkIcon())
				{
					holder.linkIconImages[i].setImageResource(R.drawable.link_icon);					
				}
				else
				{
					holder.linkIconImages[i].setImageDrawable(null);
				}
				
				if (ebooks[i].isFavoriteBook())
				{
					holder.favoriteImages[i].setImageResource(R.drawable.star_icon);					
				}
				else
				{
					holder.favoriteImages[i].setImageDrawable(null);
				}
			}
			else
			{
				holder.bookImages[i].setImageDrawable(null);
				// Only the click listener is removed. The long-click listener stays attached but
				// does nothing, because the tag is cleared below.
				holder.bookImages[i].setOnClickListener(null);
				// Resource 0 removes the button selector background.
				holder.bookImages[i].setBackgroundResource(0);
				holder.bookImages[i].setTag(null);
				holder.newIconImages[i].setImageDrawable(null);
				holder.linkIconImages[i].setImageDrawable(null);
				holder.favoriteImages[i].setImageDrawable(null);
			}
		}

		return convertView;
	}
	
	/** True while a tap is made for the user, who has already agreed to the download. */
	private boolean mDownloadAgreed = false;

	/**
	 * Acts as a tap on the cell of the book; agreed skips the download question.
	 */
	public void performCellClick(Ebooks e, boolean agreed)
	{
		// A throwaway view exists only to carry the tag, so the listener follows the same path as
		// a real tap with no cell on screen.
		View cell = new View(mContext);
		cell.setTag(e);
		mDownloadAgreed = agreed;
		mCellClickListener.onClick(cell);
		// When agreed, the dialog is shown and its positive button pressed synchronously inside
		// onClick, before this reset. Resetting keeps later real taps showing the question.
		mDownloadAgreed = false;
	}

	/** The cell click listener. */
	private View.OnClickListener mCellClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v.getTag() != null)
			{
				final Ebooks e = (Ebooks)v.getTag();

				final DatabaseTransactions transactions = DatabaseTransactions.getInstance(mContext);
				
				if (e.isPurchased())
				{
					// A book bought whole opens only when it is downloaded and not flagged as
					// updated; otherwise it must be downloaded again.
					if (e.getIsDownload() > 0 && !e.isUpdated())
					{
						// Start the reader to read bought book.
						showPage(e);
					}
					else
					{
						// Show download confirmation dialog.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
						String title = mContext.getString(R.string.contents_download_confirmation_title);
						alertDialogBuilder.setTitle(title);
						String messgae = mContext.getString(R.string.download_confirmation_message, e.getBookName());
						alertDialogBuilder.setMessage(messgae);
						alertDialogBuilder.setPositiveButton(mContext.getString(R.string.button_download), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Start downloading.								
								ArrayList<BooksEntity.ChapterEntity> entities = (ArrayList<BooksEntity.ChapterEntity>)transactions.getChapterInfos(e.getBookID());
								BooksInfo info = new BooksInfo(e.getBookID(), e.getBookContentURL(),e.getBookConverPath(), entities);
								
								// The task runs against ListBookOnClientActivity's shared
								// instance, which also records the package ID being downloaded.
								SimpleFileDownloadTask downloadTask = new SimpleFileDownloadTask(ListBookOnClientActivity.sharedInstance(), info);
								ListBookOnClientActivity.sharedInstance().mCurrentPackageId = e.getBookPackageID();
								// Only a first download registers the activity as completion
								// listener; a repeat download of an updated book does not.
								if(e.getIsDownload()==0)
								{
									downloadTask.setOnDownloadCompletedListener(ListBookOnClientActivity.sharedInstance());
								}
								
								downloadTask.execute();
							}
						});
						alertDialogBuilder.setNegativeButton(mContext.getString(R.string.button_cancel), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Cancelling still opens an updated book from its existing copy,
								// while a never-downloaded book stays closed.
								if (e.isUpdated()) {
									showPage(e);
								}
							}
						});
						alertDialogBuilder.setCancelable(false);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
						// getButton returns the button only once the dialog has been shown, so
						// this press has to follow show().
						if (mDownloadAgreed) {
							alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
						}
					}
				}
				else
				{					
					// Books not bought whole are read chapter by chapter. A null chapter list
					// makes the tap do nothing.
					final List<BooksEntity.ChapterEntity> chapterList = DatabaseTransactions.getInstance(mContext).getChapterInfos(e.getBookID());
					
					if(chapterList!=null)
					{
						boolean notDownloadedChpter=false;
						// Stops at the first purchased chapter that is not yet downloaded.
						for(int i=0;i<chapterList.size();i++)
						{
							BooksEntity.ChapterEntity chapter = chapterList.get(i);
							if(chapter.isPurchased() && !chapter.isDownloaded()) {
								notDownloadedChpter=true;
								break;
							}
						}
						
						// With no missing chapter and no update flag, the book opens straight away
						// without asking.
						if (notDownloadedChpter || e.isUpdated()) 
						{
							// Show download confirmation dialog.
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
							String title = mContext.getString(R.string.chapter_download_confirmation_title);
							alertDialogBuilder.setTitle(title);
							String messgae = mContext.getString(R.string.chapters_download_confirmation_message);
							alertDialogBuilder.setMessage(messgae);
							alertDialogBuilder.setPositiveButton(mContext.getString(R.string.button_download), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// Each purchased chapter still missing, or every purchased
									// chapter of an updated book, gets its own download task. Its
									// URL is the book content URL, then the chapter ID, then ".zip".
									for(int i=0;i<chapterList.size();i++)
									{
										BooksEntity.ChapterEntity chapter = chapterList.get(i);
										if(chapter.isPurchased() && (!chapter.isDownloaded() || e.isUpdated())) 
										{
											// The order 1 and price "100" are the same for every
											// chapter; only the name, size, URL and IDs come from
											// the chapter record.
											ChapterDetail info = new ChapterDetail(1, chapter.getChapterName(), chapter.getChapterFileSize(), "100");
											
											info.isDownloaded = false;
											// No separator is added, so a content URL ending in
											// "/book/" and chapter ID "c01" give "/book/c01.zip".
											info.contentUrl = e.getBookContentURL() + chapter.getChapterId() + ".zip";
											info.ebookId = e.getBookID();
											info.chapterId = chapter.getChapterId();
											
											// Each chapter's task is started here without waiting
											// for the others.
											ChapterDownloadTask dowloadTask = new ChapterDownloadTask(mContext, info,e);
											dowloadTask.execute();
										}
									}
								}
							});
							alertDialogBuilder.setNegativeButton(mContext.getString(R.string.button_cancel), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// Open the book at its last read page
									if (e.isUpdated()) {
										showPage(e);
									}
								}
							});
							alertDialogBuilder.setCancelable(false);
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
							if (mDownloadAgreed) {
								alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
							}
						}
						else
						{
							showPage(e);
						}
					}						
				}
			}
		}
	};
	
	/** The cell long click listener. */
	private View.OnLongClickListener mCellLongClickListener = new View.OnLongClickListener()
	{
		public boolean onLongClick(View v)
		{
			if (v.getTag() != null)
			{
				Ebooks e = (Ebooks)v.getTag();
				// Flips the flag on the same Ebooks object held in mEbookList, so the star changes
				// at the redraw, then stores the new value in the database.
				if (e.isFavoriteBook())
				{
					e.setIsFavoriteBook(false);
					notifyDataSetChanged();
					
					// update to database
					DatabaseTransactions.getInstance(mContext).updateFavoriteEbook(e.getBookID(), false);
				}
				else
				{
					e.setIsFavoriteBook(true);
					notifyDataSetChanged();
					
					// update to database
					DatabaseTransactions.getInstance(mContext).updateFavoriteEbook(e.getBookID(), true);
				}
				
				if (mViewMode == 0)
				{
					ListBookOnClientActivity.sharedInstance().displayFavoriteBooks();
				}
				else
				{
					ListBookOnClientActivity.sharedInstance().loadHistoryReadingBooks();
					ListBookOnClientActivity.sharedInstance().displayPurchasedBooks();
				}
			}
			// consumed, so the press doesn't also open the book
			return true;
		}
	};
	
	/**
	 * Holds the four image views of each column for one row view, so findViewById runs only at
	 * inflation.
	 */
	private class ViewHolder
	{
		ImageView[] bookImages;
		ImageView[] newIconImages;
		ImageView[] linkIconImages;
		ImageView[] favoriteImages;
		
		public ViewHolder()
		{
			bookImages = new ImageView[SoldBookAdapter.COLUMN_COUNT];
			newIconImages = new ImageView[SoldBookAdapter.COLUMN_COUNT];
			linkIconImages = new ImageView[SoldBookAdapter.COLUMN_COUNT];
			favoriteImages = new ImageView[SoldBookAdapter.COLUMN_COUNT];
		}
	}
	
	private void showPage(Ebooks eBook) {
		Intent openPage = new Intent(mContext, ContentsPageActivity.class);
		openPage.putExtra(EBOOK_ID_KEY, eBook.getBookID());
		// Gives the last page saved per book ID, defaulting to page 0 if none was saved. This
		// adapter only reads it.
		SharedPreferences pref = mContext.getSharedPreferences("pref_last_read_page",Context.MODE_PRIVATE);
		int lastPageNum = pref.getInt(eBook.getBookID(), 0);
		openPage.putExtra("OPEN_PAGE_NUMBER", lastPageNum);
		// The activity starts before the reading time is written below. commit writes that time
		// synchronously on this thread.
		mContext.startActivity(openPage);
		// save last reading time of this book
		mHistoryReadingTimePref.edit().putLong(eBook.getBookID(), System.currentTimeMillis()).commit();
	}

	public ArrayList<Drawable[]> getItemList()
	{
		return mItemList;
	}

	/**
	 * Reads a whole file into a string. If the file cannot be opened, the error is logged and
	 * readTextFile receives null and returns an empty string.
	 */
	String parseXml(String pathToFileXml) {
		InputStream is = null;
		try {
			is = new FileInputStream(pathToFileXml);
		} catch (IOException e) {
			Log.e("tag", e.getMessage());
		}
		String xmlContent = readTextFile(is);
		return xmlContent;
	}

	/**
	 * Decodes the collected bytes with the platform default charset. If a read fails, whatever
	 * bytes were copied before the failure are returned.
	 */
	public String readTextFile(InputStream inputStream) { 
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// nothing to read when the file could not be opened
		if (inputStream == null) {
			return outputStream.toString();
		}
		// Reads and copies in 1 KB chunks until read returns -1 at the end of the stream.
		byte buf[] = new byte[1024];
		int len;
		try {
			while((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {

		}
		return outputStream.toString();
	}
}
