/*
 * Looks up a stored ebook by package ID, and registers one by downloading a remote content list on
 * a background thread. For the matching entry it saves the cover as a private PNG, then writes the
 * book, its chapters and its purchase state to the local database. The resulting book ID, or -1,
 * is reported to a listener on the UI thread. It also turns server error codes into Japanese
 * user-facing messages.
 */
package jp.co.garvarex.xpviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.download.BooksEntity;
import jp.co.garvarex.xpviewer.download.BooksInfo;
import jp.co.garvarex.xpviewer.download.ModelContentList;
import jp.co.garvarex.xpviewer.model.Ebooks;

public class GarvaRexUtil {

	public static Ebooks getContents(Context context,String packageID)
	{
		return DatabaseTransactions.getInstance(context).getContentsByPackageId(packageID);
	}
	/**
	 * Returns at once; the outcome arrives later through listener.OnCompleted on the UI thread,
	 * and a null listener just drops it.
	 */
	public static void registContents(final Context context, final String packageID,final OnProcessCompletedListener listener)
	{
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>(){ 

	    	@Override 
	    	protected void onPreExecute() { 
	    		
	    	} 
	    	@Override 
	    	protected Integer doInBackground(Void... params) { 
	    		ArrayList<BooksEntity> themeInfoList = new ArrayList<BooksEntity>();
	    		ModelContentList Listmodel = new ModelContentList("https://contents.example/ebook_contents/contentslist_android.xml");
	    		// Only code 1 counts as a usable list; any other value returns -1 without touching
	    		// the database.
	    		int code = Listmodel.getCode();
	    		if(code ==1)
	    		{
	    			int i;
	    			ArrayList<BooksEntity> listContens = Listmodel.getListBooks();
	    			Ebooks pullideabooks = null;
	    			// The loop has no break, so every entry with this package ID is registered and
	    			// the last one's book ID is returned.
	    			for (i = 0; i < listContens.size(); i ++)
	    			{
	    				BooksEntity item = listContens.get(i);
	    				if(item.getPackageId().equals(packageID))
	    				{
	    		    	    try
	    		    	    {
	    		    	    	// download the thumbnail image
			    	    		BooksInfo mbook = new BooksInfo(item.getBookId(), item.getContentsURL(),item.getCoverPath(), item.getChapterList(), item.getName());
			    	    		String urldisplay = mbook.getmThumbnailUrl();
			    	        	// Runs on the worker thread; a network or URL failure lands in the
			    	        	// catch below and yields -1.
			    	        	java.io.InputStream in = new java.net.URL(urldisplay).openStream();
			    	        	Bitmap cover = BitmapFactory.decodeStream(in);
			    	        	in.close();

			    	        	// decodeStream gives null for data it cannot decode; then no
			    	        	// thumbnail file is written but registration still goes on.
			    	        	if(cover != null) 
			    	        	{
			    	        		// Stored in app-private storage as "ebook_thumbnail_" plus the
			    	        		// book ID; MODE_PRIVATE replaces any earlier file with that
			    	        		// name.
			    	        		FileOutputStream fos = context.openFileOutput("ebook_thumbnail_"+item.getBookId(), context.MODE_PRIVATE);
			    	        		cover.compress(Bitmap.CompressFormat.PNG, 100, fos);
			    	        		
			    	        		fos.close();
			    	        	}
			    		    	pullideabooks = new Ebooks(item.getBookId(), item.getProductId(), item.getPackageId(), item.getName(), item.getCoverPath(), item.getContentsURL(), item.getDetailURL(), item.getBookPrice(), item.getLumpPackage(), item.getChapterCount());
		    			    	pullideabooks.setHasNewIcon(false);
		    			    	pullideabooks.setHasLinkIcon(false);
		    	        	
		    					DatabaseTransactions.getInstance(context).insertEbook(pullideabooks);
	
		    					
				    		    for (BooksEntity.ChapterEntity ce : item.getChapterList()) {
				    		    	DatabaseTransactions.getInstance(context).insertChapterInfos(item.getBookId(), ce );
				    		    }
				    		    
			    		    	// Marks both the book and all of its chapters as purchased.
			    		    	DatabaseTransactions.getInstance(context).updatePurchasedEbook(pullideabooks.getBookID(),true);
			    		    	DatabaseTransactions.getInstance(context).updateAllPurchasedChapter(pullideabooks.getBookID(),true);
			    		    	
			    		    	// Adds at most one purchased-contents row per book, numbered one
			    		    	// past the current count: with 3 rows, the new one gets index 4.
			    		    	if(!DatabaseTransactions.getInstance(context).existsPurechasedContents(pullideabooks.getBookID()))
			    		    	{
			    		    		int idx = DatabaseTransactions.getInstance(context).getCountPurechasedContents() + 1;
			    		    		DatabaseTransactions.getInstance(context).insertPurechasedContents(pullideabooks.getBookID(),idx);
			    		    		
			    		    	}

		    		    	}catch(Exception ex)
			    		    {
		    		    		// Any exception for a matching entry ends the task with -1 and
		    		    		// skips any later entries.
		    		    		return -1;
			    		    }
	    				}
	    				
	    			}
	    			return pullideabooks != null ? new Integer(pullideabooks.getBookID()) : -1;
	    		}
	    		return -1;

	    	} 

	    	@Override 
	    	protected void onPostExecute(Integer result) { 
	    		if(listener!=null)
	    		{
	    			listener.OnCompleted(result);
	    		}
	    	} 
	    	}; 
	    	// Uses the thread pool so it does not wait behind other AsyncTasks on the default
	    	// serial executor.
	    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Null or empty codes give null, known codes give their fixed message, and any other code
	 * gives a generic undefined-error message.
	 */
	public static String getErrorMessage(String errorCode) {
		String errorMessage = null;
		if (errorCode != null && !errorCode.isEmpty()) {
			if (errorCode.equals("E1001")) {
				errorMessage = "不正なリクエストです。";
			} else if (errorCode.equals("E1002")) {
				errorMessage = "JSON形式が不正です。";
			} else if (errorCode.equals("E1003")) {
				errorMessage = "不正な値です。";
			} else if (errorCode.equals("E2001")) {
				errorMessage = "該当ユーザーが存在しません。\nID/パスワードをご確認ください。";
			} else if (errorCode.equals("E2002")) {
				errorMessage = "ID/PASS認証が失敗しました。";
			} else if (errorCode.equals("E3001")) {
				errorMessage = "残存ライセンスがありません。";
			} else if (errorCode.equals("E3002")) {
				errorMessage = "該当データがありません。";
			} else if (errorCode.equals("E4001")) {
				errorMessage = "システムエラーです。";
			} else if (errorCode.equals("E4002")) {
				errorMessage = "データベースエラーです。";
			} else if (errorCode.equals("E4003")) {
				errorMessage = "サービス停止中です。";
			} else {
				errorMessage = "未定義のエラーです。";
			}
		}
		return errorMessage;
	}
	
	public interface OnProcessCompletedListener
	{
		public void OnCompleted(Integer result);
	}  
}
