/*
 * Static helpers for an e-book library that read, reset and delete purchase and download flags
 * through DatabaseTransactions. They also keep a per-book last-read timestamp in the ReadingTime
 * preferences: showPage writes it, resetDownload and resetPurchase remove it, and
 * getRecentReadingBook reads it. A book flagged purchased as a whole uses its own flags, while any
 * other book takes its state from its chapters' purchased and downloaded flags.
 * checkContentsUpdate runs in the background and marks books that have newer server chapters as
 * updated, using isUpdated. It also saves their covers and reports the outcome to a listener on
 * the main thread.
 */
package jp.co.garvarex.xpviewer.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.garvarex.xpviewer.ContentsPageActivity;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.download.BooksEntity;
import jp.co.garvarex.xpviewer.download.BooksInfo;
import jp.co.garvarex.xpviewer.download.ModelContentList;
import jp.co.garvarex.xpviewer.model.Chapters;
import jp.co.garvarex.xpviewer.model.Ebooks;
import jp.co.garvarex.xpviewer.readxml.ChapterContentXMLPaser;
import jp.co.garvarex.xpviewer.readxml.ChapterContents;

public class ContentsUtil {
	/**
	 * Preferences file whose keys are book IDs and whose values are last-read times in epoch
	 * milliseconds.
	 */
	static final String HISTORY_READING_TIME_PREF_NAME = "ReadingTime";

	/**
	 * Receives the result of checkContentsUpdate, called from onPostExecute on the main thread.
	 */
	public interface OnProcessCompletedListener{
		void OnCompleted(boolean isSuccess);
	}

	/**
	 * True when the book is flagged purchased, or else when at least one of its chapters in the
	 * database is; an empty chapter list gives false.
	 */
	public static boolean isPurchased(Context context, Ebooks book){
		if(!book.isPurchased()){
			List<BooksEntity.ChapterEntity> chapterList = DatabaseTransactions.getInstance(context).getChapterInfos(book.getBookID());
			for(int i = 0; i<chapterList.size(); i++){
				BooksEntity.ChapterEntity chapter = chapterList.get(i);
				if(chapter.isPurchased()){
					return true;
				}
			}
			return false;
		}else{
			return true;
		}
	}

	/**
	 * For a wholly purchased book, true when getIsDownload is positive; otherwise true only when
	 * some purchased chapter is downloaded, so downloaded chapters that are not purchased do not
	 * count, and no purchased chapters gives false.
	 */
	public static boolean isDownloaded(Context context, Ebooks book){
		if(!book.isPurchased()){
			List<BooksEntity.ChapterEntity> chapterList = DatabaseTransactions.getInstance(context).getChapterInfos(book.getBookID());
			List<BooksEntity.ChapterEntity> purchasedChapterList = new ArrayList<BooksEntity.ChapterEntity>();
			for(int i = 0; i<chapterList.size(); i++){
				BooksEntity.ChapterEntity chapter = chapterList.get(i);
				if(chapter.isPurchased()){
					purchasedChapterList.add(chapter);
				}
			}
			if(purchasedChapterList.size() > 0){
				for(int i = 0; i<purchasedChapterList.size(); i++){
					BooksEntity.ChapterEntity chapter = purchasedChapterList.get(i);
					if(chapter.isDownloaded()){
						return true;
					}
				}
				return false;
			}
			return false;

		}else{
			if(book.getIsDownload() > 0){
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * グレースケール
	 */
	public static Bitmap getGrayScaleImage(Bitmap bmpOriginal) {
		// コピー
		Bitmap bmpGrayScale = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
		// 画像サイズの取得
		int width = bmpOriginal.getWidth();
		int height = bmpOriginal.getHeight();
		// Pixels are read from the original into one row-major array (stride equals width) and
		// written into the mutable ARGB_8888 copy, so the input bitmap is not modified.
		int[] pixels = new int[width * height];
		bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = pixels[y * width + x];
				// Integer luma weights summing to 255, divided by 256 via the shift: pure red
				// gives (255*76)>>8 = 75, and white gives (255*255)>>8 = 254; Color.rgb makes
				// every pixel fully opaque, dropping the original alpha.
				int g = (Color.red(pixel) * 76
						+ Color.green(pixel) * 150 + Color.blue(pixel) * 29) >> 8;
				pixels[y * width + x] = Color.rgb(g, g, g);
			}
		}
		bmpGrayScale.setPixels(pixels, 0, width, 0, 0, width, height);
		return bmpGrayScale;
	}

	/**
	 * The mirror of isDownloaded: true when a wholly purchased book has getIsDownload of zero or
	 * less, or when some purchased chapter is not yet downloaded; a book with no purchased
	 * chapters gives false.
	 */
	public static boolean isNotDownloadedChapter(Context context, Ebooks book){
		if(!book.isPurchased()){
			List<BooksEntity.ChapterEntity> chapterList = DatabaseTransactions.getInstance(context).getChapterInfos(book.getBookID());
			List<BooksEntity.ChapterEntity> purchasedChapterList = new ArrayList<BooksEntity.ChapterEntity>();
			for(int i = 0; i<chapterList.size(); i++){
				BooksEntity.ChapterEntity chapter = chapterList.get(i);
				if(chapter.isPurchased()){
					purchasedChapterList.add(chapter);
				}
			}
			if(purchasedChapterList.size() > 0){
				for(int i = 0; i<purchasedChapterList.size(); i++){
					BooksEntity.ChapterEntity chapter = purchasedChapterList.get(i);
					if(!chapter.isDownloaded()){
						return true;
					}
				}
				return false;
			}
			return false;

		}else{
			if(book.getIsDownload() > 0){
				return false;
			}else{
				return true;
			}
		}
	}

	public static void showPage(Context context, String bookID){
		Intent intent = new Intent(context, ContentsPageActivity.class);
		// The book ID is what travels under the CHAPTER_ID key.
		intent.putExtra("CHAPTER_ID", bookID);
		context.startActivity(intent);
		final SharedPreferences historyReadingTimePref = context.getSharedPreferences(HISTORY_READING_TIME_PREF_NAME, Context.MODE_PRIVATE);
		// 最終読書時間を登録
		long currentTime = System.currentTimeMillis();
		// The time is recorded after the activity is started; commit writes synchronously, and
		// getRecentReadingBook counts any positive value as read.
		historyReadingTimePref.edit().putLong(bookID, currentTime).commit();
	}

	/**
	 * A partly purchased book has only its downloaded purchased chapters cleared one by one; a
	 * wholly purchased, downloaded book has its book flag and all chapter flags cleared in bulk.
	 */
	public static void resetDownload(Context context, Ebooks book){
		if(!book.isPurchased()){
			List<BooksEntity.ChapterEntity> chapterList = DatabaseTransactions.getInstance(context).getChapterInfos(book.getBookID());
			List<BooksEntity.ChapterEntity> purchasedChapterList = new ArrayList<BooksEntity.ChapterEntity>();
			for(int i = 0; i<chapterList.size(); i++){
				BooksEntity.ChapterEntity chapter = chapterList.get(i);
				if(chapter.isPurchased()){
					purchasedChapterList.add(chapter);
				}
			}
			if(purchasedChapterList.size() > 0){
				for(int i = 0; i<purchasedChapterList.size(); i++){
					BooksEntity.ChapterEntity chapter = purchasedChapterList.get(i);
					if(chapter.isDownloaded()){
						DatabaseTransactions.getInstance(context).updateDownloadedChapter(book.getBookID(), chapter.getChapterId(), false);
					}
				}
			}

		}else{
			if(book.getIsDownload() > 0){
				DatabaseTransactions.getInstance(context).updateDownloadedEbook(book.getBookID(),false);
				DatabaseTransactions.getInstance(context).updateAllDownloadedChapter(book.getBookID(),false);
			}else{
				// A wholly purchased book that is not downloaded leaves here with its reading
				// history kept; the partly purchased path always reaches the history removal
				// below.
				return;
			}
		}

		// 履歴から削除
		final SharedPreferences historyReadingTimePref = context.getSharedPreferences(HISTORY_READING_TIME_PREF_NAME, Context.MODE_PRIVATE);
		historyReadingTimePref.edit().remove(book.getBookID()).commit();

	}

	/**
	 * Clears purchase flags and any set download flags, in bulk for a wholly purchased book or
	 * chapter by chapter otherwise; the reading history is removed in both cases.
	 */
	public static void resetPurchase(Context context, Ebooks book){
		if(book.isPurchased()){
			DatabaseTransactions.getInstance(context).updatePurchasedEbook(book.getBookID(),false);
			DatabaseTransactions.getInstance(context).updateAllPurchasedChapter(book.getBookID(),false);

			if(book.getIsDownload() > 0){
				DatabaseTransactions.getInstance(context).updateDownloadedEbook(book.getBookID(),false);
				DatabaseTransactions.getInstance(context).updateAllDownloadedChapter(book.getBookID(),false);
			}


		}else{
			List<BooksEntity.ChapterEntity> chapterList = DatabaseTransactions.getInstance(context).getChapterInfos(book.getBookID());
			for(int i = 0; i<chapterList.size(); i++){
				BooksEntity.ChapterEntity chapter = chapterList.get(i);
				if(chapter.isPurchased()){
					DatabaseTransactions.getInstance(context).updatePurchasedChapter(book.getBookID(),chapter.getChapterId(), false);
					if(chapter.isDownloaded()){
						DatabaseTransactions.getInstance(context).updateDownloadedChapter(book.getBookID(), chapter.getChapterId(), false);
					}
				}
			}
		}

		// 履歴から削除
		final SharedPreferences historyReadingTimePref = context.getSharedPreferences(HISTORY_READING_TIME_PREF_NAME, Context.MODE_PRIVATE);
		historyReadingTimePref.edit().remove(book.getBookID()).commit();
	}

	public static void setDeleted(Context context, Ebooks book, boolean isDeleted){
		DatabaseTransactions.getInstance(context).updateDeletedEbook(book.getBookID(), isDeleted);
	}
	
	public static void resetFavorite(Context context, Ebooks book){
		DatabaseTransactions.getInstance(context).updateFavoriteEbook(book.getBookID(),false);
	}

	/**
	 * Returns true as soon as a local chapter whose ID also appears on the server has an earlier
	 * date than the server copy; unpurchased books, chapters missing from the server and equal
	 * dates all give false.
	 */
	public static boolean isUpdated(Context context, Ebooks localBook, BooksEntity serverBooksEntiy){
		if(isPurchased(context, localBook)){
			List<Chapters> chapterListLocal = DatabaseTransactions.getInstance(context).getChapters(localBook.getBookID());
			// The file name is appended with no separator, so the contents URL must already end
			// with one.
			String contentURL = serverBooksEntiy.getContentsURL().concat("contents.xml");
			List<ChapterContents> chapterListServer = ChapterContentXMLPaser.parser(contentURL);
			int countLocal = chapterListLocal.size();
			int countServer = chapterListServer.size();
			// Each local chapter is matched by a linear scan of the server list, taking the first
			// equal chapter ID.
			for(int i=0; i<countLocal; i++){
				Chapters chapterLocal = chapterListLocal.get(i);
				ChapterContents chapterServer = null;
				for(int j=0; j<countServer; j++){
					ChapterContents chapterSearch = chapterListServer.get(j);
					if(chapterLocal.getChapterID().equals(chapterSearch.getChapterID())){
						chapterServer = chapterSearch;
						break;
					}
				}

				if(chapterServer != null){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					Date dateLocal;
					Date dateServer;
					try {
						dateLocal = sdf.parse(chapterLocal.getLastUpdateDate());
						dateServer = sdf.parse(chapterServer.getLastUpdateDate());
						if(dateLocal.compareTo(dateServer) < 0){
							return true;
						}
					} catch (ParseException e) {
						// A date that does not match the pattern ends the whole check with false,
						// even if a later chapter would show an update.
						return false;
					}
				}
			}
			return false;
		}else{
			return false;
		}
	}

	public static boolean deleteChapter(Context context, String contentsId, String chapterId){
		boolean ret = DatabaseTransactions.getInstance(context).deleteChapter(contentsId, chapterId);
		return ret;
	}

	/**
	 * Recursive: files are removed directly, and a directory has its children removed first
	 * because File.delete fails on a non-empty directory; the results of delete are not checked.
	 */
	public static void delete(File f) {

		if(f.exists()){
			if(f.isFile()){
				f.delete();
			}
			if(f.isDirectory()){
				File[] files = f.listFiles();
				for(int i=0;i<files.length;i++){
					delete(files[i]);
				}
				f.delete();
			}
		}
	}

	/**
	 * Picks the book with the largest positive stored read time, with books never opened reading
	 * as -1 and skipped; returns null for an empty library or when no book has a positive time.
	 */
	public static Ebooks getRecentReadingBook(Context context){
		List<Ebooks> ebookList = DatabaseTransactions.getInstance(context).getAllBooks();
		final SharedPreferences historyReadingBooks = context.getSharedPreferences(HISTORY_READING_TIME_PREF_NAME, Context.MODE_PRIVATE);
		// Starting below zero lets the first positive time win, e.g. times 0, 500 and 300 select
		// the book with 500.
		long recentTime = -2;
		if(ebookList.size() != 0){
			Ebooks ebooks = ebookList.get(0);
			for(Ebooks e : ebookList){
				long readTime = historyReadingBooks.getLong(e.getBookID(), -1);
				if(readTime > 0){
					if(readTime > recentTime){
						recentTime = readTime;
						ebooks = e;
					}
				}
			}
			// ebooks starts as the first book, so this keeps it from being returned when no
			// history exists.
			if(recentTime <= 0){
				ebooks = null;
			}
			return ebooks;
		}else{
			return null;
		}
	}

	public static void deleteAndResetOrder(Context context, Ebooks contents){
		DatabaseTransactions.getInstance(context).deletePurchasedContents(contents.getBookID());
	}

	/**
	 * Runs on THREAD_POOL_EXECUTOR, so it may run alongside other AsyncTasks; the context is used
	 * from the background thread.
	 */
	public static void checkContentsUpdate(Context context, final OnProcessCompletedListener listener){
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Boolean doInBackground(Void... params) {
				List<BooksEntity> listContentsServer = new ArrayList<BooksEntity>();
				ModelContentList contentList = new ModelContentList("https://www.ebook-publisher.example/ebook_contents/contentslist_android.xml");
				// Only code 1 goes on to compare books; any other code reports false.
				if(contentList.getCode() == 1){
					ArrayList<BooksEntity> listContens = contentList.getListBooks();
					for(int i=0; i<listContens.size(); i++){
						BooksEntity bookEntity = listContens.get(i);
						Ebooks ebooks = DatabaseTransactions.getInstance(context).getEbook(bookEntity.getBookId());
						// Server books with no local record are skipped.
						if(ebooks != null){
							boolean updated = ContentsUtil.isUpdated(context, ebooks, bookEntity);
							if(updated){
								// The updated flag is written before the cover download, so it
								// stays set even if that download fails and the task reports
								// false.
								DatabaseTransactions.getInstance(context).updateUpdatedEbook(bookEntity.getBookId(), true);
								try {
									// 画像を取得
									BooksInfo info = new BooksInfo(bookEntity.getBookId(),
											bookEntity.getContentsURL(),
											bookEntity.getCoverPath(),
											bookEntity.getChapterList(),
											bookEntity.getName());
									String urldisplay = info.getmThumbnailUrl();
									InputStream in = new URL(urldisplay).openStream();
									Bitmap cover = BitmapFactory.decodeStream(in);
									in.close();
									// 内部に保存
									if (cover != null) {
										// Saved in private app storage as "ebook_thumbnail_" plus
										// the book ID, replacing any earlier file; PNG is
										// lossless, so the quality value of 100 is ignored.
										FileOutputStream fos = context.openFileOutput("ebook_thumbnail_" + bookEntity.getBookId(), Context.MODE_PRIVATE);
										cover.compress(Bitmap.CompressFormat.PNG, 100, fos);
										fos.close();
									}
								} catch (Exception e) {
									// An error on any one cover ends the loop, so later books go
									// unchecked, and the listener receives false.
									return false;
								}
							}
						}
					}
					return true;
				}else{
					return false;
				}
			}

			@Override
			protected void onPostExecute(final Boolean success) {
				// A null listener is allowed and simply gets no callback.
				if(listener != null){
					listener.OnCompleted(success);
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
