/*
 * Shows a grid of book covers, built either from the online catalogue or, when there is no network
 * or the app edition is 1, from the books already stored in the local database and their cached
 * thumbnails. onCreate sizes the grid from the screen width, wires the two buttons, then starts
 * the parseXML task, which fills two parallel lists (covers and book infos) off the UI thread.
 * onPostExecute and resetListViewWhenConfigurationChanged then cut those lists into rows of
 * COLUMN_COUNT for SoldBookAdapter, so both lists must stay the same length and in step. The
 * static targetActivity picks both the outgoing transition in animatedStartActivity and the
 * incoming animation in onResume.
 */
package jp.co.garvarex.xpviewer.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.co.garvarex.xpviewer.AndroidUtil;
import jp.co.garvarex.xpviewer.ContentsPageActivity;
import jp.co.garvarex.xpviewer.R;
import jp.co.garvarex.xpviewer.XPViewerSystem;
import jp.co.garvarex.xpviewer.base.ActivitySwitcher;
import jp.co.garvarex.xpviewer.base.ContentsUtil;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.customview.SoldBookAdapter;
import jp.co.garvarex.xpviewer.debug.ALog;
import jp.co.garvarex.xpviewer.download.BooksEntity.ChapterEntity;
import jp.co.garvarex.xpviewer.model.Chapters;
import jp.co.garvarex.xpviewer.model.Ebooks;
import jp.co.garvarex.xpviewer.readxml.ChapterContentXMLPaser;
import jp.co.garvarex.xpviewer.readxml.ChapterContents;
import jp.co.garvarex.xpviewer.readxml.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ListBooksOnServerActivity extends Activity {

	/**
	 * Set only at the end of onCreate, so sharedInstance returns null until an instance has been
	 * created, and afterwards returns the most recently created one.
	 */
	private static ListBooksOnServerActivity instance;
	public static final String THUMBNAIL_FOLDER = "ebook_thumbnail_";
	/**
	 * 0 leads back to the owned-books list and 2 to the reading history; onResume also gives 1 its
	 * own window transition. It is static, so every instance shares it.
	 */
	public static int targetActivity = 0;
	private ListView mListView;
	private Button mBackButton;
	private Button mLastestReadingButton;
	private SoldBookAdapter mBookAdapter;
	/**
	 * Parallel to mDownloadedBooksInfoList: index n in each describes the same book. Both are
	 * filled only in parseXML.doInBackground and are read together when rows are built.
	 */
	private ArrayList<Drawable> mDownloadedThumbnailList = new ArrayList<Drawable>();
	private ArrayList<BooksInfo> mDownloadedBooksInfoList = new ArrayList<BooksInfo>();
	/**
	 * Replaced only when the server catalogue reports code 1; otherwise it keeps its earlier
	 * contents, which start empty, so the online pass then lists nothing.
	 */
	private ArrayList<BooksEntity> mBookEntity = new ArrayList<BooksEntity>();
	 /**
	  * When true, the online pass downloads covers from getmHThumbnailUrl instead of
	  * getmThumbnailUrl.
	  */
	 boolean mxhdp_display = false;
	private final String xpubloURL = "http://www.viewer-vendor.example/about.htm";

	public static ListBooksOnServerActivity sharedInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_store_layout);
		createCachePath();
		// Must run before the task's onPostExecute, which reads COLUMN_COUNT. initGUI must also
		// run first because onPostExecute sets the adapter on mListView.
		findScreenSolution();
		initGUI();
		getDataContentList();
		// Assigned after the background task has been started; the task only reports back later on
		// the UI thread.
		instance = this;
	}

	/**
	 * Builds the app files directory path plus a trailing slash and creates it if it does not
	 * exist yet.
	 */
	private void createCachePath() {
		File appDataDir = getFilesDir();
		File _dir = new File(appDataDir.getAbsolutePath().concat("/"));
		if (!_dir.exists()) {
			_dir.mkdirs();
		}
	}

	public void findScreenSolution() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// screen width in inches decides the column count and row layout
		int ret = dm.widthPixels / dm.densityDpi;
		// Integer division truncates. For example, 1080 px at 480 dpi gives 2, so 3 columns with
		// the mdpi row; 1600 px at 320 dpi gives 5, so 4 columns; widths of 6 inches or more get 5
		// columns.
		if (ret < 3) {
			SoldBookAdapter.COLUMN_COUNT = 3;
			SoldBookAdapter.LAYOUT_INFLATE_ID = R.layout.bought_items_row_mdpi;
		} else if (ret < 6) {
			SoldBookAdapter.COLUMN_COUNT = 4;
			SoldBookAdapter.LAYOUT_INFLATE_ID = R.layout.bought_items_row;
		} else {
			SoldBookAdapter.COLUMN_COUNT = 5;
			SoldBookAdapter.LAYOUT_INFLATE_ID = R.layout.bought_items_row_xhdpi;
		}
	}

	/**
	 * Landscape gets the long button labels and the landscape background, and any other
	 * orientation gets the phone labels. The grid is then rebuilt because the new width may change
	 * the column count.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ALog.d("Configuration", "changed.");
		Button purchasedContents = (Button) findViewById(R.id.backButton);
		Button lastContents = (Button) findViewById(R.id.readingHistoryButton);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			purchasedContents.setText(R.string.my_book);
			lastContents.setText(R.string.reading_history);
		} else {
			purchasedContents.setText(R.string.my_book_phone);
			lastContents.setText(R.string.reading_history_phone);
		}

		View container = findViewById(R.id.container);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			container.setBackgroundResource(R.drawable.background_land);
		} else {
			container.setBackgroundResource(R.drawable.background);
		}

		resetListViewWhenConfigurationChanged();
	}

	/**
	 * Regroups the covers and infos that are already loaded, without fetching anything again.
	 */
	protected void resetListViewWhenConfigurationChanged() {
		findScreenSolution();
		ArrayList<BooksInfo[]> mBookInfosList = new ArrayList<BooksInfo[]>();
		ArrayList<Drawable[]> mBookThumbnailList = new ArrayList<Drawable[]>();
		int itemCount = mDownloadedThumbnailList.size();

		// For example, 10 items with 4 columns give rowCount 2 and remain 2, so the rows hold 4, 4
		// and 2 books.
		int rowCount = itemCount / SoldBookAdapter.COLUMN_COUNT;
		int remain = itemCount % SoldBookAdapter.COLUMN_COUNT;
		Drawable d[];
		BooksInfo info[];
		for (int r = 0; r < rowCount; ++r) {
			d = new Drawable[SoldBookAdapter.COLUMN_COUNT];
			info = new BooksInfo[SoldBookAdapter.COLUMN_COUNT];
			for (int i = 0; i < SoldBookAdapter.COLUMN_COUNT; ++i) {
				// Item index is COLUMN_COUNT times the row plus the column; with 4 columns, row 1,
				// column 2 reads item 6.
				d[i] = mDownloadedThumbnailList.get((SoldBookAdapter.COLUMN_COUNT * r) + i);
				info[i] = mDownloadedBooksInfoList.get((SoldBookAdapter.COLUMN_COUNT * r) + i);
			}
			mBookThumbnailList.add(d);
			mBookInfosList.add(info);
		}

		// The last row is sized to the leftover count rather than padded, so the adapter receives
		// a shorter array.
		if (remain > 0) {
			d = new Drawable[remain];
			info = new BooksInfo[remain];
			for (int i = 0; i < remain; ++i) {
				d[i] = mDownloadedThumbnailList.get((SoldBookAdapter.COLUMN_COUNT * rowCount) + i);
				info[i] = mDownloadedBooksInfoList.get(SoldBookAdapter.COLUMN_COUNT * rowCount + i);
			}
			mBookThumbnailList.add(d);
			mBookInfosList.add(info);
		}
		// The old adapter is emptied and notified before it is dropped, so the list does not keep
		// showing its stale rows.
		if (mBookAdapter != null) {
			mBookAdapter.clear();
			mBookAdapter.notifyDataSetChanged();
			mBookAdapter = null;
		}
		mBookAdapter = new SoldBookAdapter(this, R.layout.bought_items_row, mBookThumbnailList);
		mBookAdapter.setBooksInfoList(mBookInfosList);
		mListView.setAdapter(mBookAdapter);
	}

	public void notifySoldBookAdapterChange(String bookId, int type) {
	}

	private void initGUI() {
		mListView = (ListView) findViewById(R.id.contentList);
		// A transparent selector keeps a tapped row from being highlighted.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.mBackButton = (Button) findViewById(R.id.backButton);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Value 0 makes animatedStartActivity go to ListBookOnClientActivity.
				targetActivity = 0;
				animatedStartActivity();
			}
		});

		this.mLastestReadingButton = (Button) findViewById(R.id.readingHistoryButton);
		mLastestReadingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onReadingHistoryButtonClick(v);
			}
		});

		// Applies the same orientation-to-background rule as onConfigurationChanged, once at
		// start-up.
		Configuration config = getResources().getConfiguration();
		View container = findViewById(R.id.container);
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			container.setBackgroundResource(R.drawable.background_land);
		} else {
			container.setBackgroundResource(R.drawable.background);
		}

	}

	/**
	 * Value 0 plays ActivitySwitcher's default in-animation, value 1 uses the appear/disappear
	 * window transition, and any other value plays the variant taking true. This runs before
	 * super.onResume.
	 */
	protected void onResume() {
		if (targetActivity == 0) {
			ActivitySwitcher.animationIn(findViewById(R.id.container), getWindowManager());
		} else if (targetActivity == 1) {
			overridePendingTransition(R.anim.appear, R.anim.disappear);
		} else {
			ActivitySwitcher.animationIn(true, findViewById(R.id.container), getWindowManager());
		}

		super.onResume();
	}

	protected void onReadingHistoryButtonClick(View v) {
		targetActivity = 2;
		animatedStartActivity();
	}

	/**
	 * Acts only for targetActivity 0 or 2; any other value does nothing.
	 */
	private void animatedStartActivity() {

		if (targetActivity == 0) {
			final Intent intent = new Intent(getApplicationContext(), ListBookOnClientActivity.class);
			ListBookOnClientActivity.targetActivity = 0;
			// NO_ANIMATION is set because ActivitySwitcher's out-animation already plays. The
			// intent starts only when that finishes, and this activity then finishes, so Back does
			// not return here.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			ActivitySwitcher.animationOut(findViewById(R.id.container), getWindowManager(),
					new ActivitySwitcher.AnimationFinishedListener() {
						@Override
						public void onAnimationFinished() {
							startActivity(intent);
							ListBooksOnServerActivity.this.finish();
						}
					});

		} else if (targetActivity == 2) {
			final Ebooks e = getRecentReadingBook();

			// e is null when no stored book has a positive reading time, and the user then gets a
			// dialog instead of a book.
			if (e == null) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListBooksOnServerActivity.this);

				// set title for alert dialog
				alertDialogBuilder.setTitle(R.string.app_name);

				// set message for alert dialog
				alertDialogBuilder.setMessage(R.string.error_message_no_history);

				alertDialogBuilder.setPositiveButton("ok", null);
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show alert dialog
				alertDialog.show();
			} else {
				// / check for animation
				XMLParser parser = new XMLParser();
				String pathContent = this.getFilesDir().getAbsolutePath().concat("/")
						.concat(e.getBookID() + "/" + "contents.xml");
				String xml = parseXml(pathContent);
				final Document doc = parser.getDomElement(xml);

				Intent intent = null;
				// Without its contents file the book still opens in the reader.
				NodeList node_ebookPageEffect = doc == null ? null : doc.getElementsByTagName("pageSwitchingEffect");
				// The first pageSwitchingEffect element's text must parse as an integer, or
				// Integer.parseInt throws NumberFormatException.
				if (node_ebookPageEffect == null || Integer.parseInt(node_ebookPageEffect.item(0).getTextContent()) == 0) {
					intent = new Intent(this, ContentsPageActivity.class);
				} else {
					intent = new Intent(this, ContentsPageActivity.class);
				}

				intent.putExtra("CHAPTER_ID", e.getBookID());
				SharedPreferences preferences = getSharedPreferences("pref_last_read_page", MODE_PRIVATE);
				// The last page read is stored under the book id in "pref_last_read_page" and
				// defaults to page 0 when nothing has been stored yet.
				int lastReadPageNo = preferences.getInt(e.getBookID(), 0);
				intent.putExtra("OPEN_PAGE_NUMBER", lastReadPageNo);

				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

				// Landscape uses the variant of the out-animation taking true. Unlike the back
				// path, this activity is not finished, so returning from the reader shows the grid
				// again.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					final Intent finalIntent = intent;
					ActivitySwitcher.animationOut(true, findViewById(R.id.container), getWindowManager(),
							new ActivitySwitcher.AnimationFinishedListener() {
								@Override
								public void onAnimationFinished() {
									startActivity(finalIntent);
								}
							});
				} else {
					final Intent finalIntent = intent;
					ActivitySwitcher.animationOut(findViewById(R.id.container), getWindowManager(),
							new ActivitySwitcher.AnimationFinishedListener() {
								@Override
								public void onAnimationFinished() {
									startActivity(finalIntent);
								}
							});
				}
			}
		}

	}

	/**
	 * Picks the stored book with the largest positive time in the "ReadingTime" preferences. For
	 * example, times A missing, B 500 and C 300 give B. If none is positive, recentTime stays -2
	 * and null is returned, even though ebooks started as the first book.
	 */
	public Ebooks getRecentReadingBook() {
		List<Ebooks> ebookList = DatabaseTransactions.getInstance(this).getAllBooks();
		SharedPreferences historyReadingBooks = getSharedPreferences("ReadingTime", MODE_PRIVATE);

		if (ebookList.size() != 0) {
			Ebooks ebooks = ebookList.get(0);
			long recentTime = -2L;
			for (Ebooks e : ebookList) {
				long readTime = historyReadingBooks.getLong(e.getBookID(), -1L);
				// Requiring a time above 0 skips books with no entry (default -1) and books with a
				// stored 0.
				if (readTime > 0L && readTime > recentTime) {
					ebooks = e;
					recentTime = readTime;
				}
			}

			if (recentTime <= 0L) {
				ebooks = null;
			}

			return ebooks;
		} else {
			return null;
		}
	}

	private void getDataContentList() {
		new parseXML().execute();
	}

	/**
	 * Pairs server chapters with stored chapters by position. A server chapter is returned when no
	 * stored chapter has its index, or when its date string is greater in case-insensitive text
	 * order. That order only matches time order for date strings in a sortable format.
	 */
	public List<ChapterContents> getUpdateChapter(BooksEntity booksEntity) {
		List<ChapterContents> result = new ArrayList<ChapterContents>();
		List<Chapters> chapterList = DatabaseTransactions.getInstance(getApplicationContext()).getChapters(
				booksEntity.getBookId());
		// contents.xml is appended directly, so the contents URL is expected to end with a slash.
		String contentURL = booksEntity.getContentsURL().concat("contents.xml");
		List<ChapterContents> chapterContents = ChapterContentXMLPaser.parser(contentURL);
		for (int i = 0; i < chapterContents.size(); i++) {
			ChapterContents contents = chapterContents.get(i);
			if (i < chapterList.size()) {
				Chapters chapters = chapterList.get(i);
				int updated = contents.getLastUpdateDate().compareToIgnoreCase(chapters.getLastUpdateDate());
				if (updated > 0) {
					result.add(contents);
				}
			} else {
				result.add(contents);
			}
		}

		return result;
	}

	private class parseXML extends AsyncTask<Void, Integer, Void> {

		private ProgressDialog mDialog;
		private boolean mIsNetworkOnline = true;

		/**
		 * Runs on the UI thread before doInBackground. The dialog cannot be closed by touching
		 * outside it and is dismissed in onPostExecute.
		 */
		protected void onPreExecute() {
			mDialog = new ProgressDialog(ListBooksOnServerActivity.this);
			mDialog.setMessage(getString(R.string.loading_text));
			mDialog.setCanceledOnTouchOutside(false);
			if (mDialog != null) {
				mDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			mIsNetworkOnline = AndroidUtil.isNetworkOnline(ListBooksOnServerActivity.this);
			// Edition 1 always takes the offline path, whatever the connectivity.
			if (XPViewerSystem.getAppEdition() == 1) {
				mIsNetworkOnline = false;
			}
			if (!mIsNetworkOnline) {
				ALog.d("Network status", "Have not network.");

				// Offline, each stored book is shown only when its cached cover file can be
				// opened.
				List<Ebooks> bookList = DatabaseTransactions.getInstance(getApplicationContext()).getAllBooks();
				for (int i = 0; i < bookList.size(); ++i) {
					Ebooks e = bookList.get(i);
					// Load from File.
					FileInputStream fin = null;
					try {
						fin = openFileInput(THUMBNAIL_FOLDER + e.getBookID());

						Bitmap bitmap = BitmapFactory.decodeStream(fin);
						ALog.d("Load from server Image Size", "width=" + bitmap.getWidth() + ", height="
								+ bitmap.getHeight());
						mDownloadedThumbnailList.add(new BitmapDrawable(getResources(), bitmap));

					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						// without its cover the book is left out, so covers and books stay paired
						continue;
					}

					try {
						ArrayList<ChapterEntity> chapterEntities = (ArrayList<ChapterEntity>) DatabaseTransactions
								.getInstance(getApplicationContext()).getChapterInfos(e.getBookID());

						BooksInfo info = new BooksInfo(e.getBookID(), e.getBookContentURL(), e.getBookConverPath(),
								chapterEntities, e.getBookName());
						info.setHasLinkIcon(false);
						info.setHasNewIcon(false);
						mDownloadedBooksInfoList.add(info);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}

			} else {
				ALog.d("Network status", "Have network.");

				ModelContentList contentList = new ModelContentList(
						"https://www.bookstore.example/ebook_contents/contentslist_android.xml");
				// Code 1 marks the downloaded catalogue as usable.
				if (contentList.getCode() == 1) {
					mBookEntity = contentList.getListBooks();

				}
				ALog.d("Online Number of books", "count=" + mBookEntity.size());
				for (int i = 0; i < mBookEntity.size(); ++i) {
					BooksEntity bookEntity = mBookEntity.get(i);
					Ebooks ebooks = DatabaseTransactions.getInstance(getApplicationContext()).getEbook(
							bookEntity.getBookId());
					// For a book not yet in the database, the cover is downloaded and cached as a
					// PNG under THUMBNAIL_FOLDER plus the book id. The book and its chapters are
					// inserted, then the book joins both lists. This happens only when the cover
					// decodes; any exception skips the book.
					if (ebooks == null) {
						ALog.d("parseXML Test ebook", "ebook is null.");
						try {
							BooksInfo info = new BooksInfo(mBookEntity.get(i).getBookId(), mBookEntity.get(i)
									.getContentsURL(), mBookEntity.get(i).getCoverPath(), mBookEntity.get(i)
									.getChapterList(), mBookEntity.get(i).getName());

							info.setHasLinkIcon(false);
							info.setHasNewIcon(false);

							Bitmap cover = null;
							{
								String urldisplay = info.getmThumbnailUrl();
								if(mxhdp_display)
								{urldisplay = info.getmHThumbnailUrl();}
								InputStream in = new URL(urldisplay).openStream();
								cover = BitmapFactory.decodeStream(in);
								if (cover != null) {
									ALog.d("Load from server Image Size", "width=" + cover.getWidth() + ", height="
											+ cover.getHeight());
									FileOutputStream fos = openFileOutput(THUMBNAIL_FOLDER + bookEntity.getBookId(),
											Context.MODE_PRIVATE);
									// PNG is lossless, so the quality argument of 100 does not
									// change the output.
									cover.compress(Bitmap.CompressFormat.PNG, 100, fos);
									fos.close();
									ebooks = new Ebooks(bookEntity.getBookId(), bookEntity.getProductId(),
											bookEntity.getPackageId(), bookEntity.getName(), bookEntity.getCoverPath(),
											bookEntity.getContentsURL(), bookEntity.getDetailURL(),
											bookEntity.getBookPrice(), bookEntity.getLumpPackage(),
											bookEntity.getChapterCount());
									ebooks.setHasNewIcon(false);
									ebooks.setHasLinkIcon(false);
									// The returned row id is only logged.
									long id = DatabaseTransactions.getInstance(ListBooksOnServerActivity.this).insertEbook(ebooks);
									ALog.d("Insert Ebook to database", "bookID = " + ebooks.getBookID() + ", resultID = " + id);
									for (ChapterEntity chapterEntity : bookEntity.getChapterList()) {
										DatabaseTransactions.getInstance(getApplicationContext())
										.insertChapterInfos(bookEntity.getBookId(), chapterEntity);
									}
									Drawable d = new BitmapDrawable(getResources(), cover);

									mDownloadedThumbnailList.add(d);
									mDownloadedBooksInfoList.add(info);
									ALog.d("Add thumbnail", "add");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						// For a book already stored, the cached cover is read from disk. The
						// chapter list comes from the server entry, and the other fields come from
						// the database.
						ALog.d("parseXML Test ebook", "Ebook is not null.");
						InputStream in = null;
						try {
							in = openFileInput(THUMBNAIL_FOLDER + bookEntity.getBookId());

							Bitmap bitmap = BitmapFactory.decodeStream(in);

							ALog.d("Load from local Image Size", "width=" + bitmap.getWidth() + ", height="
									+ bitmap.getHeight());

							mDownloadedThumbnailList.add(new BitmapDrawable(getResources(), bitmap));
							Ebooks e = DatabaseTransactions.getInstance(getApplicationContext())
									.getEbook(bookEntity.getBookId());

							if (e != null) {

								BooksInfo info = new BooksInfo(e.getBookID(), e.getBookContentURL(), e.getBookConverPath(), mBookEntity.get(i)
										.getChapterList(), e.getBookName());

								info.setHasLinkIcon(false);
								info.setHasNewIcon(false);

								// An updated book is flagged in the database, while its info still
								// shows neither the new icon nor the link icon.
								boolean isUpdated = ContentsUtil.isUpdated(getApplicationContext(), e, bookEntity);
								if (isUpdated) {
									DatabaseTransactions
											.getInstance(getApplicationContext())
											.updateUpdatedEbook(bookEntity.getBookId(), true);

								}

								mDownloadedBooksInfoList.add(info);

							}

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

					}

				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground and uses the same row splitting as
			// resetListViewWhenConfigurationChanged, so the adapter can be replaced here.
			ArrayList<BooksInfo[]> mBookInfosList = new ArrayList<BooksInfo[]>();
			ArrayList<Drawable[]> mBookThumbnailList = new ArrayList<Drawable[]>();
			int itemCount = mDownloadedThumbnailList.size();
			int rowCount = itemCount / SoldBookAdapter.COLUMN_COUNT;
			int remain = itemCount % SoldBookAdapter.COLUMN_COUNT;
			Drawable d[];
			BooksInfo info[];
			for (int r = 0; r < rowCount; ++r) {
				d = new Drawable[SoldBookAdapter.COLUMN_COUNT];
				info = new BooksInfo[SoldBookAdapter.COLUMN_COUNT];
				for (int i = 0; i < SoldBookAdapter.COLUMN_COUNT; ++i) {
					d[i] = mDownloadedThumbnailList.get((SoldBookAdapter.COLUMN_COUNT * r) + i);
					info[i] = mDownloadedBooksInfoList.get((SoldBookAdapter.COLUMN_COUNT * r) + i);
				}
				mBookThumbnailList.add(d);
				mBookInfosList.add(info);
			}

			if (remain > 0) {
				d = new Drawable[remain];
				info = new BooksInfo[remain];
				for (int i = 0; i < remain; ++i) {
					d[i] = mDownloadedThumbnailList.get(SoldBookAdapter.COLUMN_COUNT * rowCount + i);
					info[i] = mDownloadedBooksInfoList.get(SoldBookAdapter.COLUMN_COUNT * rowCount + i);
				}
				mBookThumbnailList.add(d);
				mBookInfosList.add(info);
			}
			ALog.d("Item count offline", "BookAdapter notified, count=" + itemCount);
			if (mBookAdapter != null) {
				mBookAdapter.clear();
				mBookAdapter.notifyDataSetChanged();
				mBookAdapter = null;
			}
			mBookAdapter = new SoldBookAdapter(ListBooksOnServerActivity.this, R.layout.bought_items_row,
					mBookThumbnailList);
			mBookAdapter.setBooksInfoList(mBookInfosList);
			mListView.setAdapter(mBookAdapter);

			// Closes the loading dialog opened in onPreExecute once the grid is set.
			if (mDialog.isShowing())
				mDialog.dismiss();
		}

	}

	/**
	 * Returns the file's text via readTextFile, or null when the file cannot be opened.
	 */
	String parseXml(String pathToFileXml) {

		InputStream inputStream = null;

		try {
			inputStream = new FileInputStream(pathToFileXml);
		} catch (IOException e) {
			return null;
		}

		return readTextFile(inputStream);

	}

	/**
	 * Copies the stream in 1024-byte chunks, and toString decodes the bytes with the platform
	 * default charset. On IOException it returns whatever was read before the error.
	 */
	public String readTextFile(InputStream inputStream) {

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
		}

		return outputStream.toString();

	}

}
