/*
 * Stores ebook data in a local SQLite database with four tables for books, chapters, pages and
 * page overlays, and offers insert, query, update and delete methods over them. A caller builds
 * the adapter with a Context and must call open before any data method, because open creates the
 * helper and the writable handle those methods use; close releases it afterwards. The nested
 * helper creates all four tables for a new database file and drops and recreates them when an
 * older stored version is found. Query methods return Cursors that the caller has to close.
 */
package jp.co.garvarex.xpviewer.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import jp.co.garvarex.xpviewer.model.Chapters;
import jp.co.garvarex.xpviewer.model.Ebooks;
import jp.co.garvarex.xpviewer.model.Pages;

public class PageAdapter{
	/**
	 * Column names shared by the CREATE statements and every insert, query and update; changing a
	 * value only renames the column in newly created databases unless DATABASE_VERSION is also
	 * raised.
	 */
	public static final String KEY_PAGEID = "pageID";
    public static final String KEY_CHAPTERID = "chapterID";
	public static final String KEY_BOOK_ID = "bookID";
	public static final String KEY_BOOK_PACKAGE_ID = "bookPackageID";
	public static final String KEY_BOOK_PRODUCT_ID = "bookProductID";
	public static final String KEY_BOOKNAME = "bookName";
	public static final String KEY_BOOKCONVERPATH = "bookConverPath";
	public static final String KEY_BOOKCONTENTURL = "bookContentURL";
	public static final String KEY_BOOKDETAILURL = "bookDetailURL";
	public static final String KEY_BOOKPRICE = "bookPrice";
	public static final String KEY_BOOKLUMPPACKAGE = "bookLumpPackage";
	public static final String KEY_BOOKCHAPTERCOUNT = "bookChapterCount";
	public static final String KEY_BOOKDOWNLOADED = "isDownload";
	public static final String KEY_TITLECHAPTER = "titleChapter";
	public static final String KEY_BASEPDFFILE = "basePdfFile";
	public static final String KEY_STARTPAGENUMBER = "startPageNumber";
	public static final String KEY_PAGECOUNT = "pageCount";
	public static final String KEY_LASTUPDATEDATE = "lastUpdateDate";
	public static final String KEY_TITLEPAGE = "titlePage";
	public static final String KEY_PDFPAGENUMBER = "pdfPageNumber";
	public static final String KEY_DISPLAYPAGENUMBER = "displayPageNumber";
	public static final String KEY_COMMENTPAGE = "commentPage";
	public static final String KEY_THUMBNAIL_2X = "thumbnail_2x";
	public static final String KEY_THUMBNAIL = "thumbnail";
	
	public static final String KEY_OVERLAYITEMID = "overlayItemID";
	public static final String KEY_OVERLAYITEMTYPE = "overlayItemType";
	public static final String KEY_TAPIMAGEFILE = "tapImageFile";
	public static final String KEY_NORMALIMAGEFILE = "normalImageFile";
	public static final String KEY_FITTOIMAGE = "fitToImage";
	public static final String KEY_AUTOPLAYSLIDE = "autoPlaySlide";
	public static final String KEY_FULLSCREENINSLIDESHOW = "fullScreenInSlideShow";
	public static final String KEY_AUTOFEEDSECONDSINSLIDESHOW = "autoFeedSecondsInSlideShow";
	public static final String KEY_PLAYSOUNDFILEINFULLSCREEN = "playSoundFileInFullScreen";
	public static final String KEY_SHOWNAVBARINFULLSCREEN = "showNavBarInFullScreen";
	public static final String KEY_SHOWZOOMINFULLSCREEN = "showZoomInFullScreen";
	public static final String KEY_SHOWIMAGEGALLERY = "showImageGallery";

	public static final String TAG = "PageAdapter";

	/**
	 * Both stay null until open runs, so any data method called earlier throws
	 * NullPointerException.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDB;

	/**
	 * bookID, chapterID and pageID together are the primary key, so a chapter holds many pages. A
	 * second insert of the same page is rejected, and addPage then returns -1.
	 */
	private static final String DATABASE_CREATE_TABLE_PAGES = 
			"CREATE TABLE tblPages (" +
			KEY_BOOK_ID + " TEXT, " + 
			KEY_CHAPTERID + " TEXT, " +
			KEY_PAGEID +" INT, " +
			KEY_TITLEPAGE + " TEXT, " +
			KEY_PDFPAGENUMBER + " INT, " + 
			KEY_DISPLAYPAGENUMBER + " INT, " + 
			KEY_COMMENTPAGE + " TEXT, " +
			KEY_THUMBNAIL_2X + " TEXT, " +
			KEY_THUMBNAIL + " TEXT, " +
			"PRIMARY KEY (" + KEY_BOOK_ID + ", " + KEY_CHAPTERID + ", " + KEY_PAGEID + "));";
	
	/**
	 * Rows are keyed by page plus overlayItemID, so one page can carry many overlays; the BOOL
	 * columns get numeric affinity in SQLite, and Java booleans put through ContentValues are
	 * stored as 1 or 0.
	 */
	private static final String DATABASE_CREATE_TABLE_OVERLAYS = 
			"CREATE TABLE tblOverlays(" +
			KEY_BOOK_ID + " TEXT, " + 
			KEY_CHAPTERID + " TEXT, " +
			KEY_PAGEID + " TEXT, " +
			KEY_OVERLAYITEMID + " TEXT, " +
			KEY_OVERLAYITEMTYPE + " TEXT, " + 
			KEY_NORMALIMAGEFILE + " TEXT, " + 
			KEY_TAPIMAGEFILE + " TEXT, " +
			KEY_FITTOIMAGE + " BOOL, " +
			KEY_AUTOPLAYSLIDE + " BOOL, " +
			KEY_FULLSCREENINSLIDESHOW + " BOOL, " +
			KEY_PLAYSOUNDFILEINFULLSCREEN + " BOOL, " +
			KEY_SHOWNAVBARINFULLSCREEN + " BOOL, " +
			KEY_SHOWZOOMINFULLSCREEN + " BOOL, " +
			KEY_SHOWIMAGEGALLERY + " BOOL, " +
			"PRIMARY KEY (" + KEY_BOOK_ID + ", " + KEY_CHAPTERID + ", " + KEY_PAGEID + ", " + KEY_OVERLAYITEMID + "));";
	
	/**
	 * chapterID alone is the primary key, so a chapter id must be unique across all books; a
	 * second book reusing the same chapter id makes addChapter return -1.
	 */
	private static final String DATABASE_CREATE_TABLE_CHAPTERS = 
			"CREATE TABLE tblChapters (" +
			KEY_BOOK_ID + " TEXT, " + 
			KEY_CHAPTERID + " TEXT PRIMARY KEY, " +
			KEY_TITLECHAPTER + " TEXT, " +
			KEY_BASEPDFFILE + " TEXT, " +
			KEY_STARTPAGENUMBER + " TEXT, " +
			KEY_PAGECOUNT + " TEXT, " +
			KEY_LASTUPDATEDATE + " TEXT);";
	
	/**
	 * No primary key is declared here, so bookID may repeat; addBook with an existing ID adds
	 * another row, and updateBook then changes every row sharing that ID.
	 */
	private static final String DATABASE_CREATE_TABLE_BOOKS = 
			"CREATE TABLE tblBooks (" +
			KEY_BOOK_ID + " TEXT NOT NULL, " + 
			KEY_BOOK_PRODUCT_ID + " TEXT, " +
			KEY_BOOK_PACKAGE_ID + " TEXT, " +
			KEY_BOOKNAME + " TEXT, " +
			KEY_BOOKCONVERPATH + " TEXT, " +
			KEY_BOOKCONTENTURL + " TEXT, " +
			KEY_BOOKDETAILURL + " TEXT, " +
			KEY_BOOKPRICE + " TEXT, " +
			KEY_BOOKLUMPPACKAGE + " TEXT, " +
			KEY_BOOKCHAPTERCOUNT + " TEXT, " +
			KEY_BOOKDOWNLOADED + " BOOL);";
	
	
	private static final String DATABASE_NAME = "Database_Demo" ;
	private static final String DATABASE_TABLE_BOOK = "tblBooks";
	private static final String DATABASE_TABLE_CHAPTER = "tblChapters";
	private static final String DATABASE_TABLE_PAGES = "tblPages";
	private static final String DATABASE_TABLE_OVERLAY = "tblOverlays";
	/**
	 * Raising this makes onUpgrade drop and recreate all four tables on the next open, discarding
	 * every stored book, chapter, page and overlay.
	 */
	private static final int DATABASE_VERSION = 2 ;
	private final Context mContext;

	private static class DatabaseHelper extends SQLiteOpenHelper{

		public DatabaseHelper(
				Context context, 
				String name, 
				SQLiteDatabase.CursorFactory factory,
				int version){
			super(context, name, factory, version);
		}
		/**
		 * Runs only when the database file does not yet exist; none of the tables reference
		 * another, so the creation order does not matter.
		 */
		public void onCreate(SQLiteDatabase db){
			db.execSQL(DATABASE_CREATE_TABLE_BOOKS);
			db.execSQL(DATABASE_CREATE_TABLE_CHAPTERS);
			db.execSQL(DATABASE_CREATE_TABLE_PAGES);
			db.execSQL(DATABASE_CREATE_TABLE_OVERLAYS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			Log.i(TAG, "Upgrading DB");
	        // Tables are dropped first because the CREATE statements have no IF NOT EXISTS and
	        // would fail on tables that are still there.
	        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BOOK);
	        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CHAPTER);
	        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_PAGES);
	        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_OVERLAY);
	        onCreate(db);
		}
	}

	public PageAdapter(Context ctx){
		this.mContext = ctx;
	}

	/**
	 * getWritableDatabase creates or upgrades the file on first use and throws SQLiteException if
	 * it cannot be opened; returning this allows new PageAdapter(ctx).open() in one expression.
	 */
	public PageAdapter open() {
		mDbHelper = new DatabaseHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
		mDB = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Throws NullPointerException if open was never called.
	 */
	public void close() { 
		mDbHelper.close();
	}


	//BOOK
	public long addBook( Ebooks tblBook ) {
		// Returns the rowid of the new row, or -1 if SQLite rejects the insert.
		ContentValues inititalValues = new ContentValues();
		inititalValues.put(KEY_BOOK_ID, tblBook.getBookID());
		inititalValues.put(KEY_BOOK_PRODUCT_ID, tblBook.getBookProductID());
		inititalValues.put(KEY_BOOK_PACKAGE_ID, tblBook.getBookPackageID());
		inititalValues.put(KEY_BOOKNAME, tblBook.getBookName());
		inititalValues.put(KEY_BOOKCONVERPATH, tblBook.getBookConverPath());
		inititalValues.put(KEY_BOOKCONTENTURL, tblBook.getBookContentURL());
		inititalValues.put(KEY_BOOKDETAILURL, tblBook.getBookDetailURL());
		inititalValues.put(KEY_BOOKPRICE, tblBook.getBookPrice());
		inititalValues.put(KEY_BOOKLUMPPACKAGE, tblBook.getBookLumpPackage());
		inititalValues.put(KEY_BOOKCHAPTERCOUNT, tblBook.getBookChapterCount());
		// Stored as true only when getIsDownload returns exactly 1; 0 or 2 are both stored as
		// false.
		inititalValues.put(KEY_BOOKDOWNLOADED, tblBook.getIsDownload() == 1);
		
		return mDB.insert(DATABASE_TABLE_BOOK, null , inititalValues );
	}
	
	/**
	 * The ID is concatenated as a number and SQLite compares it with the TEXT column as text, so
	 * rowId 7 matches a stored '7' but not '007'; returns true when at least one row was deleted.
	 */
	public boolean deleteBook(long rowId) {
		return mDB.delete(DATABASE_TABLE_BOOK,
				KEY_BOOK_ID + "=" + rowId, null) > 0;
	}

	public Cursor getAllBooks() {
		// Returns every book in no particular order, with columns at indexes 0 to 10 in the order
		// listed.
		return mDB.query(DATABASE_TABLE_BOOK, new String[] { KEY_BOOK_ID,
				KEY_BOOK_PRODUCT_ID, KEY_BOOK_PACKAGE_ID, KEY_BOOKNAME, KEY_BOOKCONVERPATH, KEY_BOOKCONTENTURL,
				KEY_BOOKDETAILURL, KEY_BOOKPRICE, KEY_BOOKLUMPPACKAGE, KEY_BOOKCHAPTERCOUNT, KEY_BOOKDOWNLOADED,
				 }, null, null, null, null, null);
	}


	public Cursor getLastBook() {
		// Selects the books whose bookID equals the largest bookID in tblPages; the IDs are text,
		// so MAX compares them as strings and '9' beats '10', and an empty tblPages gives an empty
		// cursor.
		String sql = "SELECT * FROM tblBooks WHERE bookID=(SELECT MAX(bookID) FROM tblPages);";
		return mDB.rawQuery(sql, null);
	}

	/**
	 * Rewrites every column except bookID and bookDetailURL on all rows whose bookID equals the
	 * object's; returns the number of rows changed, 0 when none match.
	 */
	public int updateBook(
			Ebooks tblBooks, 
			String[] whereName) {
		ContentValues inititalValues = new ContentValues();

		inititalValues.put(KEY_BOOK_PRODUCT_ID, tblBooks.getBookProductID());
		inititalValues.put(KEY_BOOK_PACKAGE_ID, tblBooks.getBookPackageID());
		inititalValues.put(KEY_BOOKNAME, tblBooks.getBookName());
		inititalValues.put(KEY_BOOKCONVERPATH, tblBooks.getBookConverPath());
		inititalValues.put(KEY_BOOKCONTENTURL, tblBooks.getBookContentURL());
		inititalValues.put(KEY_BOOKPRICE, tblBooks.getBookPrice());
		inititalValues.put(KEY_BOOKLUMPPACKAGE, tblBooks.getBookLumpPackage());
		inititalValues.put(KEY_BOOKCHAPTERCOUNT, tblBooks.getBookChapterCount());
		inititalValues.put(KEY_BOOKDOWNLOADED, tblBooks.getIsDownload());
		
		return mDB.update(DATABASE_TABLE_BOOK,
				inititalValues,
				KEY_BOOK_ID + "=?",
				new String[]{ tblBooks.getBookID() });
	}

	
	
	//CHAPTER
	public long addChapter( Chapters tblChapter ) {
		// Throws NullPointerException if getLastUpdateDate returns null; otherwise the date is
		// stored as its toString text, and -1 is returned when the chapterID already exists.
		ContentValues inititalValues = new ContentValues();
		inititalValues.put(KEY_BOOK_ID, tblChapter.getBookID());
		inititalValues.put(KEY_CHAPTERID, tblChapter.getChapterID());
		inititalValues.put(KEY_TITLECHAPTER, tblChapter.getTitleChapter());
		inititalValues.put(KEY_BASEPDFFILE, tblChapter.getBasePdfFile());
		inititalValues.put(KEY_STARTPAGENUMBER, tblChapter.getStartPageNumber());
		inititalValues.put(KEY_PAGECOUNT, tblChapter.getPageCount());
		inititalValues.put(KEY_LASTUPDATEDATE, tblChapter.getLastUpdateDate().toString());
		return mDB.insert(DATABASE_TABLE_CHAPTER, null , inititalValues );
	}
	public Cursor getAllChapters() {
		// Returns the chapters of all books together, unordered; a caller wanting one book must
		// filter by bookID itself.
		return mDB.query(DATABASE_TABLE_CHAPTER, new String[] { KEY_BOOK_ID,
				KEY_CHAPTERID, KEY_TITLECHAPTER, KEY_BASEPDFFILE, KEY_STARTPAGENUMBER,
				KEY_STARTPAGENUMBER, KEY_PAGECOUNT, KEY_LASTUPDATEDATE}, null, null, null, null, null);
	}

	
	
	//PAGE
	public long addPage( Pages tblPage ) {
		ContentValues inititalValues = new ContentValues();
		inititalValues.put(KEY_BOOK_ID, tblPage.getBookID());
		inititalValues.put(KEY_CHAPTERID, tblPage.getChapterID());
		inititalValues.put(KEY_PAGEID, tblPage.getPageID());
		inititalValues.put(KEY_TITLEPAGE, tblPage.getTitlePage());
		inititalValues.put(KEY_PDFPAGENUMBER, tblPage.getPdfPageNumber());
		inititalValues.put(KEY_DISPLAYPAGENUMBER, tblPage.getDisplayPageNumber());
		inititalValues.put(KEY_THUMBNAIL_2X, tblPage.getThumbnail_2x());
		inititalValues.put(KEY_THUMBNAIL, tblPage.getThumbnail());
		
		return mDB.insert(DATABASE_TABLE_PAGES, null , inititalValues );
	}
	public Cursor getAllPages() {
		// Projects eight of the page columns, leaving out commentPage, in the order listed.
		return mDB.query(DATABASE_TABLE_PAGES, new String[] { KEY_BOOK_ID,
				KEY_CHAPTERID, KEY_PAGEID, KEY_TITLEPAGE, KEY_PDFPAGENUMBER,
				KEY_DISPLAYPAGENUMBER, KEY_THUMBNAIL_2X, KEY_THUMBNAIL }, null, null, null, null, null);
	}
	
	/**
	 * Matches on pageID alone, so it removes that page number from every chapter of every book;
	 * returns true when any row was deleted.
	 */
	public boolean deletePage(long rowId) {
		return mDB.delete(DATABASE_TABLE_PAGES,
				KEY_PAGEID + "=" + rowId, null) > 0;
	}
	public Cursor getAllPages_1() {
		// A null projection returns every column, commentPage included, in table order.
		return mDB.query(DATABASE_TABLE_PAGES, null, null, null, null, null, null);
	}

	public Cursor getLastPage() {
		// Without AUTOINCREMENT SQLite gives each new row the largest rowid plus one, so this
		// returns the most recently inserted page still present; an empty table yields an empty
		// cursor.
		String sql = "SELECT * FROM tblPages WHERE rowid=(SELECT MAX(rowid) FROM tblPages);";
		return mDB.rawQuery(sql, null);
	}
	
	/**
	 * Exact match on titlePage with the name passed as a bound argument; titles are not unique, so
	 * the cursor can hold several pages.
	 */
	public Cursor  getOnePage(String name) {
		String sql = "SELECT * FROM tblPages WHERE " + KEY_TITLEPAGE + "=?;";
		return mDB.rawQuery(sql, new String[]{ name });
	}
	
	/**
	 * Finds the row by bookID, chapterID and pageID from the object and writes the same pageID
	 * back, so the key never moves; because that triple is the primary key the result is 0 or 1.
	 */
	public int updatePage(
			Pages tblPages, 
			String[] whereName) {
		ContentValues inititalValues = new ContentValues();

		inititalValues.put(KEY_PAGEID, tblPages.getPageID());
		inititalValues.put(KEY_TITLEPAGE, tblPages.getTitlePage());
		inititalValues.put(KEY_PDFPAGENUMBER, tblPages.getPdfPageNumber());
		inititalValues.put(KEY_DISPLAYPAGENUMBER, tblPages.getDisplayPageNumber());
		inititalValues.put(KEY_THUMBNAIL_2X, tblPages.getThumbnail_2x());
		inititalValues.put(KEY_THUMBNAIL, tblPages.getThumbnail());
		
		return mDB.update(DATABASE_TABLE_PAGES,
				inititalValues,
				KEY_BOOK_ID + "=? AND " + KEY_CHAPTERID + "=? AND " + KEY_PAGEID + "=?",
				new String[]{ tblPages.getBookID(), tblPages.getChapterID(), String.valueOf(tblPages.getPageID()) });
	}
}
