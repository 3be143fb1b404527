/*
 * Stores and reads e-book data in the app's SQLite database: books, chapters, per-chapter purchase
 * and download info, pages with their text, overlay items, bookmarks and an ordered list of
 * purchased contents. One shared instance holds a single XPViewerDatabaseHelper. Most public
 * methods call open() to put the writable database into mDatabase, run one query, insert, update
 * or delete, and then call close() on the helper, often from a finally block. Rows are mapped by
 * column name into model objects such as Ebooks, Chapters, Pages and ChapterEntity. Boolean flags
 * are written as 1 or 0 and read back as true when the stored integer is greater than zero.
 * Methods that catch exceptions return their default value: the list built so far, null, false or
 * -1.
 */
package jp.co.garvarex.xpviewer.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.co.garvarex.xpviewer.ContentsComparator;
import jp.co.garvarex.xpviewer.debug.ALog;
import jp.co.garvarex.xpviewer.download.BooksEntity;
import jp.co.garvarex.xpviewer.model.Chapters;
import jp.co.garvarex.xpviewer.model.ContentModel;
import jp.co.garvarex.xpviewer.model.Ebooks;
import jp.co.garvarex.xpviewer.model.OverlayItems;
import jp.co.garvarex.xpviewer.model.Pages;

/**
 * Process-wide singleton reached only through getInstance, because the constructor is private.
 */
public class DatabaseTransactions {
	public static final String TAG = DatabaseTransactions.class.getSimpleName();

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static DatabaseTransactions mInstance;

	/**
	 * Each open() call replaces this handle, and the statements that follow use it. It holds
	 * nothing until the first open().
	 */
	private SQLiteDatabase mDatabase;
	/**
	 * Built once in the constructor. close() closes this helper, so the next open() asks it again
	 * for a writable database.
	 */
	private XPViewerDatabaseHelper mDbHelper;
	ArrayList<String> listbook_id = new ArrayList<String>();

	/**
	 * Builds the helper from the Context passed to the first getInstance call.
	 */
	private DatabaseTransactions(Context pContext) {
		if (mDbHelper == null) {
			mDbHelper = new XPViewerDatabaseHelper(pContext);
		}
	}

	/**
	 * Creates the instance on first use and returns it. The Context from that first call is the
	 * one the helper keeps, and Contexts passed to later calls are not used.
	 */
	public static DatabaseTransactions getInstance(Context pContext) {
		if (mInstance == null) {
			mInstance = new DatabaseTransactions(pContext);
		}
		return mInstance;
	}

	/**
	 * Puts the helper's writable database into mDatabase. Every method below that touches
	 * mDatabase runs after a call to this, in its own body or earlier.
	 */
	private void open() throws SQLException {
		mDatabase = mDbHelper.getWritableDatabase();
	}

	/**
	 * Closes the helper and the handle that open() fetched. Methods call this after each
	 * operation, so each one works on a freshly opened database.
	 */
	private void close() throws SQLException {
		mDbHelper.close();
	}
	
	/**
	 * Deletes every row tied to the book: overlays, pages, chapters and chapter infos first, and
	 * the tbl_books row last. Each helper opens, closes and catches its own exceptions, so the
	 * five deletes run as separate operations and not as one transaction. A failure in one step
	 * does not stop the steps after it.
	 */
	public void deleteAllEbookInfos(String bookId) {
		deleteAllOverlayItems(bookId);
		deleteAllPages(bookId);
		deleteAllChapters(bookId);
		deleteAllChapterInfos(bookId);
		deleteBook(bookId);
	}
	
	/**
	 * Returns the bookmark_index of every tbl_bookmark row whose book_id matches, in the order the
	 * query yields them. The list is empty when there is no match or when an exception is caught.
	 */
	public List<Integer> getAllBookmarks(String bookId) {
		ALog.d("Get all bookmark", "Get bookmarks with bookId = " + bookId);
		ArrayList<Integer> bookmarkList = new ArrayList<Integer>();
		try {
			open();
			String selection = "book_id=?";
			String[] args = { bookId };
			Cursor cursorEbook = mDatabase.query("tbl_bookmark",
					null, selection, args, null, null, null, null);

			if (cursorEbook == null) {
				return bookmarkList;
			} else {
				// On an empty cursor isAfterLast() is true straight away, so the loop does not run
				// and the empty list is returned.
				cursorEbook.moveToFirst();
				// The column index is looked up once and reused for every row. getColumnIndex
				// returns -1 when the column does not exist, and getInt then throws, which the
				// catch turns into the list built so far.
				int idxPage = cursorEbook.getColumnIndex("bookmark_index");
				ALog.d("Get all bookmark", "idxPage = " + idxPage);
				
				while (!cursorEbook.isAfterLast()) {
					Integer index = cursorEbook.getInt(idxPage);
					bookmarkList.add(index);
					cursorEbook.moveToNext();
				}
			}
			return bookmarkList;
		} catch (Exception e) {
			e.printStackTrace();
			return bookmarkList;
		} finally {
			close();
		}
	}
	
	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails. The id
	 * also stays -1 when open() throws and the catch swallows the exception.
	 */
	public long insertBookmark(String bookId, int bookmark) {
		long id = -1;
		try {
			open();
			ContentValues inititalValues = new ContentValues();
			inititalValues.put("book_id", bookId);
			inititalValues.put("bookmark_index", bookmark);

			id = mDatabase.insert("tbl_bookmark", null, inititalValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return id;
	}
	
	/**
	 * Adds one row per list entry, and each new insert overwrites id. For example, [3, 7] adds two
	 * rows and returns the id of the row for 7. An empty list returns -1. Rows inserted before an
	 * exception are kept.
	 */
	public long insertBookmark(String bookId, List<Integer> bookmarkList) {
		long id = -1;
		try {
			open();
			
			for (Integer bookmark : bookmarkList) {
				ContentValues inititalValues = new ContentValues();
				inititalValues.put("book_id", bookId);
				inititalValues.put("bookmark_index", bookmark);

				id = mDatabase.insert("tbl_bookmark", null, inititalValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return id;
	}
	
	/**
	 * Matches both book_id and bookmark_index, passing the index as its decimal string. Any
	 * duplicate rows with the same index are all removed. Returns true only when at least one row
	 * was deleted.
	 */
	public boolean deleteBookmark(String bookId, Integer bookmark) {
		try {
			boolean isDeleted = false;
			open();
			int numberAffectedRows = mDatabase.delete(
					"tbl_bookmark", "book_id=? AND bookmark_index = ?",
					new String[] { bookId, String.valueOf(bookmark) });
			if (numberAffectedRows > 0) {
				isDeleted = true;
			} else {
				isDeleted = false;
			}
			return isDeleted;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close();
		}
	}
	
	/**
	 * Maps every tbl_books row, with no filter, into an Ebooks object. Column indexes are found
	 * once before the loop and reused for every row.
	 */
	public List<Ebooks> getAllBooks() {
		List<Ebooks> arrListEbook = new ArrayList<Ebooks>();
		try {
			open();
			Cursor cursorEbook = mDatabase.query("tbl_books",
					null, null, null, null, null, null);

			if (cursorEbook == null) {
				return arrListEbook;
			} else {
				cursorEbook.moveToFirst();
				int idxBookID = cursorEbook
						.getColumnIndex("book_id");
				int idxBookProductID = cursorEbook
						.getColumnIndex("book_product_id");
				int idxBookPackageID = cursorEbook
						.getColumnIndex("book_package_id");
				int idxBookConverPath = cursorEbook
						.getColumnIndex("book_conver_path");
				int idxBookName = cursorEbook
						.getColumnIndex("book_name");
				int idxBookContentURL = cursorEbook
						.getColumnIndex("book_content_url");
				int idxBookDetailURL = cursorEbook
						.getColumnIndex("book_detail_url");
				int idxBookPrice = cursorEbook
						.getColumnIndex("book_price");
				int idxBookLumpPackage = cursorEbook
						.getColumnIndex("book_lump_package");
				int idxBookChapterCount = cursorEbook
						.getColumnIndex("book_chapter_count");
				int idxBookIsDowload = cursorEbook
						.getColumnIndex("is_download");
				int idxIsFavoriteBook = cursorEbook
						.getColumnIndex("is_favorite_book");
				int idxBookIsPurchased = cursorEbook
						.getColumnIndex("is_purchased");
				int idxBookIsDeleted = cursorEbook
						.getColumnIndex("is_deleted");
				int idxBookIsUpdated = cursorEbook
						.getColumnIndex("is_updated");

				// Walks the cursor from its first row until it passes the last one. An empty table
				// skips the loop and returns an empty list.
				while (!cursorEbook.isAfterLast()) {
					Ebooks ebook = new Ebooks();
					ebook.setBookID(cursorEbook.getString(idxBookID));
					ebook.setBookProductID(cursorEbook
							.getString(idxBookProductID));
					ebook.setBookPackageID(cursorEbook
							.getString(idxBookPackageID));
					ebook.setBookConverPath(cursorEbook
							.getString(idxBookConverPath));
					ebook.setBookName(cursorEbook.getString(idxBookName));
					ebook.setBookContentURL(cursorEbook
							.getString(idxBookContentURL));
					ebook.setBookDetailURL(cursorEbook
							.getString(idxBookDetailURL));
					ebook.setBookPrice(cursorEbook.getString(idxBookPrice));
					ebook.setBookLumpPackage(cursorEbook
							.getString(idxBookLumpPackage));
					ebook.setBookChapterCount(cursorEbook
							.getString(idxBookChapterCount));
					// is_download is passed on as the raw integer. The four flags below become
					// booleans, true for any stored value above zero.
					ebook.setIsDownload(cursorEbook.getInt(idxBookIsDowload));
                    ebook.setIsFavoriteBook(cursorEbook.getInt(idxIsFavoriteBook) > 0 ? true : false);
					ebook.setPurchased(cursorEbook.getInt(idxBookIsPurchased) > 0 ? true : false);
					ebook.setDeleted(cursorEbook.getInt(idxBookIsDeleted) > 0 ? true: false);
					ebook.setUpdated(cursorEbook.getInt(idxBookIsUpdated) > 0 ? true: false);

					arrListEbook.add(ebook);
					cursorEbook.moveToNext();
				}
			}
			return arrListEbook;
		} catch (Exception e) {
			e.printStackTrace();
			return arrListEbook;
		} finally {
			close();
		}
	}

	/**
	 * Writes one tbl_books row from the object and returns the insert's row id, or -1 when the
	 * insert fails. Nothing is caught here, so an exception from open() or the insert goes to the
	 * caller.
	 */
	public long insertEbook(Ebooks ebook) {
		open();
		ContentValues inititalValues = new ContentValues();
		inititalValues.put("book_id", ebook.getBookID());
		inititalValues.put("book_product_id",
				ebook.getBookProductID());
		inititalValues.put("book_package_id",
				ebook.getBookPackageID());
		inititalValues.put("book_name", ebook.getBookName());
		inititalValues.put("book_conver_path",
				ebook.getBookConverPath());
		inititalValues.put("book_content_url",
				ebook.getBookContentURL());
		inititalValues.put("book_detail_url",
				ebook.getBookDetailURL());
		inititalValues.put("book_price", ebook.getBookPrice());
		inititalValues.put("book_lump_package",
				ebook.getBookLumpPackage());
		inititalValues.put("book_chapter_count",
				ebook.getBookChapterCount());
		inititalValues
				.put("is_download", ebook.getIsDownload());
        // Booleans are stored as 1 or 0, the same encoding that getAllBooks and getEbook read back
        // with "> 0".
        inititalValues.put("is_favorite_book", (ebook.isFavoriteBook() ? 1 : 0));
        inititalValues.put("is_purchased", (ebook.isPurchased() ? 1 : 0));
		inititalValues.put("is_deleted", (ebook.isDeleted() ? 1 : 0));
		inititalValues.put("is_updated", (ebook.isUpdated() ? 1 : 0));

		inititalValues.get("book_id").toString();

		long id = mDatabase.insert("tbl_books", null,
				inititalValues);
		ALog.d("Insert Ebooks to database", "id = " + id);
		close();
		return id;
	}
	
	/**
	 * Sets is_download on the book's row. Returns the number of rows changed, which is 0 when no
	 * book has the id, or -1 when an exception is caught.
	 */
	public int updateDownloadedEbook(String bookId, boolean downloaded) {
		int index = -1;
		try {
			open();
			ContentValues values = new ContentValues();
			if (downloaded) {
				values.put("is_download", 1); // 1 for true
			} else {
				values.put("is_download", 0); // 0 for false
			}

			String selection = "book_id = ?";

			String[] selectionArgs = { bookId };
			index = mDatabase.update("tbl_books", values,
					selection, selectionArgs);
			ALog.d("Update downloaded", "book Id = " + bookId + "boolen = " + downloaded + ", index = " + index);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			close();
		}
		return index;
	}
	
	/**
	 * Sets is_purchased on the book's row. getPurchasedContensA selects rows by this flag being 1.
	 * Returns the rows changed, or -1 on a caught exception.
	 */
	public int updatePurchasedEbook(String bookId, boolean purchased) {
		int index = -1;
		try {
			open();
			ContentValues values = new ContentValues();
			if (purchased) {
				values.put("is_purchased", 1); // 1 for true
			} else {
				values.put("is_purchased", 0); // 0 for false
			}

			String selection = "book_id = ?";

			String[] selectionArgs = { bookId };
			index = mDatabase.update("tbl_books", values,
					selection, selectionArgs);
			ALog.d("Update purchased", "book Id = " + bookId + "boolen = " + purchased + ", index = " + index);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			close();
		}
		return index;
	}
	
	/**
	 * Marks the book as deleted by setting is_deleted. The row stays in the table, unlike
	 * deleteBook, which removes it. Returns the rows changed, or -1 on a caught exception.
	 */
	public int updateDeletedEbook(String bookId, boolean deleted) {
		int index = -1;
		try {
			open();
			ContentValues values = new ContentValues();
			if (deleted) {
				values.put("is_deleted", 1); // 1 for true
			} else {
				values.put("is_deleted", 0); // 0 for false
			}

			String selection = "book_id = ?";

			String[] selectionArgs = { bookId };
			index = mDatabase.update("tbl_books", values,
					selection, selectionArgs);
			ALog.d("Update deleted", "book Id = " + bookId + "boolen = " + deleted + ", index = " + index);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			close();
		}
		return index;
	}
	
	/**
	 * Sets is_updated on the book's row. Returns the rows changed, or -1 on a caught exception.
	 */
	public int updateUpdatedEbook(String bookId, boolean updated) {
		int index = -1;
		try {
			open();
			ContentValues values = new ContentValues();
			if (updated) {
				values.put("is_updated", 1); // 1 for true
			} else {
				values.put("is_updated", 0); // 0 for false
			}

			String selection = "book_id = ?";

			String[] selectionArgs = { bookId };
			index = mDatabase.update("tbl_books", values,
					selection, selectionArgs);
			ALog.d("Update updated", "book Id = " + bookId + "boolen = " + updated + ", index = " + index);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			close();
		}
		return index;
	}
	
	/**
	 * Sets is_favorite_book on the book's row. getAllBooks and getEbook read it back as true for
	 * any value above zero. Returns the rows changed, or -1 on a caught exception.
	 */
	public int updateFavoriteEbook(String bookId, boolean isFavorite) {
		int index = -1;
		try {
			open();
			ContentValues values = new ContentValues();
			if (isFavorite) {
				values.put("is_favorite_book", 1); // 1 for true
			} else {
				values.put("is_favorite_book", 0); // 0 for false
			}

			String selection = "book_id = ?";

			String[] selectionArgs = { bookId };
			index = mDatabase.update("tbl_books", values,
					selection, selectionArgs);
			ALog.d("Update downloaded", "book Id = " + bookId + "boolen = " + isFavorite + ", index = " + index);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			close();
		}
		return index;
	}
	
	/**
	 * Returns the first tbl_books row whose book_id matches, mapped into an Ebooks object. If
	 * several rows share the id, only the first is read. Returns null when no row matches or an
	 * exception is caught.
	 */
	public Ebooks getEbook(String bookId) {
		try {
			open();
			Ebooks ebook = null;
			String selection = "book_id=?";
			String[] args = { bookId };
			Cursor cursorEbook = mDatabase.query("tbl_books",
					null, selection, args, null, null, null, null);

			if (cursorEbook == null) {
				return null;
			} else {
				// With no match the method returns null before moving the cursor or reading any
				// column.
				if (cursorEbook.getCount() == 0) {
					close();
					cursorEbook.close();
					return null;
				}
				
				cursorEbook.moveToFirst();

				int idxBookID = cursorEbook
						.getColumnIndex("book_id");
				int idxBookProductID = cursorEbook
						.getColumnIndex("book_product_id");
				int idxBookPackageID = cursorEbook
						.getColumnIndex("book_package_id");
				int idxBookConverPath = cursorEbook
						.getColumnIndex("book_conver_path");
				int idxBookName = cursorEbook
						.getColumnIndex("book_name");
				int idxBookContentURL = cursorEbook
						.getColumnIndex("book_content_url");
				int idxBookDetailURL = cursorEbook
						.getColumnIndex("book_detail_url");
				int idxBookPrice = cursorEbook
						.getColumnIndex("book_price");
				int idxBookLumpPackage = cursorEbook
						.getColumnIndex("book_lump_package");
				int idxBookChapterCount = cursorEbook
						.getColumnIndex("book_chapter_count");
				int idxBookIsDowload = cursorEbook
						.getColumnIndex("is_download");
				int idxIsFavoriteBook = cursorEbook
						.getColumnIndex("is_favorite_book");
				int idxBookIsPurchased = cursorEbook
						.getColumnIndex("is_purchased");
				int idxBookIsDeleted = cursorEbook
						.getColumnIndex("is_deleted");
				int idxBookIsUpdated = cursorEbook
						.getColumnIndex("is_updated");

				ebook = new Ebooks();
				ebook.setBookID(cursorEbook.getString(idxBookID));
				ebook.setBookProductID(cursorEbook.getString(idxBookProductID));
				ebook.setBookPackageID(cursorEbook.getString(idxBookPackageID));
				ebook.setBookConverPath(cursorEbook
						.getString(idxBookConverPath));
				ebook.setBookName(cursorEbook.getString(idxBookName));
				ebook.setBookContentURL(cursorEbook
						.getString(idxBookContentURL));
				ebook.setBookDetailURL(cursorEbook.getString(idxBookDetailURL));
				ebook.setBookPrice(cursorEbook.getString(idxBookPrice));
				ebook.setBookLumpPackage(cursorEbook
						.getString(idxBookLumpPackage));
				ebook.setBookChapterCount(cursorEbook
						.getString(idxBookChapterCount));
				ebook.setIsDownload(cursorEbook.getInt(idxBookIsDowload));
                ebook.setIsFavoriteBook(cursorEbook.getInt(idxIsFavoriteBook) > 0 ? true : false);
				ebook.setPurchased(cursorEbook.getInt(idxBookIsPurchased) > 0 ? true : false);
				ebook.setDeleted(cursorEbook.getInt(idxBookIsDeleted) > 0 ? true : false);
				ebook.setUpdated(cursorEbook.getInt(idxBookIsUpdated) > 0 ? true : false);
			}
			return ebook;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close();
		}
	}
	
	/**
	 * Removes the tbl_books row or rows with the id and returns true when at least one was
	 * deleted. On a caught exception id stays -1, so the result is false.
	 */
	public boolean deleteBook(String bookId) {
		int id = -1;
		try {
			open();
			String where = "book_id=?";
			id = mDatabase.delete("tbl_books", where, new String[] { bookId });
			ALog.d("Delete ebook", "bookId = " + bookId + ", result = " + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return id > 0;
	}

	/**
	 * Selects the tbl_books row whose book_id equals the largest book_id found in tbl_pages. The
	 * database is left open, and the returned cursor belongs to the caller, who reads it and
	 * closes it.
	 */
	public Cursor getLastBook() {
		open();
		String sql = "SELECT * FROM tbl_books WHERE book_id=(SELECT MAX(book_id) FROM tbl_pages);";
		Cursor cursor = mDatabase.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * Rewrites the stored columns of the book whose id matches ebook.getBookID(), apart from
	 * book_id, which selects the row, and book_detail_url. Returns the number of rows changed.
	 */
	public int updateBook(Ebooks ebook, String[] whereName) {
		ContentValues inititalValues = new ContentValues();
		inititalValues.put("book_product_id",
				ebook.getBookProductID());
		inititalValues.put("book_package_id",
				ebook.getBookPackageID());
		inititalValues.put("book_name", ebook.getBookName());
		inititalValues.put("book_conver_path",
				ebook.getBookConverPath());
		inititalValues.put("book_content_url",
				ebook.getBookContentURL());
		inititalValues.put("book_price", ebook.getBookPrice());
		inititalValues.put("book_lump_package",
				ebook.getBookLumpPackage());
		inititalValues.put("book_chapter_count",
				ebook.getBookChapterCount());
		inititalValues
				.put("is_download", ebook.getIsDownload());
        inititalValues.put("is_favorite_book", (ebook.isFavoriteBook() ? 1 : 0));
        inititalValues.put("is_purchased", (ebook.isPurchased() ? 1 : 0));
		inititalValues.put("is_deleted", (ebook.isDeleted() ? 1 : 0));
		inititalValues.put("is_updated", (ebook.isUpdated() ? 1 : 0));

		int nUpdate = mDatabase.update("tbl_books",
				inititalValues, "book_id=?",
				new String[] { ebook.getBookID() });

		return nUpdate;
	}

	/**
	 * Adds one tbl_chapters row and returns its row id, or -1 when the insert fails.
	 * getLastUpdateDate() must not be null, because toString() is called on it, and exceptions
	 * here go to the caller.
	 */
	public long insertChapter(Chapters chapter) {
		open();
		ContentValues inititalValues = new ContentValues();
		inititalValues.put("book_id", chapter.getBookID());
		inititalValues.put("chapter_id", chapter.getChapterID());
		inititalValues.put("title_chapter",
				chapter.getTitleChapter());
		inititalValues.put("base_pdf_file",
				chapter.getBasePdfFile());
		inititalValues.put("start_page_number",
				chapter.getStartPageNumber());
		inititalValues.put("page_count",
				chapter.getPageCount());
		inititalValues.put("last_update_date", chapter
				.getLastUpdateDate().toString());

		long id = mDatabase.insert("tbl_chapters", null,
				inititalValues);
		close();

		return id;
	}

	/**
	 * Returns every tbl_chapters row for the book, in query order. Each column index is found per
	 * row by name. Returns an empty list when there is no match or an exception is caught.
	 */
	public List<Chapters> getChapters(String bookId) {
		List<Chapters> result = new ArrayList<Chapters>();
		try {
			open();
			String where = "book_id=?";
			String[] whereArgs = { bookId };
			Cursor cursor = mDatabase.query("tbl_chapters",
					null, where, whereArgs, null, null, null, null);
			if (cursor == null) {
				return result;
			}

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Chapters chapter = new Chapters();
				chapter.setChapterID(cursor.getString(cursor
						.getColumnIndex("chapter_id")));
				chapter.setBookID(cursor.getString(cursor
						.getColumnIndex("book_id")));
				chapter.setTitleChapter(cursor.getString(cursor
						.getColumnIndex("title_chapter")));
				chapter.setVersionChapter(cursor.getInt(cursor
						.getColumnIndex("chapter_version")));
				chapter.setBasePdfFile(cursor.getString(cursor
						.getColumnIndex("base_pdf_file")));
				chapter.setStartPageNumber(cursor
						.getInt(cursor
								.getColumnIndex("start_page_number")));
				chapter.setPageCount(cursor.getInt(cursor
						.getColumnIndex("page_count")));
				chapter.setLastUpdateDate(cursor.getString(cursor
						.getColumnIndex("last_update_date")));

				result.add(chapter);
				cursor.moveToNext();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		} finally {
			close();
		}
	}
	
	/**
	 * Removes all chapter rows of the book. Returns true only when at least one row went, and
	 * false when none matched or an exception was caught.
	 */
	public boolean deleteAllChapters(String bookId) {
		try {
			boolean isDeleted = false;
			open();
			int numberAffectedRows = mDatabase.delete(
					"tbl_chapters", "book_id=?", new String[] { bookId });
			if (numberAffectedRows > 0) {
				isDeleted = true;
			} else {
				isDeleted = false;
			}
			return isDeleted;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close();
		}
	}

	/**
	 * Runs the same book and chapter filter against tbl_chapters and then tbl_pages. The second
	 * count overwrites the first, so the result reflects only the page rows. For example, 1
	 * chapter row and 0 page rows removed returns false.
	 */
	public boolean deleteChapter(String bookId, String chapterId) {
		try {
			boolean isDeleted = false;
			open();

			String where = "book_id=? AND chapter_id=?";
			String[] whereArgs = { bookId, chapterId };
			int numberAffectedRows = mDatabase.delete(
					"tbl_chapters", where, whereArgs);

			numberAffectedRows = mDatabase.delete("tbl_pages",
					where, whereArgs);

			if (numberAffectedRows > 0) {
				isDeleted = true;
			} else {
				isDeleted = false;
			}
			return isDeleted;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close();
		}
	}

	/**
	 * Returns the chapters of every book, reading an explicit column list. There is no try block,
	 * so an exception goes to the caller.
	 */
	public List<Chapters> getAllChapters() {
		open();
		List<Chapters> arrListChapter = new ArrayList<Chapters>();
		Cursor cursor = mDatabase.query(
				"tbl_chapters", new String[] {
						"book_id",
						"chapter_id", "title_chapter",
						"base_pdf_file",
						"chapter_version",
						"start_page_number",
						"page_count",
						"last_update_date" }, null, null,
				null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Chapters chapter = new Chapters();
				chapter.setChapterID(cursor.getString(cursor
						.getColumnIndex("chapter_id")));
				chapter.setBookID(cursor.getString(cursor
						.getColumnIndex("book_id")));
				chapter.setTitleChapter(cursor.getString(cursor
						.getColumnIndex("title_chapter")));
				chapter.setVersionChapter(cursor.getInt(cursor
						.getColumnIndex("chapter_version")));
				chapter.setBasePdfFile(cursor.getString(cursor
						.getColumnIndex("base_pdf_file")));
				chapter.setStartPageNumber(cursor
						.getInt(cursor
								.getColumnIndex("start_page_number")));
				chapter.setPageCount(cursor.getInt(cursor
						.getColumnIndex("page_count")));
				chapter.setLastUpdateDate(cursor.getString(cursor
						.getColumnIndex("last_update_date")));

				arrListChapter.add(chapter);
				cursor.moveToNext();
			}
		}
		close();
		return arrListChapter;
	}
	
	/**
	 * Adds one tbl_chapter_infos row for the given book from the chapter entity, storing both
	 * flags as 1 or 0, and returns the row id or -1.
	 */
	public long insertChapterInfos(String bookId, BooksEntity.ChapterEntity chapterEntity) {
		open();
		ContentValues inititalValues = new ContentValues();
		inititalValues.put("book_id", bookId);
		inititalValues.put("chapter_info_number_id", chapterEntity.getChapterIdNumber());
		inititalValues.put("chapter_info_product_id", chapterEntity.getChapterProductId());
		inititalValues.put("chapter_info_chapter_id", chapterEntity.getChapterId());
		inititalValues.put("chapter_info_name", chapterEntity.getChapterName());
		inititalValues.put("chapter_info_file_size", chapterEntity.getChapterFileSize());
		inititalValues.put("chapter_info_price", chapterEntity.getChapterPrice());
		inititalValues.put("chapter_info_is_downloaded", (chapterEntity.isDownloaded() ? 1 : 0));
		inititalValues.put("chapter_info_is_purchased", (chapterEntity.isPurchased() ? 1 : 0));
		
		long id = mDatabase.insert("tbl_chapter_infos", null,
				inititalValues);
		close();
		return id;
	}
	
	/**
	 * Returns every chapter-info row of the book, in query order, and decodes the two flags as
	 * true when the stored value is above zero. Returns an empty list when there is no match or an
	 * exception is caught.
	 */
	public List<BooksEntity.ChapterEntity> getChapterInfos(String bookId) {
		List<BooksEntity.ChapterEntity> result = new ArrayList<BooksEntity.ChapterEntity>();
		try {
			open();
			String where = "book_id=?";
			String[] whereArgs = { bookId };
			Cursor cursor = mDatabase.query("tbl_chapter_infos",
					null, where, whereArgs, null, null, null, null);
			if (cursor == null) {
				return result;
			}

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				BooksEntity.ChapterEntity chapter = new BooksEntity.ChapterEntity();
				chapter.setChapterIdNumber(cursor.getString(cursor
						.getColumnIndex("chapter_info_number_id")));
				chapter.setChapterProductId(cursor.getString(cursor
						.getColumnIndex("chapter_info_product_id")));
				chapter.setChapterId(cursor.getString(cursor
						.getColumnIndex("chapter_info_chapter_id")));
				chapter.setChapterName(cursor.getString(cursor
						.getColumnIndex("chapter_info_name")));
				chapter.setChapterFileSize(cursor.getString(cursor
						.getColumnIndex("chapter_info_file_size")));
				chapter.setChapterPrice(cursor.getString(cursor
						.getColumnIndex("chapter_info_price")));
				if (cursor.getInt(cursor
						.getColumnIndex("chapter_info_is_downloaded")) > 0) {
					chapter.setDownloaded(true);
				} else {
					chapter.setDownloaded(false);
				}
				if (cursor.getInt(cursor
						.getColumnIndex("chapter_info_is_purchased")) > 0) {
					chapter.setPurchased(true);
				} else {
					chapter.setPurchased(false);
				}

				result.add(chapter);
				cursor.moveToNext();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		} finally {
			close();
		}
	}
	
	/**
	 * Looks up one chapter info by book id and chapter id, using a raw query with bound
	 * parameters, and reads the first row. When no row matches, reading a column from the empty
	 * cursor throws, the catch swallows it, and the final return gives null.
	 */
	public BooksEntity.ChapterEntity getChapterInfo(String bookId, String chapterId) {
		try {
			open();
			String query = "Select * from tbl_chapter_infos where book_id = ? AND chapter_info_chapter_id = ?";
			ALog.d("SQL query", "query=" + query);
			
			Cursor cursor = mDatabase.rawQuery(query, new String[] { bookId, chapterId });
			if (cursor == null) {
				return null;
			} else {
				cursor.moveToFirst();
				BooksEntity.ChapterEntity chapter = new BooksEntity.ChapterEntity();
				ALog.d("getChapterInfo", "ChapterEntity: chapter id = " + chapter.getChapterId() + ", book id = "
						+ bookId + ", price = " + chapter.getChapterPrice() + ", name = " + chapter.getChapterName());

				chapter.setChapterIdNumber(cursor.getString(cursor
						.getColumnIndex("chapter_info_number_id")));
				chapter.setChapterProductId(cursor.getString(cursor
						.getColumnIndex("chapter_info_product_id")));
				chapter.setChapterId(cursor.getString(cursor
						.getColumnIndex("chapter_info_chapter_id")));
				chapter.setChapterName(cursor.getString(cursor
						.getColumnIndex("chapter_info_name")));
				chapter.setChapterFileSize(cursor.getString(cursor
						.getColumnIndex("chapter_info_file_size")));
				chapter.setChapterPrice(cursor.getString(cursor
						.getColumnIndex("chapter_info_price")));
				if (cursor.getInt(cursor
						.getColumnIndex("chapter_info_is_downloaded")) > 0) {
					chapter.setDownloaded(true);
				} else {
					chapter.setDownloaded(false);
				}
				if (cursor.getInt(cursor
						.getColumnIndex("chapter_info_is_purchased")) > 0) {
					chapter.setPurchased(true);
				} else {
					chapter.setPurchased(false);
				}

				return chapter;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return null;
	}
	
	/**
	 * Sets the downloaded flag of one chapter, matched by book id and chapter id. Returns the rows
	 * changed (0 when none match), or -1 on a caught exception.
	 */
	public int updateDownloadedChapter(String bookId, String chapterId, boolean downloaded) {
		ALog.d("Update downloaded chapter", "book Id = " + bookId + ", chapterId = " + chapterId);
		
		int id = -1;
		try {
			open();
			
			int downloaded_num = 0;
			if (downloaded) {
				downloaded_num = 1;
			}
			
			ContentValues con = new ContentValues();
			con.put("chapter_info_is_downloaded", downloaded_num);
			String filter = "book_id = ? AND chapter_info_chapter_id=?";
			id = mDatabase.update("tbl_chapter_infos", con, filter, new String[] { bookId, chapterId });
			ALog.d("Update chapter downloaded in database transaction", "id = " + id);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			close();
		}
		return id;
	}
	
	/**
	 * Sets the downloaded flag on every chapter-info row of the book at once. Returns the number
	 * of chapters changed, or -1 on a caught exception.
	 */
	public int updateAllDownloadedChapter(String bookId, boolean downloaded) {
		ALog.d("Update all downloaded chapter", "book Id = " + bookId);
		
		int id = -1;
		try {
			open();
			
			int downloaded_num = 0;
			if (downloaded) {
				downloaded_num = 1;
			}
			
			ContentValues con = new ContentValues();
			con.put("chapter_info_is_downloaded", downloaded_num);
			String filter = "book_id = ?";
			id = mDatabase.update("tbl_chapter_infos", con, filter, new String[] { bookId });
			ALog.d("Update chapter downloaded in database transaction", "id = " + id);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			close();
		}
		return id;
	}
	
	/**
	 * Sets the purchased flag of one chapter, matched by book id and chapter id. Returns the rows
	 * changed, or -1 on a caught exception.
	 */
	public int updatePurchasedChapter(String bookId, String chapterId, boolean purchased) {
		ALog.d("Update purchased chapter", "book Id = " + bookId + ", chapterId = " + chapterId );
		
		int id = -1;
		try {
			open();
			
			int purchased_num = 0;
			if (purchased) {
				purchased_num = 1;
			}
			
			ContentValues con = new ContentValues();
			con.put("chapter_info_is_purchased", purchased_num);
			String filter = "book_id = ? AND chapter_info_chapter_id=?";
			id = mDatabase.update("tbl_chapter_infos", con, filter, new String[] { bookId, chapterId });
			ALog.d("Update chapter purchased in database transaction", "id = " + id);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			close();
		}
		return id;
	}
	
	/**
	 * Sets the purchased flag on every chapter-info row of the book. Returns the number of
	 * chapters changed, or -1 on a caught exception.
	 */
	public int updateAllPurchasedChapter(String bookId, boolean purchased) {
		ALog.d("Update all purchased chapter", "book Id = " + bookId);
		
		int id = -1;
		try {
			open();
			
			int purchased_num = 0;
			if (purchased) {
				purchased_num = 1;
			}
			
			ContentValues con = new ContentValues();
			con.put("chapter_info_is_purchased", purchased_num);
			String filter = "book_id = ?";
			id = mDatabase.update("tbl_chapter_infos", con, filter, new String[] { bookId });
			ALog.d("Update chapter purchased in database transaction", "id = " + id);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			close();
		}
		return id;
	}
	
	/**
	 * Writes last_update_date for one chapter-info row. The return inside try still runs the
	 * finally block before leaving, so the database is closed. Returns -1 when an exception is
	 * caught.
	 */
	public int updateLastUpdateDateChapter(String bookId, String chapterId, String lastUpdateDate) {
		try {
			open();
			ContentValues con = new ContentValues();
			con.put("last_update_date", lastUpdateDate);
			String filter = "book_id = ? AND chapter_info_chapter_id=?";
			return mDatabase.update("tbl_chapter_infos", con, filter, new String[] { bookId, chapterId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return -1;
	}
	
	/**
	 * Removes every chapter-info row of the book. Returns true when at least one row went, and
	 * false when none matched or an exception was caught.
	 */
	public boolean deleteAllChapterInfos(String bookId) {
		try {
			boolean isDeleted = false;
			open();
			int numberAffectedRows = mDatabase.delete(
					"tbl_chapter_infos", "book_id=?", new String[] { bookId });
			if (numberAffectedRows > 0) {
				isDeleted = true;
			} else {
				isDeleted = false;
			}
			return isDeleted;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close();
		}
	}

	/**
	 * Inserts one tbl_pages row and returns its row id, or -1 when the insert fails. The debug log
	 * includes the page's full text. Exceptions are not caught here.
	 */
	public long addPage(Pages page) {
		open();
		ContentValues inititalValues = new ContentValues();
		inititalValues.put("book_id", page.getBookID());
		inititalValues.put("chapter_id", page.getChapterID());
		inititalValues.put("title_page", page.getTitlePage());
		inititalValues.put("pdf_page_number",
				page.getPdfPageNumber());
		inititalValues.put("display_page_number",
				page.getDisplayPageNumber());
		inititalValues.put("thumbnail_2x",
				page.getThumbnail_2x());
		inititalValues.put("thumbnail",
				page.getThumbnail());
		inititalValues.put("text_page",
				page.getText());

		long id = mDatabase.insert("tbl_pages",
				null, inititalValues);
		ALog.d("DatabaseTransactions: Insert pages to database", "id = " + id + ", text = " + page.getText());
		close();
		return id;
	}

	/**
	 * Maps every row of the cursor into a Pages object by column name. A null cursor gives an
	 * empty list. The cursor is left past its last row, and the parsers below rewind with
	 * moveToFirst themselves.
	 */
	private List<Pages> parserPage(Cursor pCursor) {
		List<Pages> arrListPage = new ArrayList<Pages>();
		if (pCursor != null) {
			pCursor.moveToFirst();
			while (!pCursor.isAfterLast()) {
				Pages page = new Pages();
				page.setBookID(pCursor.getString(pCursor
						.getColumnIndex("book_id")));
				page.setChapterID(pCursor.getString(pCursor
						.getColumnIndex("chapter_id")));
				page.setPageID(pCursor.getInt(pCursor
						.getColumnIndex("page_id")));
				page.setTitlePage(pCursor.getString(pCursor
						.getColumnIndex("title_page")));
				page.setPdfPageNumber(pCursor.getInt(pCursor
						.getColumnIndex("pdf_page_number")));
				page.setDisplayPageNumber(pCursor.getInt(pCursor
						.getColumnIndex("display_page_number")));
				page.setThumbnail_2x(pCursor.getString(pCursor
						.getColumnIndex("thumbnail_2x")));
				page.setThumbnail(pCursor.getString(pCursor
						.getColumnIndex("thumbnail")));
				int index = pCursor.getColumnIndex("text_page");
				String text = pCursor.getString(index);
				page.setText(text);

				arrListPage.add(page);
				pCursor.moveToNext();
			}
		}
		return arrListPage;
	}
	
	/**
	 * Collects display_page_number from each row in cursor order, starting from the first row
	 * whatever the cursor's current position.
	 */
	private List<Integer> parserPageDisplay(Cursor pCursor) {
		List<Integer> list = new ArrayList<Integer>();
		
		if (pCursor != null) {
			pCursor.moveToFirst();
			while (!pCursor.isAfterLast()) {
				list.add(pCursor.getInt(pCursor.getColumnIndex("display_page_number")));
				pCursor.moveToNext();
			}
		}
		return list;
	}
	
	/**
	 * Collects text_page from each row in cursor order. When it reads the same cursor as
	 * parserPageDisplay, entry i of each list comes from the same row.
	 */
	private List<String> parserTargetTextForSearch(Cursor pCursor) {
		List<String> list = new ArrayList<String>();
		
		if (pCursor != null) {
			pCursor.moveToFirst();
			while (!pCursor.isAfterLast()) {
				list.add(pCursor.getString(pCursor.getColumnIndex("text_page")));
				pCursor.moveToNext();
			}
		}
		return list;
	}

	/**
	 * Finds the book's pages whose text contains keyword, using LIKE with % on both sides. Any %
	 * or _ inside keyword acts as a wildcard, and the match is a substring match, so "cat" also
	 * matches "concatenate". Returns an empty list on a caught exception.
	 */
	public List<Pages> searchText(String bookId, String keyword) {
		List<Pages> arrListPage = new ArrayList<Pages>();
		ALog.d("Search text", "bookId = " + bookId + ", keyword = " + keyword);
		try {
			open();
			// Putting DISTINCT in front of the first column makes the SQL "SELECT DISTINCT" over
			// all the listed columns, so only rows that are identical in every listed column
			// collapse into one.
			Cursor cursor = mDatabase.query(false, "tbl_pages",
					new String[] { " DISTINCT display_page_number", "book_id",
							"chapter_id", "page_id",
							"title_page",
							"pdf_page_number",
							"thumbnail_2x",
							"thumbnail",
							"text_page" },
							"book_id = ? AND text_page LIKE ?", new String[] {
									bookId, "%" + keyword + "%" }, null, null, null, null);
			arrListPage = parserPage(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return arrListPage;
	}
	
	/**
	 * Returns one TextSearchResult per distinct pair of display page and page text that contains
	 * keyword, sorted by display_page_number. For example, hits on pages 5 and 3 give results for
	 * 3 and then 5. Two rows on the same page with different text both appear.
	 */
	public List<TextSearchResult> searchTextGetPageDiplay(String bookId, String keyword) {
		List<TextSearchResult> arrResult = new ArrayList<TextSearchResult>();
		
		List<Integer> arrListPage = new ArrayList<Integer>();
		List<String> arrListString = new ArrayList<String>();
		
		ALog.d("Search text", "bookId = " + bookId + ", keyword = " + keyword);
		try {
			open();
			Cursor cursor = mDatabase.query(false, "tbl_pages",
					new String[] { " DISTINCT display_page_number", "text_page" },
					"book_id = ? AND text_page LIKE ?", 
									new String[] {bookId, "%" + keyword + "%" }, null, null, "display_page_number", null);
			// The same cursor is read twice, once for page numbers and once for texts. Each parser
			// rewinds to the first row, so the two lists line up row by row.
			arrListPage = parserPageDisplay(cursor);
			arrListString = parserTargetTextForSearch(cursor);
			// Both lists come from the same cursor and so have the same length, which keeps get(i)
			// within range for each.
			for (int i = 0; i < arrListPage.size(); i++) {
                TextSearchResult res = new TextSearchResult(keyword,
                        arrListPage.get(i), arrListString.get(i));
                arrResult.add(res);
			}
			return arrResult;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return arrResult;
	}

	/**
	 * Returns every page of every book, through parserPage. Returns an empty list on a caught
	 * exception.
	 */
	public List<Pages> getAllPages() {
		List<Pages> arrListPage = new ArrayList<Pages>();
		try {
			open();
			Cursor cursor = mDatabase.query("tbl_pages",
					new String[] { "book_id",
							"chapter_id",
							"page_id",
							"title_page",
							"pdf_page_number",
							"display_page_number",
							"thumbnail_2x",
							"thumbnail",
							"text_page" }, null, null,
					null, null, null);
			arrListPage = parserPage(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return arrListPage;
	}

	/**
	 * Removes every page row of the book. Returns true when at least one row went, and false when
	 * none matched or an exception was caught.
	 */
	public boolean deleteAllPages(String bookId) {
		try {
			boolean isDeleted = false;
			open();
			int numberAffectedRows = mDatabase.delete(
					"tbl_pages", "book_id=?", new String[] { bookId });
			if (numberAffectedRows > 0) {
				isDeleted = true;
			} else {
				isDeleted = false;
			}
			return isDeleted;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close();
		}
	}

	/**
	 * Deletes by page_id. The long is written straight into the where clause, so it can only
	 * contribute digits and a sign. Returns true when a row was removed. Exceptions go to the
	 * caller.
	 */
	public boolean deletePage(long rowId) {
		open();
		boolean isDeleted = false;
		int numberAffectedRows = mDatabase.delete("tbl_pages",
				"page_id=" + rowId, null);
		if (numberAffectedRows > 0) {
			isDeleted = true;
		} else {
			isDeleted = false;
		}
		close();
		return isDeleted;
	}

	/**
	 * Reads the tbl_pages row with the largest _id. On an empty table get(0) throws
	 * IndexOutOfBoundsException, which goes to the caller.
	 */
	public Pages getLastPage() {
		open();
		Pages page = new Pages();
		String sql = "SELECT * FROM tbl_pages WHERE _id=(SELECT MAX(_ID) FROM tbl_pages);";
		Cursor cursor = mDatabase.rawQuery(sql, null);
		page = parserPage(cursor).get(0);
		close();
		return page;
	}

	/**
	 * Returns the first page with the given pdf_page_number, searching across all books. When none
	 * exists, get(0) throws to the caller.
	 */
	public Pages getOnePage(int pdfPagenumber) {
		open();
		Pages page = new Pages();
		Cursor cursor = mDatabase.query("tbl_pages", null,
				"pdf_page_number=?", new String[] { String.valueOf(pdfPagenumber) },
				null, null, null);
		List<Pages> arrPage = parserPage(cursor);
		page = arrPage.get(0);
		close();
		return page;
	}

	/**
	 * Updates every tbl_pages row with the given pdf_page_number, in any book, and can also change
	 * the stored pdf_page_number itself. book_id and chapter_id are left as they are. Returns the
	 * number of rows changed.
	 */
	public int updatePage(Pages page, int pdfPageNumber) {
		open();
		ContentValues inititalValues = new ContentValues();
		inititalValues.put("page_id", page.getPageID());
		inititalValues.put("title_page", page.getTitlePage());
		inititalValues.put("pdf_page_number",
				page.getPdfPageNumber());
		inititalValues.put("display_page_number",
				page.getDisplayPageNumber());
		inititalValues.put("thumbnail_2x",
				page.getThumbnail_2x());
		inititalValues.put("thumbnail",
				page.getThumbnail());
		inititalValues.put("text_page",
				page.getText());

		int id = mDatabase.update("tbl_pages",
				inititalValues, "pdf_page_number=?",
				new String[] { String.valueOf(pdfPageNumber) });
		close();
		return id;
	}

	/**
	 * Adds one row to tblcontent from the content model and returns its row id, or -1 when the
	 * insert fails.
	 */
	public long insertContent(ContentModel pContent) {
		open();
		ContentValues inititalValues = new ContentValues();
		inititalValues.put("book_id", pContent.getBookId());
		inititalValues.put("content_chapterid",
				pContent.getChapterId());
		inititalValues.put("content_chaptertitle",
				pContent.getTitle());
		inititalValues.put("content_chapterversion",
				pContent.getVersion());
		inititalValues.put("content_startpage",
				pContent.getStartPageNumber());
		inititalValues.put("content_lastupdate",
				pContent.getLastUpdate());

		long id = mDatabase.insert("tblcontent",
				null, inititalValues);
		close();
		return id;
	}

	/**
	 * Removes every overlay row of the book. Returns true when at least one row went, and false
	 * when none matched or an exception was caught.
	 */
	public boolean deleteAllOverlayItems(String bookId) {
		try {
			boolean isDeleted = false;
			open();
			int numberAffectedRows = mDatabase.delete(
					"tbl_overlays", "book_id=?", new String[] { bookId });
			if (numberAffectedRows > 0) {
				isDeleted = true;
			} else {
				isDeleted = false;
			}
			return isDeleted;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close();
		}
	}

	/**
	 * Adds one tbl_overlays row with the overlay's identifiers, image file names and fit flag, and
	 * returns its row id or -1.
	 */
	public long insertOverlayItem(OverlayItems pOverlayItems) {
		open();
		ContentValues cValue = new ContentValues();
		cValue.put("book_id",
				pOverlayItems.getBookID());
		cValue.put("chapter_id",
				pOverlayItems.getChapterID());
		cValue.put("page_id",
				pOverlayItems.getPageID());
		cValue.put("overlay_item_id",
				pOverlayItems.getOverlayItemID());
		cValue.put("overlay_item_type",
				pOverlayItems.getOverlayItemType());
		cValue.put("normal_image_file",
				pOverlayItems.getNormalImageFile());
		cValue.put("tap_image_file",
				pOverlayItems.getTapImageFile());
		cValue.put("fit_to_image",
				pOverlayItems.isFitToImage());

		long id = mDatabase.insert("tbl_overlays",
				null, cValue);
		close();
		return id;
	}

	/**
	 * Returns the book_id of every tbl_books row with is_purchased set to 1. The list is created
	 * only when the first row is read, so the result is null, not an empty list, when nothing
	 * matches or an exception is caught. Callers must check for null.
	 */
	public ArrayList<String> getPurchasedContensA() {
		ArrayList<String> arrContents = null;
		Cursor cursorContents = null;

		try {
			open();
			cursorContents = mDatabase.query("tbl_books", null,
					"is_purchased = ?", new String[]{"1"}, null, null, null);
			if (cursorContents == null) {
				return arrContents;
			} else {
				cursorContents.moveToFirst();
				int idxId = cursorContents.getColumnIndex("book_id");
				while (!cursorContents.isAfterLast()) {
					if (arrContents == null) {
						arrContents = new ArrayList<String>();
					}
					String contentsId = cursorContents.getString(idxId);
					arrContents.add(contentsId);
					cursorContents.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

		return arrContents;
	}

	/**
	 * Maps each contents_id in tbl_purchased_contents to its order_number. If an id appears twice,
	 * the row read last wins. The map is null when the table is empty or an exception is caught.
	 */
	public HashMap<String, Integer> getPurchasedContensB() {
		HashMap<String, Integer> purchasedContents = null;
		Cursor cursorPurchasedContents = null;

		try {
			open();
			cursorPurchasedContents = mDatabase.query("tbl_purchased_contents", null,
					null, null, null, null, null);
			if (cursorPurchasedContents == null) {
				return purchasedContents;
			} else {
				cursorPurchasedContents.moveToFirst();
				int idxContentsID = cursorPurchasedContents.getColumnIndex("contents_id");
				int idxOrderNum = cursorPurchasedContents.getColumnIndex("order_number");
				while (!cursorPurchasedContents.isAfterLast()) {
					if (purchasedContents == null) {
						purchasedContents = new HashMap<String, Integer>();
					}
					String contentsId = cursorPurchasedContents.getString(idxContentsID);
					int orderNumber = cursorPurchasedContents.getInt(idxOrderNum);
					purchasedContents.put(contentsId, orderNumber);
					cursorPurchasedContents.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

		return purchasedContents;
	}

	/**
	 * Returns true when at least one purchased-contents row has the given id. The cursor is closed
	 * before returning.
	 */
	public boolean existsPurechasedContents(String contentsId) {
		open();
		Cursor cursorContents = mDatabase.query("tbl_purchased_contents", null,
				"contents_id = ?", new String[]{contentsId}, null, null, null);
		boolean exists = (cursorContents.getCount() > 0);
		cursorContents.close();
		return exists;
	}

	/**
	 * Counts all rows in tbl_purchased_contents by loading them into a cursor and asking for its
	 * count.
	 */
	public int getCountPurechasedContents() {
		open();
		Cursor cursorContents = mDatabase.query("tbl_purchased_contents", null,
				null, null, null, null, null);
		return cursorContents.getCount();
	}

	/**
	 * Adds one purchased-contents row with its order number and returns the row id or -1. Nothing
	 * checks for an existing id, so a repeated call adds a second row.
	 */
	public long insertPurechasedContents(String contentsId, int orderNumber) {
		open();

		ContentValues cValue = new ContentValues();
		cValue.put("contents_id", contentsId);
		cValue.put("order_number", orderNumber);

		long id = mDatabase.insert("tbl_purchased_contents",
				null, cValue);
		close();
		return id;
	}

	/**
	 * Sets the order number of the purchased contents with the given id and returns the number of
	 * rows changed.
	 */
	public int updateContentsOrder(String contentsId, int orderNumber) {
		open();
		ContentValues values = new ContentValues();
		values.put("order_number", orderNumber);

		int index = mDatabase.update("tbl_purchased_contents",
				values, "contents_id = ?", new String[] {
						contentsId });
		close();

		return index;
	}

	/**
	 * Removes the id and renumbers what is left. It reads the remaining rows, sorts them with
	 * ContentsComparator, empties the table and reinserts them numbered 1, 2, 3 and so on. For
	 * example, if three rows remain and the comparator orders them A, B, C, they come back as A=1,
	 * B=2, C=3.
	 */
	public void deletePurchasedContents(String contentsId) {
		open();
		int affectedCount = mDatabase.delete("tbl_purchased_contents",
				"contents_id = ?", new String[] {
						contentsId });
		// When nothing was deleted, the numbering is left unchanged and the rows are not read.
		if (affectedCount != 0) {
			Cursor cursorPurchasedContents = mDatabase.query("tbl_purchased_contents", null,
					null, null, null, null, null);
			if (cursorPurchasedContents != null) {
				cursorPurchasedContents.moveToFirst();
				int idxContentsID = cursorPurchasedContents.getColumnIndex("contents_id");
				int idxOrderNum = cursorPurchasedContents.getColumnIndex("order_number");
				ArrayList<Ebooks> contentsList = new ArrayList<Ebooks>();
				while (!cursorPurchasedContents.isAfterLast()) {
					String id = cursorPurchasedContents.getString(idxContentsID);
					int orderNumber = cursorPurchasedContents.getInt(idxOrderNum);

					Ebooks contents = new Ebooks();
					contents.setBookID(id);
					// The stored order number is copied into each Ebooks object, which gives the
					// comparator a value to sort on.
					contents.mOrderNumber = orderNumber;

					contentsList.add(contents);
					cursorPurchasedContents.moveToNext();
				}

				ContentsComparator comparator = new ContentsComparator();
				Collections.sort(contentsList, comparator);

				// Clear the table and re-insert the remaining contents with consecutive order numbers
				int affectedCount2 = mDatabase.delete("tbl_purchased_contents", null, null);
				// If the table was already empty after the delete, there is nothing to reinsert.
				if (affectedCount2 != 0) {
					int orderNumber = 1;
					for (Ebooks contents : contentsList) {
						String bookID = contents.getBookID();
						// Each reinsert opens and closes the database by itself. orderNumber++
						// hands out the numbers in sorted order, starting at 1.
						insertPurechasedContents(bookID, orderNumber++);
					}
					close();
				}
			}
		}
	}
	
	// get data in ebook by PackageId
	public Ebooks getContentsByPackageId(String packageId) {
		// Works like getEbook but matches book_package_id. Returns the first matching book, or
		// null when none matches or an exception is caught.
		try {
			open();
			Ebooks ebook = null;
			String selection = "book_package_id=?";
			String[] args = { packageId };
			Cursor cursorEbook = mDatabase.query("tbl_books",
					null, selection, args, null, null, null, null);

			if (cursorEbook == null) {
				return null;
			} else {
				if (cursorEbook.getCount() == 0) {
					close();
					cursorEbook.close();
					return null;
				}
				
				cursorEbook.moveToFirst();

				int idxBookID = cursorEbook
						.getColumnIndex("book_id");
				int idxBookProductID = cursorEbook
						.getColumnIndex("book_product_id");
				int idxBookPackageID = cursorEbook
						.getColumnIndex("book_package_id");
				int idxBookConverPath = cursorEbook
						.getColumnIndex("book_conver_path");
				int idxBookName = cursorEbook
						.getColumnIndex("book_name");
				int idxBookContentURL = cursorEbook
						.getColumnIndex("book_content_url");
				int idxBookDetailURL = cursorEbook
						.getColumnIndex("book_detail_url");
				int idxBookPrice = cursorEbook
						.getColumnIndex("book_price");
				int idxBookLumpPackage = cursorEbook
						.getColumnIndex("book_lump_package");
				int idxBookChapterCount = cursorEbook
						.getColumnIndex("book_chapter_count");
				int idxBookIsDowload = cursorEbook
						.getColumnIndex("is_download");
				int idxIsFavoriteBook = cursorEbook
						.getColumnIndex("is_favorite_book");
				int idxBookIsPurchased = cursorEbook
						.getColumnIndex("is_purchased");
				int idxBookIsDeleted = cursorEbook
						.getColumnIndex("is_deleted");
				int idxBookIsUpdated = cursorEbook
						.getColumnIndex("is_updated");

				ebook = new Ebooks();
				ebook.setBookID(cursorEbook.getString(idxBookID));
				ebook.setBookProductID(cursorEbook.getString(idxBookProductID));
				ebook.setBookPackageID(cursorEbook.getString(idxBookPackageID));
				ebook.setBookConverPath(cursorEbook
						.getString(idxBookConverPath));
				ebook.setBookName(cursorEbook.getString(idxBookName));
				ebook.setBookContentURL(cursorEbook
						.getString(idxBookContentURL));
				ebook.setBookDetailURL(cursorEbook.getString(idxBookDetailURL));
				ebook.setBookPrice(cursorEbook.getString(idxBookPrice));
				ebook.setBookLumpPackage(cursorEbook
						.getString(idxBookLumpPackage));
				ebook.setBookChapterCount(cursorEbook
						.getString(idxBookChapterCount));
				ebook.setIsDownload(cursorEbook.getInt(idxBookIsDowload));
                ebook.setIsFavoriteBook(cursorEbook.getInt(idxIsFavoriteBook) > 0 ? true : false);
				ebook.setPurchased(cursorEbook.getInt(idxBookIsPurchased) > 0 ? true : false);
				ebook.setDeleted(cursorEbook.getInt(idxBookIsDeleted) > 0 ? true : false);
				ebook.setUpdated(cursorEbook.getInt(idxBookIsUpdated) > 0 ? true : false);
			}
			return ebook;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close();
		}
	}
}
