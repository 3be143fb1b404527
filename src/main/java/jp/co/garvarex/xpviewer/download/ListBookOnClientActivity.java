package jp.co.garvarex.xpviewer.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ViewFlipper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.garvarex.xpviewer.ContentsComparator;
import jp.co.garvarex.xpviewer.ContentsListDialogFragment;
import jp.co.garvarex.xpviewer.ContentsPageActivity;
import jp.co.garvarex.xpviewer.GarvaRexUtil;
import jp.co.garvarex.xpviewer.R;
import jp.co.garvarex.xpviewer.UserContents;
import jp.co.garvarex.xpviewer.UserInfoDialogFragment;
import jp.co.garvarex.xpviewer.ViewPreferencesActivity;
import jp.co.garvarex.xpviewer.activities.EditBookActivity;
import jp.co.garvarex.xpviewer.base.ContentsUtil;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.customview.BoughtBookAdapter;
import jp.co.garvarex.xpviewer.customview.ChapterDetail;
import jp.co.garvarex.xpviewer.customview.SoldBookAdapter;
import jp.co.garvarex.xpviewer.debug.ALog;
import jp.co.garvarex.xpviewer.download.BooksEntity.ChapterEntity;
import jp.co.garvarex.xpviewer.model.Ebooks;
import jp.co.garvarex.xpviewer.readxml.XMLParser;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ListBookOnClientActivity extends Activity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
                                        ContentsListDialogFragment.OnContentsSelectedActionListener,
                                        GarvaRexUtil.OnProcessCompletedListener, SimpleFileDownloadTask.OnDownloadCompletedListener {
	/**
	 * Intent extra key under which showPage passes the book ID to ContentsPageActivity.
	 */
	public static final String EBOOK_ID_KEY = "CHAPTER_ID";

	/**
	 * Name of the preferences file that maps a book ID to the time in milliseconds when showPage
	 * last opened that book; getRecentReadingBooks ranks books by these values.
	 */
	public static final String HISTORY_READING_TIME_PREF_NAME = "ReadingTime";

	/**
	 * Static, so it outlives this instance; editClickListener sets it to 1 before starting
	 * EditBookActivity, and nothing in this class reads it back.
	 */
	public static int targetActivity = 0;
	
    private static boolean isCopied = false;
	
    /**
     * Holds every book from the database; each display method reassigns and re-sorts it, so its
     * order and its object identities are those of the last reload, which getRecentReadingBooks
     * relies on.
     */
    private List<Ebooks> mEbookList = new ArrayList<Ebooks>();
    
    /**
     * The animations are used in pairs by onFling: in-from-right with out-to-left when showing the
     * next view, and in-from-left with out-to-right when going back.
     */
    private Animation mInFromRightAnimation;
    private Animation mOutToLeftAnimation;
    private Animation mInFromLeftAnimation;
    private Animation mOutToRightAnimation;
    /**
     * Fed from onTouchEvent and from mTouchListener on both list views, so flings over a list
     * reach onFling too.
     */
    private GestureDetector mGestureDetector;
    private View.OnTouchListener mTouchListener;
    /**
     * Index of the ViewFlipper child on screen, 0 or 1; onFling only flips forward from 0 and back
     * from 1, so a second fling in the same direction does nothing.
     */
    private int mViewMode = 0;
    private ViewFlipper mViewFlipper;
    
    /**
     * Row of recent-book thumbnails inflated from SoldBookAdapter.LAYOUT_INFLATE_ID; it is rebuilt
     * on each configuration change because that layout id depends on the screen width.
     */
    private View mRecentReadingView;
    private Button mPreferencesButton = null;
    private ListView mListView;
    private ListView mFavoriteListView;
    private Button mListButton;
    private Button mEditButton;
    
    /**
     * Opened in onCreate from the file named by HISTORY_READING_TIME_PREF_NAME; showPage writes to
     * it and getRecentReadingBooks reads it.
     */
    private SharedPreferences mHistoryReadingTimePref;
    
    // HashMap<コンテンツID, 表示順序>
    HashMap<String, Integer> mPurchasedContentsMap = null;

    /**
     * Set to this in onCreate; sharedInstance returns it, and the whole-book download in the
     * recent-row tap listener hands it to SimpleFileDownloadTask.
     */
    private static ListBookOnClientActivity instance = null;
    public static ListBookOnClientActivity sharedInstance() {return instance;}

    
    private Button mBackButton;
    /**
     * Help page address that onClickHelp opens with ACTION_VIEW.
     */
    private final String xpubloURL = "http://www.publisher.example/ebook/help/";
    
    /**
     * Package being registered: set from the package_id extra in onCreate or when the user
     * confirms a license in OnContentsSelected. OnCompleted looks the book up by it and
     * licenseUpdateTask sends it, so it has to be set before registContents is called.
     */
    public String mCurrentPackageId = null;
    /**
     * Reset to E0000 in each network task's onPreExecute and replaced by the first response key
     * that starts with E when the server reports a failure; onPostExecute turns it into the
     * message it shows.
     */
    private String mCurrentErrorCode = null;
	/**
	 * Endpoint that userContentsGetTask posts the id and password JSON to.
	 */
	private String contentsListUrl = "https://www.publisher.example/ebook/xpublo/contents.json";
	/**
	 * Contents from the last list response that are not yet on the device; cleared in
	 * onPreExecute, filled in doInBackground and handed to ContentsListDialogFragment in
	 * onPostExecute.
	 */
	private ArrayList<UserContents> uContentsList = new ArrayList<UserContents>();
	/**
	 * Endpoint that licenseUpdateTask posts to after a registered package has been downloaded.
	 */
	private String licenseUpdateUrl = "https://www.publisher.example/ebook/xpublo/license.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bought_items_layout);
        
        // Has to come first: it sets SoldBookAdapter.COLUMN_COUNT and LAYOUT_INFLATE_ID, which the
        // recent row inflated below and every display method read.
        calculateColumnCount();
        
        mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
        
        mInFromRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        mInFromLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        mOutToRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        mOutToLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

        // Both list views would otherwise consume their own touches; forwarding each event to
        // onTouchEvent lets mGestureDetector see flings that start over a list.
        mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return ListBookOnClientActivity.this.onTouchEvent(event);
            }
        };

        // This activity is both the gesture and double-tap listener; only onFling acts, every
        // other callback returns false.
        mGestureDetector = new GestureDetector(this, this);

        // When the server list activity exists, its findScreenSolution is called before this
        // screen lays out; with none, the step is skipped.
        ListBooksOnServerActivity activity = null;
        if(ListBooksOnServerActivity.sharedInstance() != null) {
            activity = ListBooksOnServerActivity.sharedInstance();
            activity.findScreenSolution();
        }

        // The background picks the landscape or portrait drawable once here;
        // onConfigurationChanged repeats the choice when the orientation changes.
        final Configuration config = getResources().getConfiguration();
        final View container = findViewById(R.id.container);
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            container.setBackgroundResource(R.drawable.background_land);
        } else {
            container.setBackgroundResource(R.drawable.background);
        }
        
        final FrameLayout recntReadingLayout = (FrameLayout)findViewById(R.id.thumbnailContainerLayout);
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent and then added by hand to the thumbnail container, so
        // onConfigurationChanged can later remove and replace it.
        mRecentReadingView =  inflater.inflate(SoldBookAdapter.LAYOUT_INFLATE_ID, null);
        recntReadingLayout.addView(mRecentReadingView);
        
        mListView = (ListView)findViewById(R.id.boughtItemListView);
        // A transparent selector hides the list's own row highlight.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setOnTouchListener(mTouchListener);
        
        mFavoriteListView = (ListView)findViewById(R.id.favoriteItemListView);
        mFavoriteListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mFavoriteListView.setOnTouchListener(mTouchListener);

        mListButton = (Button) findViewById(R.id.listButton);
        mListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editClickListener(v, 0);
            }
        });
        
        mEditButton = (Button) findViewById(R.id.editButton);
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editClickListener(v, 1);
            }
        });
        
        mHistoryReadingTimePref = getSharedPreferences(HISTORY_READING_TIME_PREF_NAME, MODE_PRIVATE);
        // Set before the display methods run, so sharedInstance is already usable by the listeners
        // they attach.
        instance = this;

        DatabaseTransactions dt = DatabaseTransactions.getInstance(this);
        
        // 購入済コンテンツの表示順序をDBから読み込み（無ければDBに書き込んで読み込み） 
        ArrayList<String> contensListA = dt.getPurchasedContensA();
        // The display order is only built when the database returns a purchased contents list;
        // without one, mPurchasedContentsMap stays null and SortContents leaves every list in
        // database order.
        if (contensListA != null) {
        	mPurchasedContentsMap = dt.getPurchasedContensB();
        	// First run with no stored order: each ID gets 1, 2, 3 and so on in the order
        	// getPurchasedContensA returned them, and the map is then read back. Example: IDs a,
        	// b, c are stored as a with 1, b with 2 and c with 3.
        	if (mPurchasedContentsMap == null) {
        		// DBに表示順序を記録する
        		String contensId;
        		int contentsNo = 1;
        		Iterator<String> it = contensListA.iterator();
        		while (it.hasNext()) {
        			contensId = it.next();
        			dt.insertPurechasedContents(contensId, contentsNo++);
        		}
        		mPurchasedContentsMap = dt.getPurchasedContensB();
        	}
        }
        // Runs after the order map is ready; displayPurchasedBooks must have set mListView's
        // adapter before the handed-book click below reads mListView.getAdapter().
        loadHistoryReadingBooks();
        displayPurchasedBooks();
        displayFavoriteBooks();

        // A purchase (book_id, chapter_id(s)) or the list screen (book_id, auto) hands over a book:
        // its download starts as a tap on it does, which takes every purchased chapter still
        // missing. With auto the user has already agreed to the download.
        String book_id = getIntent().getStringExtra("book_id");
        // With no book_id extra, or when the database has no book for it, no download is started.
        Ebooks handedBook = (book_id == null) ? null : dt.getEbook(book_id);
        if (handedBook != null) {
            ((BoughtBookAdapter) mListView.getAdapter()).performCellClick(handedBook,
                    getIntent().getBooleanExtra("auto", false));
        }

        // A non-empty package_id extra starts registration at once; OnCompleted then downloads the
        // book and OnDownloadCompleted reports the license use.
        String package_id = getIntent().getStringExtra("package_id");
        if (package_id != null && !package_id.isEmpty()) {
        	mCurrentPackageId = package_id;
			GarvaRexUtil.registContents(this, package_id, this);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // The column count and row layout are recomputed for the new width before anything is
        // redrawn.
        super.onConfigurationChanged(newConfig);
        calculateColumnCount();

        final FrameLayout recntReadingLayout = (FrameLayout)findViewById(R.id.thumbnailContainerLayout);
        final LayoutInflater inflater = LayoutInflater.from(this);
        // The old row is removed before a fresh one is inflated, because the new layout id may
        // differ and two rows would otherwise sit in the container.
        if( mRecentReadingView != null ) {
            recntReadingLayout.removeView(mRecentReadingView);
        }
        mRecentReadingView =  inflater.inflate(SoldBookAdapter.LAYOUT_INFLATE_ID, null);
        recntReadingLayout.addView(mRecentReadingView);
        mRecentReadingView.invalidate();

        // All three areas are rebuilt so that every row uses the new column count.
        loadHistoryReadingBooks();
        displayPurchasedBooks();
        displayFavoriteBooks();

        final View container = findViewById(R.id.container);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            container.setBackgroundResource(R.drawable.background_land);
        } else {
            container.setBackgroundResource(R.drawable.background);
        }
    }

    /**
     * Picks the column count and row layout for the recent row and the adapters from the screen
     * width in whole inches.
     */
    public void calculateColumnCount() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Integer division truncates the width to whole inches. Example: 1080 px at 480 dpi gives
        // 2, so 3 columns and the mdpi row; 1600 px at 320 dpi gives 5, so 4 columns; 2560 px at
        // 320 dpi gives 8, so 5 columns.
        final int screenSize = (metrics.widthPixels / metrics.densityDpi);
        if(screenSize < 3) {
            SoldBookAdapter.COLUMN_COUNT = 3;
            SoldBookAdapter.LAYOUT_INFLATE_ID = R.layout.bought_items_row_mdpi;
        } else if(screenSize < 6) {
            SoldBookAdapter.COLUMN_COUNT = 4;
            SoldBookAdapter.LAYOUT_INFLATE_ID = R.layout.bought_items_row;
        } else {
            SoldBookAdapter.COLUMN_COUNT = 5;
            SoldBookAdapter.LAYOUT_INFLATE_ID = R.layout.bought_items_row_xhdpi;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every touch, including those forwarded from the list views, goes to the gesture
        // detector, whose result is returned as the handled flag.
        return mGestureDetector.onTouchEvent(e);
    }

    private BooksInfo readContentFile(File book) {
        ArrayList<ChapterEntity> chapterList = new ArrayList<ChapterEntity>();
        try {
            XMLParser parser = new XMLParser();
            final File appDataDir = ListBookOnClientActivity.this.getFilesDir();
            String directory = appDataDir.getAbsolutePath().concat("/")
                    .concat(book.getName()) + "/";
            String fname = "contents.xml";

            String xml = parseXml(directory.concat(fname));
            NodeList node_chapters = parser.getDomElement(xml).getElementsByTagName("chapter");
            for (int i = 0; i < node_chapters.getLength(); i += 1) {
                Element e = (Element) node_chapters.item(i);
                final String keyChapter = parser.getValue(e, "chapterID");
                ALog.d("readContentFile book = " + book.getName(), "keyChapter = " + keyChapter);

                ChapterEntity entity = new ChapterEntity();
                entity.setChapterId(keyChapter);
                chapterList.add(entity);
            }
            return new BooksInfo(book.getName(), "", "", chapterList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private File getFirstChapter(List<File> listFiles){
        try {
            File first=listFiles.get(0);

            for (File f : listFiles) {
                if (f.getName().compareTo(first.getName()) < 0) {
                    first = f;
                }
            }
            return first;
        } catch (Exception e) {
		 	e.printStackTrace();
        }
        return null;
    }

    private List<File> getNotUnzippedChapters(File book) {
        List<File> zipChapterList = new ArrayList<File>();
        final File[] files = book.listFiles();
        if( files != null) {
            for (int i = 0, length = files.length; i < length; i++) {
                if (files[i].getName().endsWith(".zip")) {
                    final int nameLength = files[i].getName().length();
                    final String chapterName = files[i].getName().substring(0, nameLength - 4);
                    final File test = new File(files[i].getParent(), chapterName);
                    ALog.d("GetNotUnzippedChapters", "name=" + test.getName());
                    if (!test.exists()) {
                        ALog.d("GetNotUnzippedChapters", "name=" +test.getName() + " does not exist");
                        zipChapterList.add(files[i]);
                    }
                }
            }
        }
        return zipChapterList;
    }

    /**
     * Returns at most COLUMN_COUNT downloaded books that have a stored reading time, newest first;
     * the Ebooks objects are the ones currently in mEbookList.
     */
    public Ebooks[] getRecentReadingBooks() {
        ArrayList<Ebooks> recentBooks = new ArrayList<Ebooks>();
        HashMap<Ebooks, Long> readingTime = new HashMap<Ebooks, Long>();

        for (Ebooks e : mEbookList) {
            if (!isDownloaded(e)) {
                continue;
            }
            // A book with no stored time reads as -1 and is left out, as is one stored as 0.
            long read = mHistoryReadingTimePref.getLong(e.getBookID(), -1);
            if (read > 0) {
                recentBooks.add(e);
                readingTime.put(e, Long.valueOf(read));
            }
        }

        Ebooks ei, ej;
        // sort by reading time
        int size = recentBooks.size();
        // Exchange sort by descending time: after pass i, position i holds the latest time left.
        // Example with a=10, b=30, c=20: pass 0 swaps a and b, giving b, a, c, and b stays ahead
        // of c; pass 1 swaps a and c, giving b, c, a.
        for (int i = 0; i < size; i += 1) {
            for (int j = i + 1; j < size; j += 1) {
                ei = recentBooks.get(i);
                ej = recentBooks.get(j);
                if (readingTime.get(ei) < readingTime.get(ej)) {
                    recentBooks.set(i, ej);
                    recentBooks.set(j, ei);
                }
            }
        }

        // Cut to one row: with 7 recent books and COLUMN_COUNT 4 the array holds the 4 latest;
        // with none it is empty.
        Ebooks[] ebooks = new Ebooks[Math.min(recentBooks.size(), SoldBookAdapter.COLUMN_COUNT)];
        for (int i = 0, length = ebooks.length; i < length; i += 1) {
            ebooks[i] = recentBooks.get(i);
        }

        return ebooks;
    }

    public void loadHistoryReadingBooks() {
        // Reloading and sorting before ranking keeps the recent row built from the same objects as
        // mEbookList at this moment.
        mEbookList = DatabaseTransactions.getInstance(getApplicationContext()).getAllBooks();
        SortContents(mEbookList);
        
        Ebooks[] ebooks = getRecentReadingBooks();
        addHistoryReadingBookImageView(ebooks);
    }

    private void addHistoryReadingBookImageView(Ebooks[] ebooks) {
        ImageView image;

        // This is to clear imageview which has not been defined thumbnail image.
        for(int i=0;i<SoldBookAdapter.COLUMN_COUNT;i+=1) {
            image = (ImageView) mRecentReadingView.findViewById(SoldBookAdapter.IMAGE_VIEW_IDS[i]);
            image.setImageBitmap(null);

            final ImageView imageNew = (ImageView) mRecentReadingView.findViewById(SoldBookAdapter.NEW_ICON_IMAGE_VIEW_IDS[i]);
            imageNew.setImageDrawable(null);
            
            final ImageView imageFavorite = (ImageView) mRecentReadingView.findViewById(SoldBookAdapter.FAVORITE_IMAGE_VIEW_IDS[i]);
            imageFavorite.setImageDrawable(null);
            
            image.setOnClickListener(null);
            image.setOnLongClickListener(null);
        }
        
        // Slot i shows ebooks[i]; when the thumbnail file is missing, FileNotFoundException leaves
        // that slot blank and the loop goes on with the next book.
        for (int i = 0; i < ebooks.length; i += 1) {
            final Ebooks e = ebooks[i];
            try {
                final FileInputStream fis = openFileInput("ebook_thumbnail_" + e.getBookID());
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                image = (ImageView) mRecentReadingView.findViewById(SoldBookAdapter.IMAGE_VIEW_IDS[i]);

                final DisplayMetrics metrics = getResources().getDisplayMetrics();
                final int maxWidth = metrics.widthPixels;
                // The slot width is the screen width divided by the column count, truncated by
                // integer division before it becomes a float.
                final float width = maxWidth / SoldBookAdapter.COLUMN_COUNT;

                final float imageWidth = bitmap.getWidth();
                final float imageHeight = bitmap.getHeight();
                FrameLayout.LayoutParams lparams = null;

                // A wide image gets 75% of the slot as its width and a tall or square one 75% as
                // its height, both keeping the aspect ratio. Example: 1080 px and 3 columns give
                // 360, so a 600x800 image gets height 270 and width 202.5, cast to 202.
                if (imageWidth > imageHeight) {
                    float calWidth = width * 0.75f;
                    float rate = imageHeight / imageWidth;
                    float calHeight = calWidth * rate;

                    lparams = new FrameLayout.LayoutParams((int) calWidth, (int) calHeight);
                } else {
                    float height = width * 0.75f;
                    float rate = imageWidth / imageHeight;
                    float calWidth = height * rate;

                    lparams = new FrameLayout.LayoutParams((int) calWidth, (int) height);
                }

                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setLayoutParams(lparams);
                image.setImageBitmap(bitmap);


                final ImageView imageNew = (ImageView) mRecentReadingView.findViewById(SoldBookAdapter.NEW_ICON_IMAGE_VIEW_IDS[i]);
                // The new badge shows when a chapter is still missing or the book is marked
                // updated.
                if(ContentsUtil.isNotDownloadedChapter(this, e) || e.isUpdated()) {
                    imageNew.setImageResource(R.drawable.new_icon);
                } else {
                    imageNew.setImageDrawable(null);
                }
                
                final ImageView imageFavorite = (ImageView) mRecentReadingView.findViewById(SoldBookAdapter.FAVORITE_IMAGE_VIEW_IDS[i]);
                // The star shows the favorite flag that the long-press listener below toggles.
                if(e.isFavoriteBook()) {
                    imageFavorite.setImageResource(R.drawable.star_icon);
                } else {
                    imageFavorite.setImageDrawable(null);
                }

                // The tag carries the book, so the long-press listener reads it from the view and
                // not from the loop variable.
                image.setTag(e);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A book whose isPurchased is false is handled chapter by chapter, and a
                        // book with isPurchased true is downloaded as a whole; either way a dialog
                        // appears only when something is missing or the book is updated, and
                        // otherwise the book opens at once.
                        if (!e.isPurchased()) {
                            if(isNotDownloadedChapter(e) || e.isUpdated()) {
                                final List<ChapterEntity> chapterList = DatabaseTransactions.getInstance(ListBookOnClientActivity.this).getChapterInfos(e.getBookID());
                                // With no chapter info in the database the tap does nothing.
                                if( chapterList != null ) {
                                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListBookOnClientActivity.this);
                                    {
                                        // このダイアログのタイトルを設定します。
                                        String title = ListBookOnClientActivity.this.getString(R.string.chapter_download_confirmation_title);
                                        alertDialogBuilder.setTitle(title);
                                    }

                                    {
                                        String messgae = ListBookOnClientActivity.this.getString(R.string.chapters_download_confirmation_message);
                                        alertDialogBuilder.setMessage(messgae);
                                    }

                                    String button = ListBookOnClientActivity.this.getString(R.string.button_download);
                                    alertDialogBuilder.setPositiveButton(button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            // Starts one ChapterDownloadTask per purchased chapter
                                            // that is not yet downloaded, or per purchased chapter
                                            // of an updated book. The chapter URL is the book's
                                            // content URL followed by the chapter ID and ".zip".
                                            for (int i = 0; i < chapterList.size(); i++) {
                                                final ChapterEntity chapter = (ChapterEntity)chapterList.get(i);
                                                if (chapter.isPurchased() && (!chapter.isDownloaded() || e.isUpdated())) {
                                                    final ChapterDetail info = new ChapterDetail(1,
                                                            chapter.getChapterName(), chapter.getChapterFileSize(), "100");
                                                    info.isDownloaded = false;
                                                    info.contentUrl = e.getBookContentURL().concat(chapter.getChapterId()).concat(".zip");
                                                    info.ebookId = e.getBookID();
                                                    info.chapterId = chapter.getChapterId();

                                                    final ChapterDownloadTask downloadTask = new ChapterDownloadTask(ListBookOnClientActivity.this, info, e);
                                                    downloadTask.execute();
                                                }
                                            }
                                        }
                                    });

                                    final String cancel = ListBookOnClientActivity.this.getString(R.string.button_cancel);
                                    alertDialogBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            // Cancel still opens the book with whatever chapters
                                            // are already on the device.
                                            showPage(e);
                                        }
                                    });

                                    // Not cancelable, so the user must choose between downloading
                                    // and opening.
                                    alertDialogBuilder.setCancelable(false);

                                    // ダイアログを作成します。
                                    final AlertDialog alertDialog = alertDialogBuilder.create();

                                    // ダイアログを表示します。
                                    alertDialog.show();

                                }
                            } else {
                                showPage(e);
                            }
                        } else {
                            if(e.isUpdated()) {
                                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListBookOnClientActivity.this);
                                {
                                    // このダイアログのタイトルを設定します。
                                    String title = ListBookOnClientActivity.this.getString(R.string.contents_download_confirmation_title);
                                    alertDialogBuilder.setTitle(title);
                                }

                                {
                                    // The book name is put into the confirmation message.
                                    String messgae = ListBookOnClientActivity.this.getString(R.string.download_confirmation_message, e.getBookName());
                                    alertDialogBuilder.setMessage(messgae);
                                }

                                String button = ListBookOnClientActivity.this.getString(R.string.button_download);
                                alertDialogBuilder.setPositiveButton(button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // The whole-book download uses the book ID, content URL,
                                        // cover path and every chapter info of the book; no
                                        // completion listener is set on this task, unlike the one
                                        // in OnCompleted.
                                        final ArrayList<ChapterEntity> entities =
                                                (ArrayList<ChapterEntity>) DatabaseTransactions.getInstance(ListBookOnClientActivity.this).getChapterInfos(e.getBookID());

                                        final BooksInfo info = new BooksInfo(e.getBookID(), e.getBookContentURL(),
                                                e.getBookConverPath(), entities);
                                        final SimpleFileDownloadTask downloadTask = new SimpleFileDownloadTask(ListBookOnClientActivity.sharedInstance(), info);
                                        downloadTask.execute();
                                    }
                                });

                                final String cancelText = ListBookOnClientActivity.this.getString(R.string.button_cancel);
                                alertDialogBuilder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // As on the chapter path, Cancel opens the book as it is
                                        // on the device.
                                        showPage(e);
                                    }
                                });

                                alertDialogBuilder.setCancelable(false);

                                // ダイアログを作成します。
                                final AlertDialog alertDialog = alertDialogBuilder.create();

                                // ダイアログを表示します。
                                alertDialog.show();
                            } else {
                                showPage(e);
                            }
                        }
                    }
                });

                // A long press flips the favorite flag in memory and in the database, then redraws
                // all three areas, since the star appears in each and the favorites list changes.
                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (v.getTag() != null) {
                            final Ebooks e = (Ebooks) v.getTag();

                            if(e.isFavoriteBook()) {
                                e.setIsFavoriteBook(false);
                                final DatabaseTransactions dt = DatabaseTransactions.getInstance(ListBookOnClientActivity.this);
                                dt.updateFavoriteEbook(e.getBookID(), false);
                            } else {
                                e.setIsFavoriteBook(true);
                                final DatabaseTransactions dt = DatabaseTransactions.getInstance(ListBookOnClientActivity.this);
                                dt.updateFavoriteEbook(e.getBookID(), true);
                            }

                            displayFavoriteBooks();
                            loadHistoryReadingBooks();
                            displayPurchasedBooks();
                        }

                        // Returns true even when the view has no tag, so the long press is
                        // consumed.
                        return true;
                    }
                });

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Builds rows of purchased books that are not in the recent row; matching uses identity, which
     * works because getRecentReadingBooks ranks the mEbookList reloaded just above.
     */
    public void displayPurchasedBooks() {
        mEbookList = DatabaseTransactions.getInstance(getApplicationContext()).getAllBooks();
        SortContents(mEbookList);
        ArrayList<Drawable[]> itemList = new ArrayList<Drawable[]>();
        ArrayList<Drawable> temp = new ArrayList<Drawable>();

        ArrayList<Ebooks[]> ebookList = new ArrayList<Ebooks[]>();
        ArrayList<Ebooks> tempEbooks = new ArrayList<Ebooks>();
        // Computed after the reload, so these objects are the same ones the loop compares against.
        Ebooks[] recentEbooks = getRecentReadingBooks();
        int size = mEbookList.size();
        for (int i = 0; i < size; i += 1) {
            Ebooks e = mEbookList.get(i);

            boolean isRecentBook = false;
            for(Ebooks recent : recentEbooks) {
                if(e == recent) {
                    isRecentBook = true;
                    break;
                }
            }

            try {
                if (ContentsUtil.isPurchased(this, e) && !isRecentBook) {
                    FileInputStream fis = openFileInput("ebook_thumbnail_" + e.getBookID());
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);

                    // A book not yet downloaded gets a grey thumbnail and the link icon; the new
                    // icon shows unless the book is marked deleted.
                    if (!ContentsUtil.isDownloaded(ListBookOnClientActivity.this, e)) {
                        // Make grayscale
                        Bitmap bitmap_dst = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        int width = bitmap_dst.getWidth();
                        int height = bitmap_dst.getHeight();

                        // One int per pixel, filled from the decoded original and written into the
                        // mutable ARGB_8888 copy.
                        int[] pixels = new int[width * height];
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                        int RGB;
                        for (int y = 0; y < height; y++)
                            for (int x = 0; x < width; x++) {
                                RGB = pixels[y * width + x];
                                // Integer luma weights 76, 150 and 29 sum to 255, and the shift
                                // divides by 256: white gives 65025 >> 8 = 254, pure red gives
                                // 19380 >> 8 = 75. Color.rgb sets alpha to 255, so transparent
                                // pixels become opaque.
                                int grey = (int) (Color.red(RGB) * 76 + Color.green(RGB)
                                        * 150 + Color.blue(RGB) * 29) >> 8;
                                pixels[y * width + x] = Color.rgb(grey, grey, grey);
                            }

                        bitmap_dst.setPixels(pixels, 0, width, 0, 0, width, height);
                        bitmap = bitmap_dst;

                        if (!e.isDeleted()) {
                            e.setHasNewIcon( true );
                        } else {
                            e.setHasNewIcon( false );
                        }
                        e.setHasLinkIcon( true );
                    } else {
                        // For a downloaded book the new icon means a missing chapter or an update.
                        if(ContentsUtil.isNotDownloadedChapter(this, e) || e.isUpdated()) {
                            e.setHasNewIcon( true );
                        } else {
                            e.setHasNewIcon( false );
                        }
                        e.setHasLinkIcon( false );
                    }
                    Drawable d = new BitmapDrawable(getResources(), bitmap);
                    temp.add(d);
                    tempEbooks.add(e);
                }

                // The flush check runs for every book, even one that was skipped, so a row is
                // emitted when it reaches COLUMN_COUNT books or at the last book. Example: 7
                // qualifying books with 3 columns give rows of 3, 3 and 1.
                if ((temp.size() == 0)) {
                    continue ;
                } else if ((temp.size() == SoldBookAdapter.COLUMN_COUNT) || (i == (size - 1))) {
                    Drawable[] drawables = new Drawable[temp.size()];
                    for(int k=0, length=temp.size(); k<length ;k+=1) {
                        drawables[k] = temp.get(k);
                    }
                    itemList.add(drawables);

                    Ebooks[] ebooks = new Ebooks[temp.size()];
                    for(int k=0, length=temp.size(); k<length ;k+=1) {
                        ebooks[k] = tempEbooks.get(k);
                    }
                    ebookList.add(ebooks);
                    temp.clear();
                    tempEbooks.clear();
                }
            } catch (FileNotFoundException e1) {
                // A missing thumbnail skips its book, and the throw also skips the flush above, so
                // the trailing row has to be emitted here when that book was the last one.
                e1.printStackTrace();
                // the books collected for the last row are still shown
                if (i == size - 1 && !temp.isEmpty()) {
                    itemList.add(temp.toArray(new Drawable[temp.size()]));
                    ebookList.add(tempEbooks.toArray(new Ebooks[tempEbooks.size()]));
                }
            }
        }

        // Books and drawables stay index-aligned row by row; the last argument is 0 here and 1 for
        // the favorites list.
        final BoughtBookAdapter bookAdapter = new BoughtBookAdapter(this,
                R.layout.bought_items_row, itemList, ebookList, 0);
        mListView.setAdapter(bookAdapter);
    }
    
    /**
     * Same row building as displayPurchasedBooks, but for purchased favorites, recent books
     * included, so a book can appear both in the recent row and in this list.
     */
    public void displayFavoriteBooks() {
        mEbookList = DatabaseTransactions.getInstance(getApplicationContext()).getAllBooks();
        SortContents(mEbookList);
        
        ArrayList<Drawable[]> itemList = new ArrayList<Drawable[]>();
        ArrayList<Drawable> temp = new ArrayList<Drawable>();
        
        ArrayList<Ebooks[]> ebookList = new ArrayList<Ebooks[]>();
        ArrayList<Ebooks> tempEbooks = new ArrayList<Ebooks>();

        int size = mEbookList.size();
        for (int i = 0; i < size; i += 1) {
            Ebooks e = mEbookList.get(i);
            
            try {
                if (ContentsUtil.isPurchased(this, e) && e.isFavoriteBook()) {
                    FileInputStream fis = openFileInput("ebook_thumbnail_" + e.getBookID());
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);

                    if (!ContentsUtil.isDownloaded(ListBookOnClientActivity.this, e)) {
                        // Make grayscale
                        Bitmap bitmap_dst = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        int width = bitmap_dst.getWidth();
                        int height = bitmap_dst.getHeight();

                        int[] pixels = new int[width * height];
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                        int RGB;
                        for (int y = 0; y < height; y++)
                            for (int x = 0; x < width; x++) {
                                RGB = pixels[y * width + x];
                                int grey = (int) (Color.red(RGB) * 76 + Color.green(RGB)
                                        * 150 + Color.blue(RGB) * 29) >> 8;
                                pixels[y * width + x] = Color.rgb(grey, grey, grey);
                            }

                        bitmap_dst.setPixels(pixels, 0, width, 0, 0, width, height);
                        bitmap = bitmap_dst;

                        // A favorite that is not downloaded always gets the new icon, even when it
                        // is marked deleted.
                        e.setHasNewIcon( true );
                        e.setHasLinkIcon( true );
                    } else {
                        // Here only a missing chapter sets the new icon; the updated flag is not
                        // checked.
                        if( ContentsUtil.isNotDownloadedChapter(this, e)) {
                            e.setHasNewIcon( true );
                        } else {
                            e.setHasNewIcon( false );
                        }
                        e.setHasLinkIcon( false );
                    }
                    Drawable d = new BitmapDrawable(getResources(), bitmap);
                    temp.add(d);
                    tempEbooks.add(e);
                }

                if ((temp.size() == 0)) {
                    continue ;
                } else if ((temp.size() == SoldBookAdapter.COLUMN_COUNT) || (i == (size - 1))) {
                    Drawable[] drawables = new Drawable[temp.size()];
                    for (int k = 0, length = temp.size(); k < length; k += 1) {
                        drawables[k] = temp.get(k);
                    }
                    itemList.add(drawables);

                    Ebooks[] ebooks = new Ebooks[temp.size()];
                    for (int k = 0, length = temp.size(); k < length; k += 1) {
                        ebooks[k] = tempEbooks.get(k);
                    }
                    ebookList.add(ebooks);
                    temp.clear();
                    tempEbooks.clear();
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                // the books collected for the last row are still shown
                if (i == size - 1 && !temp.isEmpty()) {
                    itemList.add(temp.toArray(new Drawable[temp.size()]));
                    ebookList.add(tempEbooks.toArray(new Ebooks[tempEbooks.size()]));
                }
            }
        }

        final BoughtBookAdapter bookAdapter = new BoughtBookAdapter(this,
                R.layout.bought_items_row, itemList, ebookList, 1);
        // The favorites list sits in mViewFlipper alongside the purchased list, and a fling
        // switches between them.
        mFavoriteListView.setAdapter(bookAdapter);
    }

    @Override
    protected void onResume() {
        // Each display call below reloads mEbookList again; onResume also runs right after
        // onCreate, so on launch every area is built twice.
        mEbookList = DatabaseTransactions.getInstance(getApplicationContext()).getAllBooks();

        displayPurchasedBooks();
        displayFavoriteBooks();
        // Here the recent row is loaded last, after the two lists.
        loadHistoryReadingBooks();

        super.onResume();
    }

    /**
     * The mode reaches EditBookActivity through its static field, not the intent: 0 from the list
     * button and 1 from the edit button.
     */
    protected void editClickListener(View v, int mode){
        final Intent i = new Intent( this, EditBookActivity.class );
        EditBookActivity.mode = mode;
        targetActivity = 1;
        startActivity(i);
    }

    /**
     * Opens the file at the path and returns its whole text through readTextFile; an IOException
     * while opening is caught here.
     */
    public String parseXml(String pathToFileXml) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(pathToFileXml);
        } catch (IOException e) {
        }
        return readTextFile(inputStream);
    }

    /**
     * Copies the stream in 1024-byte chunks and decodes the bytes with the platform default
     * charset; an IOException partway returns the text read so far.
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

    /**
     * True when the book has something on the device: for a book whose isPurchased is false, when
     * at least one purchased chapter is downloaded; otherwise when getIsDownload is positive.
     * Example: chapters purchased-missing, purchased-downloaded and unpurchased give true.
     */
    private boolean isDownloaded(Ebooks e) {
        boolean hasChapterToDownload = false;

        if (!e.isPurchased()) {
            List<ChapterEntity> chapterList = DatabaseTransactions.getInstance(getApplicationContext()).getChapterInfos(e.getBookID());
            List<ChapterEntity> purchasedChapterList   = new ArrayList<ChapterEntity>();
            for(int j=0, size=chapterList.size(); j<size ;j+=1) {
                ChapterEntity chapter = chapterList.get(j);
                if(chapter.isPurchased()) {
                    purchasedChapterList.add(chapter);
                }
            }

            if( purchasedChapterList.size() > 0 ) {
                for(int k=0, size=purchasedChapterList.size(); k<size; k+=1) {
                    ChapterEntity purchasedChapter = purchasedChapterList.get(k);
                    if( purchasedChapter.isDownloaded() ) {
                        hasChapterToDownload  = true;
                        break;
                    }
                }
            }
        } else {
            if (e.getIsDownload() > 0) {
                hasChapterToDownload = true;
            } else {
                hasChapterToDownload = false;
            }
        }
        return hasChapterToDownload;
    }
    
    /**
     * True when a purchased chapter is still missing, or for a book whose isPurchased is true,
     * when getIsDownload is not positive. A book with isPurchased false and no purchased chapters
     * gives false here and false from isDownloaded as well.
     */
    private boolean isNotDownloadedChapter(Ebooks e) {
        boolean hasNotDownloadedChapter = false;
        
        if (!e.isPurchased()) {
            List<ChapterEntity> chapterList = DatabaseTransactions.getInstance(getApplicationContext()).getChapterInfos(e.getBookID());
            List<ChapterEntity> purchasedChapterList   = new ArrayList<ChapterEntity>();
            for(int j=0, size=chapterList.size(); j<size ;j+=1) {
                ChapterEntity chapter = chapterList.get(j);
                if(chapter.isPurchased()) {
                    purchasedChapterList.add(chapter);
                }
            }

            if( purchasedChapterList.size() > 0 ) {
                for(int k=0, size=purchasedChapterList.size(); k<size; k+=1) {
                    ChapterEntity purchasedChapter = purchasedChapterList.get(k);
                    if( !purchasedChapter.isDownloaded() ) {
                        hasNotDownloadedChapter  = true;
                        break;
                    }
                }
            }
        } else {
            if (e.getIsDownload() > 0) {
                hasNotDownloadedChapter = false;
            } else {
                hasNotDownloadedChapter = true;
            }
        }

        return hasNotDownloadedChapter;
    }

    /**
     * Opens the reader at the page saved in pref_last_read_page for this book, or 0 when none is
     * saved.
     */
    private void showPage(Ebooks e) {
        final Intent intent = new Intent(ListBookOnClientActivity.this,
                ContentsPageActivity.class);
        intent.putExtra(ListBookOnClientActivity.EBOOK_ID_KEY,
                e.getBookID());
        
        final SharedPreferences preferences = getSharedPreferences(
                "pref_last_read_page", MODE_PRIVATE);
        int lastReadPageNo = preferences.getInt(e.getBookID(), 0);
        intent.putExtra( "OPEN_PAGE_NUMBER", lastReadPageNo );
        startActivity(intent);

        // Storing the open time moves the book to the front of the recent row when onResume
        // redraws; commit writes it before returning.
        mHistoryReadingTimePref.edit().putLong(e.getBookID(), System.currentTimeMillis()).commit();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * The velocity values are in pixels per second; a fling switches views only when its
     * horizontal speed is above 300 and greater than its vertical speed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        final float distanceX = Math.abs(velocityX), distanceY = Math.abs(velocityY);
        if ((distanceX > distanceY) && (distanceX > 300)) {
            // Left to right goes back from view 1 to view 0, right to left goes forward from 0 to
            // 1. Example: velocityX -800, velocityY 200 with the finger ending left of where it
            // started shows the next view when the mode is 0.
            if (e1.getX() < e2.getX()) {
                if (mViewMode == 1) {
                    mViewFlipper.setInAnimation(mInFromLeftAnimation);
                    mViewFlipper.setOutAnimation(mOutToRightAnimation);
                    mViewFlipper.showPrevious();
                    mViewMode = 0;
                    return true;
                }
            } else {
                if (mViewMode == 0) {
                    mViewFlipper.setInAnimation(mInFromRightAnimation);
                    mViewFlipper.setOutAnimation(mOutToLeftAnimation);
                    mViewFlipper.showNext();
                    mViewMode = 1;
                    return true;
                }
            }
        }
        // Returning false for slow, vertical or redundant flings leaves the event to other
        // handlers.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }
    
    /**
     * Sets each book's mOrderNumber from the stored order, using 1 for a book missing from the
     * map, then sorts with ContentsComparator, whose ordering decides the result. Nothing changes
     * when the list or the map is null or empty.
     */
    private void SortContents(List<Ebooks> contentsList) {
    	if (contentsList == null || contentsList.isEmpty() ||
    			mPurchasedContentsMap == null || mPurchasedContentsMap.isEmpty()) {
    		return;
    	}
    	String contentsId;
        Iterator<Ebooks> it = contentsList.iterator();
        Ebooks contents;
        while (it.hasNext()) {
        	contents = it.next();
        	contentsId = contents.getBookID();
        	if (mPurchasedContentsMap.containsKey(contentsId)) {
        		contents.mOrderNumber = mPurchasedContentsMap.get(contentsId);
        	} else {
        		contents.mOrderNumber = 1;
        	}
        }
        
        ContentsComparator comparator = new ContentsComparator();
        Collections.sort(contentsList, comparator);
    }

	/**
	 * Requires a stored mail address; with an empty one only an error dialog shows and no request
	 * is sent.
	 */
	public void onClickContentsAdd(View v) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final String mailAddress = prefs.getString("mail_address", "");
		if (mailAddress.isEmpty()) {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			String title = getString(R.string.garvarex_app_title);
			alertDialogBuilder.setTitle(title);
			String messgae = getString(R.string.userinfo_empty_error_message);
			alertDialogBuilder.setMessage(messgae);
			alertDialogBuilder.setPositiveButton("OK", null);
			alertDialogBuilder.setCancelable(false);
			final AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			userContentsGetTask();
		}
	}

	/**
	 * Fetches the user's contents from the server in the background and, on the UI thread, shows
	 * an error, a no-contents message or the selection dialog that calls OnContentsSelected.
	 */
	public void userContentsGetTask() {

		final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				if (uContentsList != null) {
					uContentsList.clear();
				}
				// E0000 stays the code when the failure has no server error key, such as a non-200
				// response or an exception.
				mCurrentErrorCode = "E0000";
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					final DefaultHttpClient httpClient = new DefaultHttpClient();
					final HttpPost httpPost = new HttpPost(contentsListUrl);
					final JSONObject reqJson = new JSONObject();
					// The request body is a JSON object with id and password from the default
					// preferences.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ListBookOnClientActivity.this);
					String mailAddress = prefs.getString("mail_address", "");
					String password = prefs.getString("password", "");
					reqJson.put("id", mailAddress);
					reqJson.put("password", password);
					final StringEntity se = new StringEntity(reqJson.toString());
					httpPost.setEntity(se);
					httpPost.setHeader("Accept", "application/json");
					httpPost.setHeader("Content-Type", "application/json");
					final HttpResponse response = httpClient.execute(httpPost);
					final int status = response.getStatusLine().getStatusCode();
					// Any status other than 200 fails with E0000.
					if(status != HttpStatus.SC_OK) {
						return false;
					}
					final ByteArrayOutputStream op = new ByteArrayOutputStream();
					response.getEntity().writeTo(op);
					final String resData = op.toString();
					final JSONObject resJson = new JSONObject(resData);
					
					// A response without status makes getString throw JSONException, which also
					// ends in false.
					String statusValue = resJson.getString("status");
					// An empty status or ng is a failure; the first key starting with E found
					// while iterating becomes the error code.
					if (statusValue.isEmpty() || statusValue.equals("ng")) {
						final Iterator<String> keys = resJson.keys();
						while (keys.hasNext()) {
							final String keyName = keys.next();
							if (keyName.startsWith("E")) {
								mCurrentErrorCode = keyName;
								break;
							}
						}
						return false;
					}
					
					// Every other top-level key is a package ID whose value holds title and
					// license_num, the count as a string. Only packages that getContents does not
					// find on the device are listed; for example a key P1 with title T and
					// license_num 3 adds UserContents(P1, T, 3) when P1 is not on the device.
					final Iterator<String> keys = resJson.keys();
					while (keys.hasNext()) {
						final String keyName = keys.next();
						if (keyName.equals("status")) {
							continue;
						}
						final Ebooks ex = GarvaRexUtil.getContents(ListBookOnClientActivity.this, keyName);
						if (ex == null) {
							final JSONObject jo = resJson.getJSONObject(keyName);
							String title = jo.getString("title");
							int lc = Integer.parseInt(jo.getString("license_num"));
							UserContents uContents = new UserContents(keyName, title, lc);
							uContentsList.add(uContents);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return false;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On failure getErrorMessage maps mCurrentErrorCode to the text shown.
				if (!result) {
					final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListBookOnClientActivity.this);
					String title = getString(R.string.garvarex_app_title);
					alertDialogBuilder.setTitle(title);
					String messgae = GarvaRexUtil.getErrorMessage(mCurrentErrorCode);
					alertDialogBuilder.setMessage(messgae);
					alertDialogBuilder.setPositiveButton("OK", null);
					alertDialogBuilder.setCancelable(false);
					final AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					// An empty list after a successful response means every package is already on
					// the device, so only a message appears.
					if (uContentsList.isEmpty()) {
						final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListBookOnClientActivity.this);
						String title = getString(R.string.garvarex_app_title);
						alertDialogBuilder.setTitle(title);
						String messgae = getString(R.string.contents_empty_alert_message);
						alertDialogBuilder.setMessage(messgae);
						alertDialogBuilder.setPositiveButton("OK", null);
						alertDialogBuilder.setCancelable(false);
						final AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} else {
						final FragmentManager manager = getFragmentManager();
						final ContentsListDialogFragment dlg = new ContentsListDialogFragment(uContentsList);
		                dlg.setOnContentsSelectedAction(ListBookOnClientActivity.this);
		                dlg.show(manager, "dialog");
					}
				}
			}
		};
		// Runs on the thread pool, so it does not queue behind tasks on the default serial
		// executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Asks the user to confirm using a license of the chosen package, showing its license count.
	 */
	@Override
	public void OnContentsSelected(final UserContents contents) {
		final UserContents uContents = contents;
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		{
			// このダイアログのタイトルを設定します。
			String title = getString(R.string.contents_license_confirmation_title);
			alertDialogBuilder.setTitle(title);
		}
		{
			String messgae = getString(R.string.license_confirmation_message, uContents.getLicenseCount());
			alertDialogBuilder.setMessage(messgae);
		}
		// The positive slot carries the Cancel label and does nothing but close the dialog.
		alertDialogBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
             }
         });
        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stored before registration starts, because OnCompleted and licenseUpdateTask
				// both read it.
				mCurrentPackageId = uContents.getPackageId();
				GarvaRexUtil.registContents(ListBookOnClientActivity.this, uContents.getPackageId(), ListBookOnClientActivity.this);
            }
        });
        alertDialogBuilder.setCancelable(false);
        // ダイアログを作成します。
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // ダイアログを表示します。
        alertDialog.show();
	}

	/**
	 * Receives the registration result: -1 shows only an error dialog, and any other value goes on
	 * to download the registered book.
	 */
	@Override
	public void OnCompleted(Integer result) {
		if (result.intValue() == -1) {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			String title = getString(R.string.error_title_download_contents);
			alertDialogBuilder.setTitle(title);
			String messgae = getString(R.string.error_message_download_contents);
			alertDialogBuilder.setMessage(messgae);
			alertDialogBuilder.setPositiveButton("OK", null);
			alertDialogBuilder.setCancelable(false);
			final AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			// Refreshes the purchased list so the newly registered book shows, grey until its
			// download ends.
			displayPurchasedBooks();
			final Ebooks contents = GarvaRexUtil.getContents(this, mCurrentPackageId);
			final DatabaseTransactions dt = DatabaseTransactions.getInstance(this);
			// Every chapter info of the book goes into BooksInfo, and this activity is the
			// completion listener, so OnDownloadCompleted follows the download.
			final ArrayList<ChapterEntity> entities = (ArrayList<ChapterEntity>)dt.getChapterInfos( contents.getBookID() );
			final BooksInfo info = new BooksInfo(contents.getBookID(), contents.getBookContentURL(),
					contents.getBookConverPath(), entities);
			final SimpleFileDownloadTask downloadTask = new SimpleFileDownloadTask(this, info);
	        downloadTask.setOnDownloadCompletedListener(this);
	        downloadTask.execute();
		}
	}

	/**
	 * Called when the download started in OnCompleted finishes; it reports one license use for
	 * mCurrentPackageId.
	 */
	@Override
	public void OnDownloadCompleted() {
		licenseUpdateTask(true);
	}
	
	/**
	 * Posts id, password, package_id and license_use; a success shows nothing, and a failure shows
	 * the error for mCurrentErrorCode, found with the same status and E-key rules as
	 * userContentsGetTask.
	 */
	public void licenseUpdateTask(final boolean countUp) {
		final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				mCurrentErrorCode = "E0000";
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					final DefaultHttpClient httpClient = new DefaultHttpClient();
					final HttpPost httpPost = new HttpPost(licenseUpdateUrl);
					final JSONObject reqJson = new JSONObject();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ListBookOnClientActivity.this);
					String mailAddress = prefs.getString("mail_address", "");
					String password = prefs.getString("password", "");
					reqJson.put("id", mailAddress);
					reqJson.put("password", password);
					reqJson.put("package_id", mCurrentPackageId);
					// countUp is sent as the license_use flag; OnDownloadCompleted passes true.
					reqJson.put("license_use", countUp);
					final StringEntity se = new StringEntity(reqJson.toString());
					httpPost.setEntity(se);
					httpPost.setHeader("Accept", "application/json");
					httpPost.setHeader("Content-Type", "application/json");
					final HttpResponse response = httpClient.execute(httpPost);
					final int status = response.getStatusLine().getStatusCode();
					if(status != HttpStatus.SC_OK) {
						return false;
					}
					final ByteArrayOutputStream op = new ByteArrayOutputStream();
					response.getEntity().writeTo(op);
					final String resData = op.toString();
					final JSONObject resJson = new JSONObject(resData);
					
					// Beyond status and the error keys, the response body is not used.
					String statusValue = resJson.getString("status");
					if (statusValue.isEmpty() || statusValue.equals("ng")) {
						final Iterator<String> keys = resJson.keys();
						while (keys.hasNext()) {
							final String keyName = keys.next();
							if (keyName.startsWith("E")) {
								mCurrentErrorCode = keyName;
								break;
							}
						}
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return false;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (!result) {
					final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListBookOnClientActivity.this);
					String title = getString(R.string.garvarex_app_title);
					alertDialogBuilder.setTitle(title);
					String messgae = GarvaRexUtil.getErrorMessage(mCurrentErrorCode);
					alertDialogBuilder.setMessage(messgae);
					alertDialogBuilder.setPositiveButton("OK", null);
					alertDialogBuilder.setCancelable(false);
					final AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Shows the popup menu with the preferences and user info entries; the listener is attached
	 * after show, which still works because it only runs when an item is chosen.
	 */
	public void onClickConfig(View v) {
		final PopupMenu popup = new PopupMenu(ListBookOnClientActivity.this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popup_menu, popup.getMenu());
		popup.show();
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean result = true;
				switch (item.getItemId()) {
				case R.id.menu_item_preference:
					Intent intent_preferences = new Intent(ListBookOnClientActivity.this,
							ViewPreferencesActivity.class);
					startActivity(intent_preferences);
					break;
				case R.id.menu_item_user:
					final FragmentManager manager = getFragmentManager();
					final UserInfoDialogFragment dialog = new UserInfoDialogFragment();
					dialog.show(manager, "dialog");
					break;
				default:
					// Other items return false, so the menu treats them as not handled.
					result = false;
					break;				
				}
				return result;
			}
		});
		
	}

	/**
	 * Opens the help page in whichever app handles ACTION_VIEW for it; with no such app,
	 * startActivity throws ActivityNotFoundException.
	 */
	public void onClickHelp(View v) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(xpubloURL));
		startActivity(intent);
	}
}
