/*
 * Defines the local SQLite schema for the viewer: table and column name constants that other code
 * uses to build queries and ContentValues, the CREATE TABLE statements assembled from those
 * constants, and the SQLiteOpenHelper hooks that run them. Android calls onCreate when the
 * database file does not yet exist, and calls onUpgrade when the file's stored version is lower
 * than DB_VERSION. Most tables carry a book_id text column that links their rows to tbl_books by
 * matching value. The purchased contents table is reachable by both paths: new installs build it
 * in onCreate, and files at version 1 gain it in onUpgrade.
 */
package jp.co.garvarex.xpviewer.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XPViewerDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper opens or creates the database file under this name in the app's private
	 * databases directory. Renaming it makes the app start on a new, empty database and leaves the
	 * old file untouched.
	 */
	private static final String DATABASE_NAME = "xpviewer_db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file, and if the stored
	 * one is lower it calls onUpgrade with both values. Any schema change needs this number
	 * raised, the new definition in onCreate, and a matching step in onUpgrade.
	 */
	private static final int DB_VERSION = 2;
	
	// table books		
	public static final String KEY_BOOK_ID 					="book_id";
	public static final String KEY_BOOK_PRODUCT_ID 			="book_product_id";
	public static final String KEY_BOOK_PACKAGE_ID 			="book_package_id";	
	public static final String KEY_BOOKNAME 				="book_name";
	public static final String KEY_BOOKCONVERPATH 			="book_conver_path";
	public static final String KEY_BOOKCONTENTURL 			="book_content_url";
	public static final String KEY_BOOKDETAILURL 			="book_detail_url";
	public static final String KEY_BOOKPRICE 				="book_price";
	public static final String KEY_BOOKLUMPPACKAGE 			="book_lump_package";
	/**
	 * The is_* flag columns are plain ints with default 0, because SQLite has no boolean storage
	 * class. An insert that omits one of them reads back as 0.
	 */
	public static final String KEY_IS_FAVORITE_BOOK			="is_favorite_book";
	public static final String KEY_BOOKPURCHASED 			="is_purchased";
	public static final String KEY_BOOKDELETED 			="is_deleted";
	public static final String KEY_BOOKUPDATED 			="is_updated";
	public static final String KEY_BOOKCHAPTERCOUNT 		="book_chapter_count";	
	public static final String KEY_BOOKDOWNLOADED 			="is_download";
	
	// table chapter
	public static final String KEY_CHAPTERID 				="chapter_id";
	public static final String PRIMARY_KEY_CHAPTER_ID		="primary_key_chapter_id";
	public static final String KEY_TITLECHAPTER 			="title_chapter";
	public static final String KEY_VERSIONCHAPTER 			="chapter_version";
	public static final String KEY_STARTPAGENUMBER 			="start_page_number";
	public static final String KEY_PAGECOUNT 				="page_count";
	public static final String KEY_LASTUPDATEDATE 			="last_update_date";

    /**
     * chapter_info_id is the autoincrement key of tbl_chapter_infos, and chapter_info_chapter_id
     * holds the chapter's own identifier as text.
     */
    public static final String KEY_CHAPTER_INFO_ID 					="chapter_info_id";
    public static final String KEY_CHAPTER_INFO_ID_NUMBER 			="chapter_info_number_id";
    public static final String KEY_CHAPTER_INFO_PRODUCT_ID 			="chapter_info_product_id";
    public static final String KEY_CHAPTER_INFO_CHAPTER_ID 			="chapter_info_chapter_id";
    public static final String KEY_CHAPTER_INFO_NAME 				="chapter_info_name";
    public static final String KEY_CHAPTER_INFO_FILE_SIZE 			="chapter_info_file_size";
    public static final String KEY_CHAPTER_INFO_PRICE 				="chapter_info_price";
    public static final String KEY_CHAPTER_INFO_DOWNLOADED 			="chapter_info_is_downloaded";
    public static final String KEY_CHAPTER_INFO_PURCHASED 			="chapter_info_is_purchased";

	// table pages
	public static final String KEY_PAGEID					="page_id";
	public static final String KEY_TITLEPAGE				="title_page";
	public static final String KEY_PDFPAGENUMBER			="pdf_page_number";
	public static final String KEY_DISPLAYPAGENUMBER		="display_page_number";
	public static final String KEY_COMMENTPAGE				="comment_page";
	public static final String KEY_THUMBNAIL_2X 			= "thumbnail_2x";
	public static final String KEY_THUMBNAIL 				= "thumbnail";
    public static final String KEY_PAGE_TEXT				= "text_page";
	
	// table overlay Item
	public static final String PRIMARY_KEY_OVERLAYITEM_ID	= "primary_key_overlayitem";
	public static final String KEY_OVERLAYITEMID			= "overlay_item_id";
	public static final String KEY_OVERLAYITEMTYPE			= "overlay_item_type";
	public static final String KEY_NORMALIMAGEFILE			= "normal_image_file";
	public static final String KEY_TAPIMAGEFILE				= "tap_image_file";
	public static final String KEY_FITTOIMAGE				= "fit_to_image";
	public static final String KEY_AUTOPLAYSLIDE			= "auto_play_slide";
	public static final String KEY_AUTOFEEDSECONDSINSLIDESHOW		= "auto_feed_seconds_in_slide_show";
	public static final String KEY_FULLSCREENINSLIDESHOW	= "full_screen_in_slide_show";
	public static final String KEY_PLAYSOUNDFILEINFULLSCREEN	= "play_sound_file_in_full_screen";
	public static final String KEY_SHOWNAVBARINFULLSCREEN	= "show_nav_bar_in_full_screen";
	public static final String KEY_SHOWZOOMINFULLSCREEN	= "show_zoom_in_full_screen";
	public static final String KEY_SHOWIMAGEGALLERY		= "show_image_gallery";

	// table contents
	public static final String KEY_CONTENT_CHAPTER_ID			="content_chapterid";
	public static final String KEY_CONTENT_CHAPTER_TITLE		= "content_chaptertitle";
	public static final String KEY_CONTENT_CHAPTER_VERSION		= "content_chapterversion";
	public static final String KEY_CONTENT_START_PAGE_NUMBER	= "content_startpage";
	public static final String KEY_CONTENT_LAST_UPDATE			= "content_lastupdate";
    /**
     * base_pdf_file sits in this block of constants, but here only tbl_chapters declares it.
     */
    public static final String KEY_BASEPDFFILE                  = "base_pdf_file";

	// table bookmark
	public static final String KEY_BOOKMARK_ID					="bookmark_id";
	public static final String KEY_BOOKMARK_PAGE_INDEX			="bookmark_index";
	
	// table purchased contents
	public static final String KEY_CONTENTS_ID                  = "contents_id";
	public static final String KEY_ORDER_NUMBER					= "order_number";
	
	// Table names
	public static final String DATABASE_TABLE_BOOK 			= "tbl_books";
	public static final String DATABASE_TABLE_CHAPTER 		= "tbl_chapters";
	public static final String DATABASE_TABLE_CHAPTER_INFOS 		= "tbl_chapter_infos";
	public static final String DATABASE_TABLE_PAGES 		= "tbl_pages";
	public static final String DATABASE_TABLE_OVERLAY 		= "tbl_overlays";
	public static final String CONTENT_TABLE 				= "tblcontent";
	public static final String DATABASE_TABLE_BOOKMARK 		= "tbl_bookmark";
	public static final String DATABASE_TABLE_PURCHASED_CONTENTS  = "tbl_purchased_contents";
	/**
	 * tblcontent has no declared primary key, so SQLite identifies rows by an implicit rowid and
	 * accepts identical duplicate rows. INT gives the version and start page columns integer
	 * affinity.
	 */
	private final String DATABASE_CREATE_TBL_CONTENT 		= "CREATE TABLE " + CONTENT_TABLE + " ( " 
								+ KEY_CONTENT_CHAPTER_ID + " TEXT, "
								+ KEY_BOOK_ID + " TEXT, "
								+ KEY_CONTENT_CHAPTER_TITLE + " TEXT, "	
								+ KEY_CONTENT_CHAPTER_VERSION + " INT, "								
								+ KEY_CONTENT_START_PAGE_NUMBER + " INT, "								
								+ KEY_CONTENT_LAST_UPDATE + " TEXT"
								+ ");";	
    /**
     * onCreate and onUpgrade share this one statement, so upgraded and new databases get the same
     * two-column table.
     */
    private final String DATABASE_CREATE_TBL_PURCHASED_CONTENTS   = "CREATE TABLE " + DATABASE_TABLE_PURCHASED_CONTENTS + " ( "
                                + KEY_CONTENTS_ID + " TEXT, "
                                + KEY_ORDER_NUMBER + " INT"
                                + ");";
	/**
	 * book_id is TEXT NOT NULL PRIMARY KEY. A plain insert that repeats an existing id fails with
	 * a constraint error unless the caller picks a conflict algorithm such as replace. Price and
	 * chapter count are kept as TEXT, so any arithmetic on them needs parsing.
	 */
	private static final String DATABASE_CREATE_TABLE_BOOKS =	"CREATE TABLE " + DATABASE_TABLE_BOOK +
																" (" + KEY_BOOK_ID + " TEXT NOT NULL PRIMARY KEY, " 
																+ KEY_BOOK_PRODUCT_ID + " TEXT, " 
																+ KEY_BOOK_PACKAGE_ID + " TEXT, " 
																+ KEY_BOOKNAME + " TEXT, " 
																+ KEY_BOOKCONVERPATH + " TEXT, "  
																+ KEY_BOOKCONTENTURL + " TEXT, " 
																+ KEY_BOOKDETAILURL + " TEXT, " 
																+ KEY_BOOKPRICE + " TEXT, "  
																+ KEY_BOOKLUMPPACKAGE + " TEXT, "  
																+ KEY_IS_FAVORITE_BOOK + " int default 0, "
																+ KEY_BOOKPURCHASED + " int default 0, "
																+ KEY_BOOKDELETED + " int default 0, "
																+ KEY_BOOKUPDATED + " int default 0, "
																+ KEY_BOOKCHAPTERCOUNT + " TEXT, " 
																+ KEY_BOOKDOWNLOADED + " int default 0"
																+ ");";	
	/**
	 * AUTOINCREMENT makes SQLite record the highest id in sqlite_sequence and never reuse ids,
	 * even after the newest rows are deleted.
	 */
	private static final String DATABASE_CREATE_TABLE_CHAPTERS = 	"CREATE TABLE " + DATABASE_TABLE_CHAPTER + 
																	" (" + PRIMARY_KEY_CHAPTER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
																			KEY_BOOK_ID +" TEXT, "
																			+ KEY_CHAPTERID + " TEXT, "
																			+ KEY_TITLECHAPTER + " TEXT, " 
																			+ KEY_BASEPDFFILE + " TEXT, "
																			+ KEY_VERSIONCHAPTER + " int, "
																			+ KEY_STARTPAGENUMBER + " int, "
																			+ KEY_PAGECOUNT + " int, "
																			+ KEY_LASTUPDATEDATE + " TEXT"
																			+ ");";	

	private static final String DATABASE_CREATE_TABLE_CHAPTER_INFOS = 	"CREATE TABLE " + DATABASE_TABLE_CHAPTER_INFOS +
                                                                    	" (" + KEY_CHAPTER_INFO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                                                    			KEY_BOOK_ID +" TEXT, "
                                                                    			+ KEY_CHAPTER_INFO_ID_NUMBER + " TEXT, "
                                                                    			+ KEY_CHAPTER_INFO_PRODUCT_ID + " TEXT, "
                                                                    			+ KEY_CHAPTER_INFO_CHAPTER_ID + " TEXT, "
                                                                    			+ KEY_CHAPTER_INFO_NAME + " TEXT, "
                                                                    			+ KEY_CHAPTER_INFO_FILE_SIZE + " TEXT, "
                                                                    			+ KEY_CHAPTER_INFO_PRICE + " TEXT, "
                                                                    			+ KEY_CHAPTER_INFO_DOWNLOADED + " int default 0, "
                                                                    			+ KEY_CHAPTER_INFO_PURCHASED + " int default 0"
                                                                    			+ ");";

	/**
	 * Each page row has its own autoincrement key, and book_id and chapter_id only tag which book
	 * and chapter it belongs to.
	 */
	private static final String DATABASE_CREATE_TABLE_PAGES = "CREATE TABLE " +	DATABASE_TABLE_PAGES +
																 " (" + KEY_BOOK_ID +" TEXT, " +
																		KEY_CHAPTERID + " TEXT , " +
																		KEY_PAGEID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
																		KEY_TITLEPAGE + " TEXT, " +
																		KEY_PDFPAGENUMBER + " INT, " +	
																		KEY_DISPLAYPAGENUMBER + " INT, " +
																		KEY_COMMENTPAGE + " TEXT, " +
																		KEY_THUMBNAIL_2X + " TEXT, "  
																		+ KEY_THUMBNAIL + " TEXT, "
                                                                        + KEY_PAGE_TEXT + " TEXT"
																		+ ");";	

	/**
	 * BOOL is not a SQLite type name, so under SQLite's affinity rules these columns get NUMERIC
	 * affinity. Booleans put through ContentValues are stored as 1 and 0.
	 */
	private static final String DATABASE_CREATE_TABLE_OVERLAYS = "CREATE TABLE " + DATABASE_TABLE_OVERLAY + 
																	"(" + KEY_BOOK_ID +" TEXT, " +
																			KEY_CHAPTERID + " TEXT, " +
																			KEY_PAGEID + " TEXT, " +
																			PRIMARY_KEY_OVERLAYITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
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
                                                                            KEY_SHOWIMAGEGALLERY + " BOOL" +
																			");";

	/**
	 * Each bookmark is one book_id paired with an int page index, under an autoincrement key.
	 * Nothing stops two rows marking the same page.
	 */
	private static final String DATABASE_CREATE_TABLE_BOOKMARK = "CREATE TABLE " + DATABASE_TABLE_BOOKMARK + " (" +
			KEY_BOOKMARK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			KEY_BOOK_ID + " TEXT, " +
			KEY_BOOKMARK_PAGE_INDEX + " int" +");";
	
	/**
	 * A null CursorFactory selects the default cursors. The file is not opened or created here but
	 * on the first getReadableDatabase or getWritableDatabase call.
	 */
	public XPViewerDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction. If any statement throws, every table
	 * created so far is rolled back and no version is recorded, so the next open tries again. No
	 * foreign keys are declared, so the order of statements does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(DATABASE_CREATE_TABLE_BOOKS);		
		db.execSQL(DATABASE_CREATE_TABLE_CHAPTERS);				
		db.execSQL(DATABASE_CREATE_TABLE_CHAPTER_INFOS);
		db.execSQL(DATABASE_CREATE_TABLE_PAGES);			
		db.execSQL(DATABASE_CREATE_TABLE_OVERLAYS);		
		db.execSQL(DATABASE_CREATE_TBL_CONTENT);
        db.execSQL(DATABASE_CREATE_TABLE_BOOKMARK);
		db.execSQL(DATABASE_CREATE_TBL_PURCHASED_CONTENTS);
	}

	/**
	 * SQLiteOpenHelper runs this in a transaction before it records newVersion. For example, a
	 * file at version 1 opened with DB_VERSION 2 arrives with oldVersion 1 and newVersion 2,
	 * creates the table, and is then marked as version 2.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 had no purchased contents table
		if(oldVersion == 1) {
			db.execSQL(DATABASE_CREATE_TBL_PURCHASED_CONTENTS);
		}
	}

}
