/*
 * Shows the user's purchased books as a list with thumbnails and status badges, in either a browse
 * mode or a delete-editing mode picked by the static mode field, and routes taps to reading,
 * downloading, settings, help or adding provided contents. onCreate first makes sure the
 * purchased-contents sort table holds one row per purchased ID. Then init picks the mode, and the
 * chosen handler rebuilds the rows through loadBookFromDatabase, which sorts books by that table.
 * A tap in icon mode either opens the book or confirms a download and hands off to
 * ListBookOnClientActivity after an exit animation. The add-contents button posts the stored
 * credentials on a background task, collects packages not yet installed, and shows them in a
 * dialog whose pick comes back through OnContentsSelected.
 */
package jp.co.garvarex.xpviewer.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.garvarex.xpviewer.ContentsComparator;
import jp.co.garvarex.xpviewer.ContentsListDialogFragment;
import jp.co.garvarex.xpviewer.GarvaRexUtil;
import jp.co.garvarex.xpviewer.R;
import jp.co.garvarex.xpviewer.UserContents;
import jp.co.garvarex.xpviewer.UserInfoDialogFragment;
import jp.co.garvarex.xpviewer.ViewPreferencesActivity;
import jp.co.garvarex.xpviewer.base.ActivitySwitcher;
import jp.co.garvarex.xpviewer.base.ContentsUtil;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.customview.EditBookAdapter;
import jp.co.garvarex.xpviewer.customview.EditBookInfo;
import jp.co.garvarex.xpviewer.download.BooksEntity;
import jp.co.garvarex.xpviewer.download.ListBookOnClientActivity;
import jp.co.garvarex.xpviewer.model.Ebooks;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog's selection listener so that ContentsListDialogFragment can call
 * OnContentsSelected once the user picks a package.
 */
public class EditBookActivity extends Activity implements ContentsListDialogFragment.OnContentsSelectedActionListener{
	
	public static final int ICON_MODE = 0; 
	public static final int EDIT_MODE = 1; 
	/**
	 * Static, so the value outlives a single instance. onClickEdit sets it to EDIT_MODE before
	 * restarting this activity, and this class never assigns ICON_MODE back to it.
	 */
	public static int mode = ICON_MODE;
	/**
	 * Assigned only at the very end of onCreate, so sharedInstance returns null until the first
	 * instance has finished creating its list.
	 */
	private static EditBookActivity mInstance = null;
	
	private ListView mListView;
	private ToggleButton mEditButton;
	private Button mBackButton;
	private Button mIconButton;
	
	/**
	 * Rebuilt from scratch on every loadBookFromDatabase call. It holds one row per purchased book
	 * whose thumbnail could be read, in sorted order.
	 */
	private List<EditBookInfo> mChapterInfoList;
	
	/**
	 * Maps a book ID to its sort number from work table B. It stays null when there are no
	 * purchased IDs, and SortContents then leaves the database order untouched.
	 */
	HashMap<String, Integer> mPurchasedContentsMap = null;
	
	public static EditBookActivity sharedInstance(){
		return mInstance;
	}

	private final String xpubloURL = "http://www.ebook-viewer.example/ebook/help/";
	/**
	 * Reset to E0000 before each request. It is replaced only when a failed response carries a key
	 * starting with E, and onPostExecute turns it into the shown message.
	 */
	private String mCurrentErrorCode = null;
	private String contentsListUrl = "https://www.ebook-viewer.example/ebook/contents.json";
	
	/**
	 * Cleared in onPreExecute, filled on the background thread, then read in onPostExecute and
	 * handed to the selection dialog.
	 */
	private ArrayList<UserContents> uContentsList = new ArrayList<UserContents>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.appear, R.anim.disappear);
		setContentView(R.layout.edit_chapter_layout);
		
		
		// 購入済コンテンツデータ読み込み
		DatabaseTransactions trans = DatabaseTransactions.getInstance(this);
		// 購入済コンテンツ(A)のIDリストを取得
		ArrayList<String> idList = trans.getPurchasedContensA();
		// A null ID list skips seeding entirely, which leaves mPurchasedContentsMap null and the
		// shelf unsorted.
		if (idList != null) {
			// 購入済コンテンツ(B: ソートするための作業テーブル)を取得する
			mPurchasedContentsMap = trans.getPurchasedContensB();
			// Seeding happens only when table B is absent. The IDs are numbered in list order, so
			// IDs X, Y and Z get 1, 2 and 3, and later runs keep whatever numbers B already has.
			if (mPurchasedContentsMap == null) {
				// 作業テーブル(B)がない場合作成
				int contentsCount = 1;   // ソート順番号（1から開始）
				for (String contentsId : idList) {
					// 購入済コンテンツのソート順番号を保存
					trans.insertPurechasedContents(contentsId, contentsCount);
					contentsCount++;
				}
				// 作業テーブル(B)を取得
				mPurchasedContentsMap = trans.getPurchasedContensB();
			}
		}
		
		
		mListView = (ListView) findViewById(R.id.contentList);  
		// Must run after mListView is assigned, because both mode handlers call setAdapter on it.
		init();
		
    
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are acted on only in icon mode; in edit mode this listener ignores them.
				if(mode == ICON_MODE){
					ListView listView = (ListView) parent;
	                final EditBookInfo bookInfo = (EditBookInfo) listView.getItemAtPosition(position);
	                if(bookInfo != null){
	                	DatabaseTransactions transactions = DatabaseTransactions.getInstance(EditBookActivity.this);
	                	final Ebooks ebooks = transactions.getEbook(bookInfo.bookId);
	                	if(ebooks != null) {
	                		// A book bought as a whole is checked for a full download. Otherwise
	                		// it was bought chapter by chapter and is checked per chapter below.
	                		if (ebooks.isPurchased()) {
	                			// Opens directly only when the book is downloaded and not flagged
	                			// as updated. Any other state asks first whether to download.
	                			if(ContentsUtil.isDownloaded(EditBookActivity.this,  ebooks) && !ebooks.isUpdated()){
			                		ContentsUtil.showPage(EditBookActivity.this, ebooks.getBookID());
				        		}else {
				    				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				    						EditBookActivity.this);
				    				String title = getString(R.string.contents_download_confirmation_title);
				    				alertDialogBuilder.setTitle(title);
				    				String messgae = getString(R.string.download_confirmation_message, ebooks.getBookName());
				    				alertDialogBuilder.setMessage(messgae);
				    				alertDialogBuilder.setPositiveButton(getString(R.string.button_download),
				    						new DialogInterface.OnClickListener() {
				    							public void onClick(DialogInterface dialog,
				    									int which) {
				    								 Intent intent=new Intent(getApplicationContext(), ListBookOnClientActivity.class);
				    								 intent.putExtra("book_id", ebooks.getBookID());
				    								 // The target receives the book ID with auto set to
				    								 // true, and its static targetActivity field is set
				    								 // before launch.
				    								 intent.putExtra("auto", true);
				    								 ListBookOnClientActivity.targetActivity = 0;
				    								 intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				    									
				    								 // startActivity and finish wait for the exit
				    								 // animation to end, so the transition plays on this
				    								 // screen before it closes.
				    								 ActivitySwitcher.animationOut(findViewById(R.id.container),
				    												getWindowManager(),
				    												new ActivitySwitcher.AnimationFinishedListener() {
				    													@Override
				    													public void onAnimationFinished() {
				    														startActivity(intent);
				    														finish();
				    													}
				    												});
				    							}
				    			
				    						});
				    				alertDialogBuilder.setNegativeButton(getString(R.string.button_cancel),
				    						new DialogInterface.OnClickListener() {
				    							public void onClick(DialogInterface dialog,
				    									int which) {
				    								// Cancelling still opens the book when it is flagged
				    								// as updated. Otherwise the user stays on the shelf.
				    								if(ebooks.isUpdated()){
				    									ContentsUtil.showPage(EditBookActivity.this, ebooks.getBookID());
				    								}
				    							}
				    						});
				    				alertDialogBuilder.setCancelable(false);
				    				final AlertDialog alertDialog = alertDialogBuilder.create();
				    				alertDialog.show(); 
				        		}
	                		}else{
	                			 // For chapter-bought books, asks when any purchased chapter is
	                			 // missing or the book is flagged updated; otherwise it opens the
	                			 // book at once.
	                			 if (ContentsUtil.isNotDownloadedChapter(EditBookActivity.this,  ebooks) || ebooks.isUpdated()) {
				    				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				    						EditBookActivity.this);
				    				String title = getString(R.string.chapter_download_confirmation_title);
				    				alertDialogBuilder.setTitle(title);
				    				String messgae = getString(R.string.chapters_download_confirmation_message);
				    				alertDialogBuilder.setMessage(messgae);
				    				alertDialogBuilder.setPositiveButton(getString(R.string.button_download),
				    						new DialogInterface.OnClickListener() {
				    							public void onClick(DialogInterface dialog,
				    									int which) {
				    								 DatabaseTransactions trans = DatabaseTransactions
															.getInstance(getApplicationContext());
														List<BooksEntity.ChapterEntity> list = trans.getChapterInfos(ebooks.getBookID());
														ArrayList<String> nodownloadChapterIdList=new ArrayList<String>();
														// Collects only chapters that are purchased but not
														// downloaded. For a book that is merely updated with
														// every chapter present, the list sent is empty.
														for (int i = 0; i < list.size(); i++) {
															BooksEntity.ChapterEntity entity = list.get(i);
															if(entity.isPurchased() && !entity.isDownloaded()){
																nodownloadChapterIdList.add(entity.getChapterId());
															}
														}
				    								 Intent intent=new Intent(getApplicationContext(), ListBookOnClientActivity.class);
				    								 intent.putExtra("book_id", ebooks.getBookID());
				    								 intent.putStringArrayListExtra("chapter_ids", nodownloadChapterIdList);
				    								 intent.putExtra("auto", true);
				    								 ListBookOnClientActivity.targetActivity = 0;
				    								 intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				    									
				    								 ActivitySwitcher.animationOut(findViewById(R.id.container),
				    												getWindowManager(),
				    												new ActivitySwitcher.AnimationFinishedListener() {
				    													@Override
				    													public void onAnimationFinished() {
				    														startActivity(intent);
				    														finish();
				    													}
				    												});
				    							}
				    			
				    						});
				    				alertDialogBuilder.setNegativeButton(getString(R.string.button_cancel),
				    						new DialogInterface.OnClickListener() {
				    							public void onClick(DialogInterface dialog,
				    									int which) {
				    								if(ebooks.isUpdated()){
				    									ContentsUtil.showPage(EditBookActivity.this, ebooks.getBookID());
				    								}
				    							}
				    						});
				    				alertDialogBuilder.setCancelable(false);
				    				final AlertDialog alertDialog = alertDialogBuilder.create();
				    				alertDialog.show(); 
			        		     }else {
											ContentsUtil.showPage(EditBookActivity.this,
													ebooks.getBookID());
			                     }
	                		}
	                		
		                }
	                }    
		          }	
		}
	});
    
    // Published last, so sharedInstance never returns an instance whose list is not yet set up.
    mInstance = this;
    
    
	}
	
	/**
	 * Applies the current mode's button background and builds the matching adapter. It passes a
	 * null view, since neither handler reads its argument.
	 */
	public void init(){
		Button editButton = (Button) findViewById(R.id.editButton);
		if(mode == ICON_MODE){
			if(editButton != null) editButton.setBackgroundResource(R.drawable.shelf_minus);
			iconButtonOnclickListener(null);
		}
		else{
			if(editButton != null) editButton.setBackgroundResource(R.drawable.shelf_minus_red);
			editButtonOnclickListener(null);
		}
	}
	
	/**
	 * Builds mChapterInfoList from every book in the database. Books failing
	 * ContentsUtil.isPurchased are skipped, and any exception for one book is logged and drops
	 * only that book.
	 */
	protected void loadBookFromDatabase(){
		DatabaseTransactions transactions = DatabaseTransactions.getInstance(this);
		List<Ebooks> ebookList = transactions.getAllBooks();
		// The order moved by the up and down buttons is read again, so a reload keeps it.
		mPurchasedContentsMap = transactions.getPurchasedContensB();
		SortContents(ebookList);
		
		mChapterInfoList = new ArrayList<EditBookInfo>();
		for(Ebooks ebook:ebookList){
			try{
				if (ContentsUtil.isPurchased(this, ebook)) {
					// The thumbnail comes from app-private storage, under a file name formed by
					// the prefix plus the book ID. A missing file throws and the book is left out.
					FileInputStream fis = openFileInput("ebook_thumbnail_" + ebook.getBookID());
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
					// Books not yet downloaded get a grayscale thumbnail.
					if(!ContentsUtil.isDownloaded(EditBookActivity.this, ebook)){
						bitmap = ContentsUtil.getGrayScaleImage(bitmap);
					}
					Drawable ebookThumbnail = new BitmapDrawable(getResources(), bitmap);
					String titleBook = ebook.getBookName();
					Drawable newImage = null;
					// Shows the new badge when chapters are missing on a book not marked deleted,
					// or when the book is flagged updated whatever its deleted state.
					if((ContentsUtil.isNotDownloadedChapter(EditBookActivity.this, ebook) && !ebook.isDeleted()) || ebook.isUpdated()){
						newImage = getResources().getDrawable(R.drawable.new_icon); 
					}
					Drawable favoriteImage = null;
					if(ebook.isFavoriteBook()){
						favoriteImage = getResources().getDrawable(R.drawable.star_icon);
					}
					Drawable linkImage = null;
					// The link badge marks the same not-downloaded state as the grayscale
					// thumbnail.
					if(!ContentsUtil.isDownloaded(EditBookActivity.this, ebook)){
						linkImage = getResources().getDrawable(R.drawable.link_icon);
					}
	        		// Every row is built with a delete drawable; iconButtonOnclickListener clears
	        		// it afterwards, and editButtonOnclickListener sets it again.
	        		Drawable deleteDrawable = getResources().getDrawable(R.drawable.delete_hor);
	        		EditBookInfo info = new EditBookInfo(deleteDrawable, ebookThumbnail, titleBook, newImage, favoriteImage, linkImage);
	        		info.bookId = ebook.getBookID();
	        		mChapterInfoList.add(info);
				}
        		
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	
		}
	}

	protected void backButtonOnclickListener(View v){
		finish();
	}
	
	/**
	 * Icon mode: rows lose their delete image, the adapter gets false as its last argument, and a
	 * blue selector highlights tapped rows.
	 */
	protected void iconButtonOnclickListener(View v){
		loadBookFromDatabase();
		for (EditBookInfo ebi : mChapterInfoList){
        	ebi.deleteImage = null;
        }
		
		EditBookAdapter adapter = new EditBookAdapter(EditBookActivity.this, R.layout.edit_chapter_row, mChapterInfoList, false);
		mListView.setSelector(new ColorDrawable(Color.BLUE));
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Edit mode: every row gets the delete image, the adapter gets true, and a transparent
	 * selector keeps taps from highlighting rows.
	 */
	protected void editButtonOnclickListener(View v){
		loadBookFromDatabase();
		for (EditBookInfo ebi : mChapterInfoList){
        	ebi.deleteImage =  getResources().getDrawable(R.drawable.delete_hor);
        }
		
		EditBookAdapter adapter = new EditBookAdapter(EditBookActivity.this, R.layout.edit_chapter_row, mChapterInfoList, true);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setAdapter(adapter);
		
	}
	
	/**
	 * コンテンツをソートする
	 * @param contentsList コンテンツリスト
	 */
	private void SortContents(List<Ebooks> contentsList) {
		
		// Returns with the list untouched when there is nothing to sort or no stored order.
		if (contentsList == null || contentsList.isEmpty() || 
				mPurchasedContentsMap == null || mPurchasedContentsMap.isEmpty()) {
			return;
		}
		
		for (Ebooks contents : contentsList) {
			// 書籍一覧のbookIDを取得
			String contentsId = contents.getBookID();
			// Books absent from the map get 1. With map {A:2, B:1} and an unmapped C, C shares
			// number 1 with B, and ContentsComparator decides how they fall.
			if (mPurchasedContentsMap.containsKey(contentsId)) {
				// DBから取得してBをコンテンツのオブジェクトのソート順に設定
				contents.mOrderNumber = mPurchasedContentsMap.get(contentsId).intValue();
			} else {
				// ソート順の設定なし。マップにないものはソート順1を設定
				contents.mOrderNumber = 1;
			}
		}
		// コンテンツをコンパレータを使用してソート
		ContentsComparator comparator = new ContentsComparator();
		// Sorts the caller's list in place, so loadBookFromDatabase walks the books already
		// reordered.
		Collections.sort(contentsList, comparator);	
	}
	/*
	 * コンテンツリストクリック
	 */
	public void onClickContents(View v) {
		
		// Switches to the contents list and closes this screen, so back does not return here.
		Intent intent = new Intent(this, ListBookOnClientActivity.class);
		startActivity(intent);
		finish();
	}
	
	/*
	 * 編集ボタンクリック
	 */
	public void onClickEdit(View v) {
		Intent intent = null;
		// From icon mode this restarts the activity in edit mode. From edit mode it goes to
		// ListBookOnClientActivity while mode stays EDIT_MODE.
		if (mode == ICON_MODE) {
			intent = new Intent(this, EditBookActivity.class);
			mode = EDIT_MODE;
		}
		else {
			intent = new Intent(this, ListBookOnClientActivity.class);
		}

		if (intent != null) {
			startActivity(intent);
			finish();
		}
		
	}
	
	/*
	 * 設定ボタンのクリックにより表示されるポップアップメニュー（設定、ユーザー情報）のイベントハンドラ
	 */
	public void onClickConfig(View v) {

		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popup_menu, popup.getMenu());
		popup.show();

		// The listener is attached after show, yet it is in place before any item can be picked.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Returning false for ids not handled here leaves those menu items to default
				// handling.
				boolean isExecuted = true;
				
				switch (item.getItemId()) {
					case R.id.menu_item_preference :
						Intent intent_preferences = new Intent(EditBookActivity.this, ViewPreferencesActivity.class);
						startActivity(intent_preferences);
						break;
						
					case R.id.menu_item_user :
						FragmentManager manager = getFragmentManager();
						new UserInfoDialogFragment().show(manager, "dialog");
						break;

					default :
						isExecuted = false;
						break;
				}
				
				return isExecuted;
			}
		});
	}
	
	/*
	 * ヘルプページをブラウザで表示する
	 */
	public void onClickHelp(View v) {
		
		// Opens the help page in an external browser through ACTION_VIEW.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(xpubloURL));
		startActivity(intent);
	}
	
	/*
	 * 提供コンテンツ追加ボタンのクリックイベントハンドラ
	 */
	public void onClickContentsAdd(View v) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String mailAddress = preferences.getString("mail_address", "");
		// A stored mail address is required, because the request sends it as the user id. Without
		// one an error dialog is shown and no request is made.
		if (mailAddress.isEmpty()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditBookActivity.this);
			String title = getString(R.string.garvarex_app_title);
			alertDialogBuilder.setTitle(title);
			String messgae = getString(R.string.userinfo_empty_error_message);
			alertDialogBuilder.setMessage(messgae);
			alertDialogBuilder.setPositiveButton("OK",  null );
			alertDialogBuilder.setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			userContentsGetTask();
		}
	}
	
	/**
	 * Runs the contents-list request off the UI thread, then shows an error, an empty notice or
	 * the selection dialog.
	 */
	public void userContentsGetTask() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
            // コンテンツリスト取得処理                    
            protected void onPreExecute(){
            	// Clearing first keeps packages from an earlier request out of this run's list.
            	if (uContentsList != null) {
            		uContentsList.clear();
            	}
            	
                // デフォルトのエラーコードを設定
                mCurrentErrorCode = "E0000";
             }
            
            @Override
            protected Boolean doInBackground(Void... params) {
    	  
    			try {
    				DefaultHttpClient httpClient= new DefaultHttpClient();
    				HttpPost httpPost = new HttpPost(contentsListUrl);
    
    		    	JSONObject reqJson = new JSONObject();    	    	
    				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( EditBookActivity.this);
    		    	String mailAddress = prefs.getString( "mail_address", "" );
    		    	String password = prefs.getString( "password", "" );
    		        
    		        // POSTパラメータ設定
    		        reqJson.put("id", mailAddress);
    		        reqJson.put("password", password);
    		        StringEntity se = new StringEntity( reqJson.toString() );
    				httpPost.setEntity(se);
    				httpPost.setHeader("Accept", "application/json");
    				httpPost.setHeader("Content-Type", "application/json");
    				
    				// HTTPリクエスト送信
    				HttpResponse response = httpClient.execute(httpPost);
    				// Any status other than 200 fails with the error code still at its default.
    				final int status = response.getStatusLine().getStatusCode();
    				
    				if(status != HttpStatus.SC_OK) {
    	        		return false;
    	        	}
    				
    				// JSON形式のレスポンスを取得
    				ByteArrayOutputStream op = new ByteArrayOutputStream();
    				response.getEntity().writeTo(op);
    				// ByteArrayOutputStream.toString decodes the body with the platform default
    				// charset.
    				String resData = op.toString();
                    
                    // JSONからステータスを抽出
                    JSONObject resJson = new JSONObject(resData);
                    // getString throws JSONException when status is missing, and that ends up
                    // returning false.
                    String statusValue = resJson.getString("status");
                    // An empty or ng status fails the request. The first key starting with E that
                    // the iterator yields becomes the error code; with none, the default stays.
                    if (statusValue.isEmpty() || statusValue.equals( "ng" )) {
                    	Iterator<String> keys = resJson.keys();
                    	while (keys.hasNext()) {
                    	    String keyName = keys.next();
                    	    if (keyName.startsWith("E")) {
                    	    	mCurrentErrorCode = keyName;
                    	        break;
                    	    }
                    	}
                    	return false;
                    }
                    
    	            // JSONデータから取得しているコンテンツを処理する
    				Iterator<String> keys = resJson.keys();
    				while (keys.hasNext()) {
    					
    				    String keyName = keys.next();
    				    // status以外を処理する
    				    if (!keyName.equals( "status" )) {
    				    	// そのパッケージが存在するかチェック。無いものだけ処理
    				    	if (GarvaRexUtil.getContents(EditBookActivity.this, keyName) == null) {
    				    		JSONObject jo = resJson.getJSONObject(keyName);
    				    		String title = jo.getString("title");
    				    		int lc = Integer.parseInt(jo.getString("license_num"));
    				    		
    				    		// JSONのキーと値からUserContentsを生成
    				    		UserContents uContents = new UserContents(keyName, title, lc);
    				    		
    					    	uContentsList.add(uContents);
    				    	}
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
    			// Success does not mean there are packages; onPostExecute checks for an empty list
    			// separately.
    			return true;
    		}
            
            @Override
    		protected void onPostExecute(Boolean result) {
    			
    			// Failure covers HTTP, JSON and I/O errors alike; the message shown depends only
    			// on mCurrentErrorCode.
    			if (!result) {
    				// コンテンツ情報取得失敗
                	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( EditBookActivity.this );
     				String title = getString( R.string.garvarex_app_title );
     				alertDialogBuilder.setTitle(title);
     				String messgae = GarvaRexUtil.getErrorMessage( mCurrentErrorCode );
     				alertDialogBuilder.setMessage( messgae );
     				alertDialogBuilder.setPositiveButton("OK",  null );
     				alertDialogBuilder.setCancelable(false);
     				AlertDialog alertDialog = alertDialogBuilder.create();
     				alertDialog.show();
        		} else {
        			// Even a successful response can leave the list empty when every package is
        			// already installed.
        			if (uContentsList.isEmpty()) {
        				// 取得コンテンツなし
        				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditBookActivity.this);
        				String title = getString( R.string.contents_empty_alert_title );
        				alertDialogBuilder.setTitle(title);
        				String messgae = getString( R.string.contents_empty_alert_message );
        				alertDialogBuilder.setMessage(messgae);
        				alertDialogBuilder.setPositiveButton("OK",  null );
        				alertDialogBuilder.setCancelable(false);
        				AlertDialog alertDialog = alertDialogBuilder.create();
        				alertDialog.show();
        			} else {
        				// 提供コンテンツリストダイヤログ表示
        				FragmentManager manager = getFragmentManager();
        				// The dialog receives the list itself, and its selection returns through
        				// OnContentsSelected on this activity.
        				ContentsListDialogFragment dlg = new ContentsListDialogFragment(uContentsList);
        				dlg.setOnContentsSelectedAction(EditBookActivity.this);
        				dlg.show(manager, "dialog");
        			}
        		}
    		}  
                  	            
        };
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
	
	/**
	 * 提供コンテンツリストのリスナー
	 */
	@Override
	public void OnContentsSelected(final UserContents contents) {
		// ライセンス確認ダイヤログ表示
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( EditBookActivity.this );
		String title = getString(R.string.contents_license_confirmation_title);
		alertDialogBuilder.setTitle(title);
		String messgae = getString(R.string.license_confirmation_message, contents.getLicenseCount());
		alertDialogBuilder.setMessage(messgae);
		// The button labelled Cancel is the positive one and does nothing. The one labelled OK,
		// set as negative, starts the handoff.
		alertDialogBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			
            @Override
			public void onClick(DialogInterface dialog, int which) {
            	// キャンセルの場合何もしない
            }
        });
        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
        	
            @Override
			public void onClick(DialogInterface dialog, int which) {
            	 Intent intent=new Intent(getApplicationContext(), ListBookOnClientActivity.class);
				 // Only the package ID is passed; unlike a book download, no book_id or auto flag
				 // is sent.
				 intent.putExtra("package_id", contents.getPackageId());
				 ListBookOnClientActivity.targetActivity = 0;
				 intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				 ActivitySwitcher.animationOut(findViewById(R.id.container),
						 getWindowManager(),
							new ActivitySwitcher.AnimationFinishedListener() {
								@Override
								public void onAnimationFinished() {
									startActivity(intent);
									finish();
								}
							});
            }
        });
        alertDialogBuilder.setCancelable(false);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}	
}
