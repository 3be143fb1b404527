/*
 * Shows one downloaded book's pages full screen and keeps the toolbars in step with the current
 * page. onCreate loads the Contents for an id taken from saved state or the launching intent. When
 * the book forbids rotation it locks the orientation, then it sizes the page view. It then wires
 * the table-of-contents and bookmark popups, the return button, full-text search, the back-to-list
 * button and the thumbnail strip with its seek bar. Each jump path follows the same sequence: move
 * the page view, remember the source page for the return button, select and scroll the strip, set
 * the seek bar, and record the last read page. Page index, strip position and 1-based display
 * number are kept apart, and the strip runs backward when the feed direction is 1.
 */
package jp.co.garvarex.xpviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.garvarex.xpviewer.activities.BookDetailActivity;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.config.TextSearchResult;
import jp.co.garvarex.xpviewer.download.ListBookOnClientActivity;
import jp.co.garvarex.xpviewer.interfaces.HorizontalListView;
import jp.co.garvarex.xpviewer.quickaction.ActionItem;
import jp.co.garvarex.xpviewer.quickaction.QuickAction;

public class ContentsPageActivity extends Activity {
	/**
	 * Id of the open book. A non-empty id from restored state wins over the CHAPTER_ID extra. It
	 * keys bookmark rows and search queries.
	 */
	private String mContentsId = null; 
	private Contents 			mCurrentContents = null;
	private ContentsPageView	mContentsPageView = null;
	private View mToolbarTop = null;
	private View mToolbarBottom = null;
	private HorizontalListView mNavImageListView = null;
	private NavigationItemAdapter mNavItemAdapter = null;
	/**
	 * Also used by the scroll handler to shift the selection in a reversed strip.
	 */
	private int mNavImageCount = 0;			// ナビバー表示数
	private float mNavImageWidth = 0.0f;	// ナビバー画像幅
	private SeekBar mNavImageSeekBar = null;
	private TextView mNavTextView = null;
	private Button mIndexButton = null;
	private QuickAction mTableOfContentsAction;			// 目次・ブックマーク
	private QuickAction mListBookmarkQuickAction;		// 目次・ブックマーク
	private Button mReturnButton = null;
	private Button mBookmarkButton = null;
	private Button mSearchButton = null;
	private QuickAction mSearchAction;				// 全文検索
	private String mCurrentSearchWord = null;	// 全文検索ワード
	private Button mContentsButton = null;
	/**
	 * Decides which popup or screen the index button opens. The popups' cross links switch it, and
	 * startTocActivity and startBookMarkActivity set it.
	 */
	private int mIndexViewMode = 0;		// 0:目次　1:ブックマーク
	
	/**
	 * Page index the return button goes back to, or -1 when there is none. Jumps that land on
	 * another page set it, and ordinary page turns clear it.
	 */
	private int mJumpSrcIndex = -1;
	/**
	 * Holds the most recently created activity, assigned near the end of onCreate and handed out
	 * by sharedInstance. Nothing in this class resets it.
	 */
	private static ContentsPageActivity instance = null;
	
	public static ContentsPageActivity sharedInstance () {
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// タイトル行削除
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// ステータスバーを非表示
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.pdf_view);
		
		// 表示向き (0:横 1:縦)
		Configuration config = getResources().getConfiguration();
		// 0 when the screen is currently landscape, 1 otherwise. Below, it only decides whether a
		// tall page is fitted as a two-page spread.
		int displayOrientation = (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 0 : 1;
		
		// ContentsPageView生成
		FrameLayout parentView = (FrameLayout)findViewById(R.id.root_view);
		parentView.setBackgroundColor(Color.BLACK);
		
		mContentsPageView = new ContentsPageView(this,parentView);
		mToolbarTop = findViewById(R.id.toolbar_top);
		mToolbarBottom = findViewById(R.id.toolbar_bottom);
		mNavImageListView = (HorizontalListView)findViewById(R.id.listview);
		mNavImageSeekBar = (SeekBar)findViewById(R.id.seekBar_Nav);

		// ボタン
		mIndexButton 	= (Button)findViewById(R.id.toolbar_top_btn_index);	// 目次・ブックマークボタン
		mReturnButton	= (Button)findViewById(R.id.returnButton);			// 復旧ボタン
		mBookmarkButton	= (Button)findViewById(R.id.bookmarkButton);			// ブックマークボタン
		mSearchButton 	= (Button)findViewById(R.id.button_search);			// 全文検索ボタン
		mContentsButton = (Button)findViewById(R.id.backButton);			// コンテンツ一覧ボタン
		
		// 栞からの復旧
		int pageIndex = 0;
		// Restored state takes priority. Once it supplies a non-empty id, the intent extras are
		// not read, so OPEN_PAGE_NUMBER stays 0 and the saved page index is kept.
		if(savedInstanceState != null) {
			String contentsId = savedInstanceState.getString("ContentsId");
			mContentsId = contentsId;
			pageIndex = savedInstanceState.getInt("PageIndex");
			mCurrentSearchWord = savedInstanceState.getString("SearchWord", "");
		}
		int open_page_number = 0;
		if (mContentsId == null || mContentsId.isEmpty()) {
			Bundle extras = getIntent().getExtras();
			// OPEN_PAGE_NUMBER is a display page number, not an index; it is converted to an index
			// further down.
			if (extras != null) {
				mContentsId = extras.getString("CHAPTER_ID");
				open_page_number = extras.getInt("OPEN_PAGE_NUMBER", 0);
			}
		}
		
		// Contentsロード
		Contents contents = new Contents(mContentsId);
		mCurrentContents = contents;
		String contentsRootDirectory = getFilesDir().getAbsolutePath();
		contents.setContentsRootDirectory(contentsRootDirectory);
		// Loading must happen before everything below, since orientation, page size, feed
		// direction and every page list are read from the loaded contents.
		contents.load();
		
		// When the book forbids rotation, the activity is pinned to the book's layout orientation:
		// landscape for 0, portrait otherwise. The reversed variant is kept if the device is
		// currently held that way.
		if (contents.isEnableDisplayRotation() == false) {
			
			int displayOrientation_detail = AndroidUtil.getDisplayOrientation(this); 
		
			//////////////////////////////////
	        // 端末がAmazon製品の場合、補正をかける
	        //////////////////////////////////
	        if (Build.MANUFACTURER.equals("Amazon")) {
		        // 横画面（正順／逆順）を入れ替える
				if (displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					displayOrientation_detail = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				} else if (displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					displayOrientation_detail = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
			}
		
			// For the check below, the display orientation has already had its two landscape
			// variants swapped on devices whose manufacturer string matches.
			if (contents.getLayoutOrientation() == 0) {
				if (displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				if (displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}
		
        // ブックマーク情報を設定する
		updateBookmarkInfo();
		
        // オリジナルサイズ
        int pageOrigWidth = contents.getPageWidth();
        int pageOrigHeight = contents.getPageHeight();
        mContentsPageView.setPageSize(pageOrigWidth,pageOrigHeight);
        
        // 表示指定サイズ
        mContentsPageView.setLayoutOrientation(contents.getLayoutOrientation());
        int imageWidth = pageOrigWidth;
        // A page taller than wide on a landscape screen is fitted as two pages side by side. For
        // example, a 600x800 page is fitted as 1200x800, so the spread shares the width.
        if(pageOrigWidth < pageOrigHeight) {
        	if(displayOrientation == 0) {
        		imageWidth = pageOrigWidth * 2;
        	}
        }
        // The fitted size becomes both the page view's own view size and its layout size in the
        // frame.
        Point adjustSize = AndroidUtil.getDisplayFitImageSize(this,imageWidth,pageOrigHeight,0);
        mContentsPageView.setViewSize(adjustSize.x, adjustSize.y);
        
        // ページ送り方向
        mContentsPageView.setPageFeedDirection(contents.getPageFeedDirection());
        
        // レイアウト設定
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adjustSize.x,adjustSize.y);
        mContentsPageView.setLayoutParams(layoutParams); 
        // The page view is added to the root frame only after its size and layout params are set.
        parentView.addView(mContentsPageView);
        
        // ツールバー
        View view = contents.isShowNavBar() ? mToolbarBottom : null;
      	mContentsPageView.setToolBar(mToolbarTop, view);
      	 
        // フリップアニメーションの有効無効
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      	// The flip animation preference defaults to off when never set.
      	boolean flipAnimEnable = prefs.getBoolean("flip_animation", false);
      	mContentsPageView.setFlipAnimEnable(flipAnimEnable);
      	
        // Contents設定
      	mContentsPageView.setContents(contents);

      	// 指定ページを開く
      	if (open_page_number != 0) {
      		pageIndex = mCurrentContents.getPageIndex(open_page_number);
      		// ページが見つからない場合は最初のページを表示する
      		if (pageIndex == -1) {
      			pageIndex = 0;
      		}
      	}

      	// ページ移動
      	mContentsPageView.movePage(pageIndex);
      	// 最終閲覧ページの記録
      	registLastReadPage(pageIndex);
        
      	// 目次・ブックマーク
      	initializeIndexButton();
      	// 復旧ボタン
      	initializeReturnButton();
      	// ブックマークボタン
      	initializeBookmarkButton();
        // 全文検索
      	initializeSearchButton();
      	// コンテンツ一覧ボタン
      	initializeContentsButton();
      	// ナビバー
      	initializeNavBar();
        
        //　インスタンス保持
        instance = this;
        
        // ページ移動リスナ設定
        mContentsPageView.setOnMovePageActionListener(new ContentsPageView.OnMovePageActionListener() {
			// Runs for ordinary page turns. Besides syncing the strip, seek bar and last read
			// page, it drops any pending return target, since the reader has moved on.
			@Override
			public void OnMovePage(int index) {
				// ナビバー選択
				 int adapterIndex = index;
		        // Strip positions run backward when the feed direction is 1; for example, with 20
		        // pages, index 3 sits at position 16.
		        if(mCurrentContents.getPageFeedDirection() == 1) {
		        	adapterIndex = mCurrentContents.getPageList().size() - 1 - adapterIndex;
		        }
				mNavItemAdapter.setSelectedItem(adapterIndex);
				mNavItemAdapter.notifyDataSetChanged();
		        // ナビゲーションバースクロール
		        mHandlerNavBarScroll.sendEmptyMessage(index);
		        // プログレスバー
		        mNavImageSeekBar.setProgress(index+1);
		        
		        // 最終閲覧ページの記録
		        registLastReadPage(index);
		        // 復帰用ボタンを無効にする
		        mJumpSrcIndex = -1;
		        mReturnButton.setEnabled(false);
			} 	
        });
        
        // ページ移動リスナ設定
        mContentsPageView.setOnMovePageByButtonActionListener(new ContentsPageView.OnMovePageByButtonActionListener() {
			// Runs after a button-driven move. The page before the move becomes the return target,
			// while the record uses the page reached.
			@Override
			public void OnMovePageByButton(int beforeIndex) {
		        // 復旧用ボタンを有効にする
		        mJumpSrcIndex = beforeIndex;
		        mReturnButton.setEnabled(true);
		        // 最終閲覧ページの記録
		        registLastReadPage(mContentsPageView.getCurrentPageIndex());				
			} 	
        });
        
        // 下部ツールバー表示
        mContentsPageView.setOnShowBottomToolbarActionListener(new ContentsPageView.OnShowBottomToolbarActionListener() {
			// Re-scrolls the strip to the current page each time the bottom toolbar appears, so it
			// opens on the visible page.
			@Override
			public void OnShowBottomToolbar() {
		        int currentIndex = mContentsPageView.getCurrentPageIndex();
		        mHandlerNavBarScroll.sendEmptyMessage(currentIndex);		
			}
        });
        

	}

	//====================================
	// InitializeIndexButton
	//====================================
	private void initializeIndexButton() {
		// Opens either a full-screen activity or an anchored popup, as
		// XPViewerSystem.isTocWindowFull decides, and in both cases the one matching
		// mIndexViewMode.
		mIndexButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(XPViewerSystem.isTocWindowFull()) {
					if(mIndexViewMode == 0) {
						startTocActivity();
					} else {
						startBookMarkActivity();
					}
				}else{
					if(mIndexViewMode == 0) {
						mTableOfContentsAction.show(v);
					} else {
						mListBookmarkQuickAction.show(v);
					}
				}
			}
		});
		
		// 目次
		mTableOfContentsAction = new QuickAction(this, 1, 0, mIndexButton, mCurrentContents.getName());
		int itemCount = 1;
		List<IndexInfo> indexList = mCurrentContents.getIndexList();
		if(indexList == null || indexList.isEmpty() == true) {
			// チャプター情報取得
			List<Chapter> chapterList = mCurrentContents.getChapterList();
			for(Chapter chapter: chapterList) {
				String chapterID = chapter.getId();
				String chapterTitle = chapter.getTitle();
				String thumbnailPath = chapter.getThumbnailFile();
				// A chapter with start page 0 gets a null start number. Clicking such an entry
				// shows the not-purchased dialog below instead of moving.
				String startPageNo = null;
				if(chapter.getStartPageNo() != 0) {
					startPageNo = Integer.toString(chapter.getStartPageNo());
				}
				String nombre = chapter.getStartNombre();
				ActionItem itemChapter = new ActionItem(chapterID, chapterTitle, thumbnailPath, startPageNo, 0, nombre);
				mTableOfContentsAction.addActionItem(itemChapter);
				itemCount++;
			}	
		} else {
			// 目次情報取得
			for(IndexInfo indexInfo: indexList) {
				// Index entries get sequential ids starting at 1 and carry their page number and
				// nesting level.
				String actionId = String.valueOf(itemCount);
				String pageNo = String.valueOf(indexInfo.getPageNumber());
				ActionItem itemIndex = new ActionItem(actionId, indexInfo.getPageTitle(), null, pageNo, indexInfo.getPageLevel(), null);
				mTableOfContentsAction.addActionItem(itemIndex);
				itemCount++;
			}
		}
		mTableOfContentsAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, View v, String itemId) { 
				if(v != null){
					// Each row view carries its ActionItem as its tag, which is how the click
					// recovers the page number.
					ActionItem actionItem = (ActionItem)v.getTag();
					String pageStartNumber = actionItem.getPageStarNumber();
					if (pageStartNumber != null && !pageStartNumber.isEmpty()) {
						int displayPageNo = Integer.parseInt(actionItem.getPageStarNumber());
						// The entry holds a display number, resolved here to a page index. A
						// result of -1 means no such page, and the click does nothing.
						int pageIndex = mCurrentContents.getPageIndex(displayPageNo);
						if (pageIndex != -1) {
							// 現在のページインデックス
							int srcPageIndex = mContentsPageView.getCurrentPageIndex();
							// ページ移動
							mContentsPageView.movePage(pageIndex);
							// 復帰用ボタンを有効にする
							if (srcPageIndex != pageIndex) {
								mJumpSrcIndex = srcPageIndex;
								mReturnButton.setEnabled(true);									
							}
							
							// ナビバー選択
							mNavItemAdapter.setSelectedItem(navItemPosition(pageIndex));
							mNavItemAdapter.notifyDataSetChanged();
							// ナビゲーションバースクロール
							mHandlerNavBarScroll.sendEmptyMessage(pageIndex);
							// プログレスバー
							mNavImageSeekBar.setProgress(displayPageNo);
							// 最終閲覧ページの記録
							registLastReadPage(pageIndex);
						}

					} else {
						// With no start number, the dialog offers to open the book's detail
						// screen, passing the book's id as book_id.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ContentsPageActivity.this);
						alertDialogBuilder.setTitle(R.string.confirmation_title_nopurchased);
						alertDialogBuilder.setMessage(R.string.confirmation_message_nopurchased);
						alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
					        	Intent i = new Intent(ContentsPageActivity.this, BookDetailActivity.class); 
					        	i.putExtra("book_id", mCurrentContents.getId());
					        	startActivity(i);
							}
						});
						alertDialogBuilder.setNegativeButton(R.string.no, null);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();							
					}
				}
			}
		});
		
		// The popup's bookmark-list link swaps to the bookmark popup and remembers that mode for
		// the next press of the index button.
		mTableOfContentsAction.setOnBookmarkListClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTableOfContentsAction.dismiss();
				mListBookmarkQuickAction.show(mIndexButton);
				mIndexViewMode = 1;
			}
		});
		
		// ブックマーク
		mListBookmarkQuickAction = new QuickAction(this, 1, 1, mIndexButton, mCurrentContents.getName());
		
		// The bookmark popup lists only pages already flagged, which is why updateBookmarkInfo
		// runs before this in onCreate.
		List<Page> pageList = mCurrentContents.getPageList();
		for(Page page: pageList) {
			if(page.isBookMark() == true) {
				String pageID = page.getId();
				String pageTitle = page.getTitle();
				String thumbnailPath = page.getThumbnailFile();
				String startPageNo = Integer.toString(page.getDisplayPageNo());
				String nombre = page.getNombre();
				ActionItem itemChapter = new ActionItem(pageID, pageTitle, thumbnailPath, startPageNo, 1, nombre);
				mListBookmarkQuickAction.addActionItem(itemChapter);
			}
		}
		mListBookmarkQuickAction.setOnTableOfContentsClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListBookmarkQuickAction.dismiss();
				mTableOfContentsAction.show(mIndexButton);
				mIndexViewMode = 0;
			}
		});

		// Adds the current page only when it is not yet bookmarked, so a second tap inserts no
		// duplicate row or entry. The database row, the page flag and the popup entry are updated
		// together.
		mListBookmarkQuickAction.setOnAddBookmarkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseTransactions transactions = DatabaseTransactions.getInstance(getApplicationContext());
				// 現在のページインデックス
				int currentPageIndex = mContentsPageView.getCurrentPageIndex();
				Page currentPage = mCurrentContents.getPageMap().get(currentPageIndex);
				if(currentPage != null && currentPage.isBookMark() == false){
					transactions.insertBookmark(mContentsId, currentPageIndex);
					currentPage.setBookMark(true);
					// 一覧に追加
					ActionItem item = new ActionItem(currentPage.getId(), currentPage.getTitle(), currentPage.getThumbnailFile(), Integer.toString(currentPage.getDisplayPageNo()), 1, currentPage.getNombre());
					mListBookmarkQuickAction.addActionItem(item);
				}
			}
		});

		mListBookmarkQuickAction.setOnDeleteItemClickListener(new QuickAction.OnDeleteItemClickListener() {
			@Override
			public void onDeleteItemClick(QuickAction source, View v) { 
				if(v != null){
					DatabaseTransactions transactions = DatabaseTransactions.getInstance(getApplicationContext());
					ActionItem actionItem = (ActionItem)v.getTag();
					// The page index is taken as the display number minus one. For example, an
					// entry showing page 12 deletes the row for index 11. A number with no page in
					// the map deletes nothing.
					int deleteDisplayPageNo = Integer.parseInt(actionItem.getPageStarNumber());
					int deletePageIndex = deleteDisplayPageNo - 1;
					Page page = mCurrentContents.getPageMap().get(deletePageIndex);
					if(page != null){
						transactions.deleteBookmark(mContentsId, deletePageIndex);
						page.setBookMark(false);
					}
					
				}
			}
		});
		
		mListBookmarkQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, View v, String itemId) { 
				if(v != null){
					ActionItem actionItem = (ActionItem)v.getTag();
					int displayPageNo = Integer.parseInt(actionItem.getPageStarNumber());
					// Uses the same display-number-minus-one mapping as the delete handler.
					// containsKey skips numbers with no page in the map.
					int pageIndex = displayPageNo - 1;
					if(mCurrentContents.getPageMap().containsKey(pageIndex)){
						// 現在のページインデックス
						int srcPageIndex = mContentsPageView.getCurrentPageIndex();
						// ページ移動
						mContentsPageView.movePage(pageIndex);
						// 復帰用ボタンを有効にする
						if (srcPageIndex != pageIndex) {
							mJumpSrcIndex = srcPageIndex;
							mReturnButton.setEnabled(true);
						}
						
						// ナビバー選択
						mNavItemAdapter.setSelectedItem(navItemPosition(pageIndex));
						mNavItemAdapter.notifyDataSetChanged();
						// ナビゲーションバースクロール
						mHandlerNavBarScroll.sendEmptyMessage(pageIndex);
						// プログレスバー
						mNavImageSeekBar.setProgress(displayPageNo);
						// 最終閲覧ページの記録
						registLastReadPage(pageIndex);
					}
				}
			}
		});
		
        // ContentsViewer設定に従って表示非表示を切替える
        int visibility = mCurrentContents.isShowTableOfContents() ? View.VISIBLE : View.INVISIBLE;
        mIndexButton.setVisibility(visibility);
	}
	
	//====================================
	// InitializeReturnButton
	//====================================
	private void initializeReturnButton() {
		// Starts disabled; only a jump to a different page enables it.
		mReturnButton.setEnabled(false);
		mReturnButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// -1 means there is no return target, so the click is ignored.
				if (mJumpSrcIndex != -1) {
					// 移動元ページへ戻る
					mContentsPageView.movePage(mJumpSrcIndex);
					// ナビバー選択
					mNavItemAdapter.setSelectedItem(navItemPosition(mJumpSrcIndex));
					mNavItemAdapter.notifyDataSetChanged();
					// ナビゲーションバースクロール
					mHandlerNavBarScroll.sendEmptyMessage(mJumpSrcIndex);
					// プログレスバー
					mNavImageSeekBar.setProgress(mJumpSrcIndex + 1);
					// 最終閲覧ページの記録
					registLastReadPage(mJumpSrcIndex);

					// Clearing afterwards makes the return one-shot; a second press does nothing
					// until another jump.
					mJumpSrcIndex = -1;
					mReturnButton.setEnabled(false);
				}
			}
		});
	}
	
	//====================================
	// InitializeBookmarkButton
	//====================================
	private void initializeBookmarkButton() {
		
		// Works like the bookmark popup's add action, but also confirms with a centred toast. If
		// the page is already bookmarked, it reports that instead of inserting a duplicate.
		mBookmarkButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				DatabaseTransactions transactions = DatabaseTransactions.getInstance(getApplicationContext());
				// 現在のページインデックス
				int currentPageIndex = mContentsPageView.getCurrentPageIndex();
				Page currentPage = mCurrentContents.getPageMap().get(currentPageIndex);
				if(currentPage != null){
					if(currentPage.isBookMark() == false){
						transactions.insertBookmark(mContentsId, currentPageIndex);
						currentPage.setBookMark(true);
						// 一覧に追加
						ActionItem item = new ActionItem(currentPage.getId(), currentPage.getTitle(), currentPage.getThumbnailFile(), Integer.toString(currentPage.getDisplayPageNo()), 1, currentPage.getNombre());
						mListBookmarkQuickAction.addActionItem(item);
						// alert
						Toast toast = Toast.makeText(ContentsPageActivity.this, R.string.bookmark_add, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else{
						Toast toast = Toast.makeText(ContentsPageActivity.this, R.string.bookmark_already_exist, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
		});
		
        // ContentsViewer設定に従って表示非表示を切替える
        int visibility = mCurrentContents.isShowTableOfContents() ? View.VISIBLE : View.INVISIBLE;
        // The bookmark button follows the same table-of-contents flag as the index button.
        mBookmarkButton.setVisibility(visibility);
	}
	
	//====================================
	// initializeSearchButton
	//====================================
	private void initializeSearchButton() {
		
		mSearchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The popup is shown with the last search word, so a restored or earlier query
				// reappears.
				mSearchAction.setSearchWord(mCurrentSearchWord);
				mSearchAction.show(v);
			}
		});
				
		// Created after the click listener is set; this works because the listener reads the field
		// only when clicked.
		mSearchAction = new QuickAction(this, 1, 2, mSearchButton, null);
		
		// 全文検索未実施の場合のみコンテンツ文字列を検索
		if( mCurrentSearchWord != null && !mCurrentSearchWord.isEmpty()) {
			if(mSearchAction.isActionItemEmpty() == true){
				List<TextSearchResult> searchResult = DatabaseTransactions.getInstance(getApplicationContext()).searchTextGetPageDiplay(mContentsId, mCurrentSearchWord);
				if(searchResult != null){
					mSearchAction.setSearchResultCount(searchResult.size());
				}
				if(searchResult != null && searchResult.size() >= 1){
					for(TextSearchResult res: searchResult){
						// Search hits carry 1-based page numbers; page 7, for example, looks up
						// index 6. Hits whose page is not in the map are dropped.
						int pageIndex = res.getPageNo() - 1;
						Page page = mCurrentContents.getPageMap().get(pageIndex);
						if(page != null){
							// 一覧に追加
							ActionItem item = new ActionItem(page.getId(), res.getSearchHitText(), page.getThumbnailFile(), Integer.toString(page.getDisplayPageNo()), 1, page.getNombre());
							mSearchAction.addActionItem(item);
						}
					}
				}
			}
		}
		
		mSearchAction.setOnSearchStartListener(new QuickAction.OnSearchStartListener() {
			@Override
			public void onSearchStart(String keyword) {
				mSearchAction.dismiss();
				// The typed keyword is trimmed. An empty result reopens the popup with a count of
				// 0 and no query run.
				String searchWord = keyword.trim();
				
				if(searchWord == null || searchWord.length() < 1){
					mCurrentSearchWord = searchWord;
					mSearchAction.setSearchWord(mCurrentSearchWord);
					mSearchAction.setSearchResultCount(0);
					mSearchAction.show(mSearchButton);
					
				}else {
					// A null result leaves the previous count in place. A null or empty result
					// reopens the popup with only the word set.
					List<TextSearchResult> searchResult = DatabaseTransactions.getInstance(getApplicationContext()).searchTextGetPageDiplay(mContentsId, searchWord);
					if(searchResult != null){
						mSearchAction.setSearchResultCount(searchResult.size());
					}
					if(searchResult == null || searchResult.size() < 1){
						mCurrentSearchWord = searchWord;
						mSearchAction.setSearchWord(mCurrentSearchWord);
						mSearchAction.show(mSearchButton);
					}else{
						for(TextSearchResult res: searchResult){
							int pageIndex = res.getPageNo() - 1;
							Page page = mCurrentContents.getPageMap().get(pageIndex);
							if(page != null){
								// 一覧に追加
								ActionItem item = new ActionItem(page.getId(), res.getSearchHitText(), page.getThumbnailFile(), Integer.toString(page.getDisplayPageNo()), 1, page.getNombre());
								mSearchAction.addActionItem(item);
							}
						}
						// After the hits are added, the new word is stored and the popup reopens
						// on the search button.
						mCurrentSearchWord = searchWord;
						mSearchAction.setSearchWord(mCurrentSearchWord);
						mSearchAction.show(mSearchButton);
					}
				}
			}
		});
		
		mSearchAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, View v, String itemId) { 
				if(v != null){
					// 検索結果ページへ移動
					ActionItem actionItem = (ActionItem)v.getTag();
					// Result entries hold display numbers, turned into an index by subtracting
					// one.
					int diplayPageNo = Integer.parseInt(actionItem.getPageStarNumber());
					int pageIndex = diplayPageNo - 1;
					// 現在のページインデックス
					int srcPageIndex = mContentsPageView.getCurrentPageIndex();
					// ページ移動
					mContentsPageView.movePage(pageIndex);
					// 復帰用ボタンを有効にする
					if (srcPageIndex != pageIndex) {
						mJumpSrcIndex = srcPageIndex;
						mReturnButton.setEnabled(true);									
					}
					// ナビバー選択
					mNavItemAdapter.setSelectedItem(navItemPosition(pageIndex));
					mNavItemAdapter.notifyDataSetChanged();
					// ナビゲーションバースクロール
					mHandlerNavBarScroll.sendEmptyMessage(pageIndex);
					// プログレスバー
					mNavImageSeekBar.setProgress(diplayPageNo);
					// 最終閲覧ページの記録
					registLastReadPage(pageIndex);					
				}
			}
		});
		
        // ContentsViewer設定に従って表示非表示を切替える
        int visibility = mCurrentContents.isShowSearchTool() ? View.VISIBLE : View.INVISIBLE;
        mSearchButton.setVisibility(visibility);
	}
		
		
	//====================================
	// InitializeContentsButton
	//====================================
	private void initializeContentsButton() {
		// Ends the page view and drops the reference before opening the book list and finishing,
		// the same teardown the back key does.
		mContentsButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// ContentsPageView終了
				if(mContentsPageView != null){
					mContentsPageView.endContents();
					mContentsPageView = null;
				}
				Intent intent = new Intent(ContentsPageActivity.this, ListBookOnClientActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		//　エディション毎に独自の修正を加える
        if( XPViewerSystem.getAppEdition() == 1){
        	// コンテンツ一覧ボタン非表示の場合
        	mContentsButton.setVisibility(View.INVISIBLE);
        }

	}
	
	/**
	 * The nav strip position of a page index. The strip holds the pages in reverse order when the
	 * feed direction is 1, as OnMovePage maps them.
	 */
	private int navItemPosition(int pageIndex) {
		// For example, with 20 pages and feed direction 1, index 0 maps to position 19 and index
		// 19 to position 0.
		return mCurrentContents.getPageFeedDirection() == 1 ? mCurrentContents.getPageList().size() - 1 - pageIndex : pageIndex;
	}

	//====================================
	// InitializeNavBar
	//====================================
	private void initializeNavBar() {
		
		// ページ送り方向が逆の場合はページ順を反転する
		List<Page> pageListTemp = mCurrentContents.getPageList();
		List<Page> pageList;
		if(mCurrentContents.getPageFeedDirection() == 1) {
			// A reversed copy leaves the contents' own list untouched, so getPageList still
			// returns pages in index order for the mappings used elsewhere.
			ArrayList arrList = new ArrayList();
	        int pageCount = pageListTemp.size();
			for(int i = pageCount - 1; i >= 0; i-- ) { 
				arrList.add(pageListTemp.get(i));
			}
			pageList = arrList;
		} else {
			pageList = pageListTemp;
		}
		
		
		// ナビバーアダプタ作成
		Point thumsSize = mCurrentContents.getThumsSize();
		float imageOrigWidth = thumsSize.x;
		float imageOrigHeight = thumsSize.y;
		
		// 表示向き (0:横 1:縦)
		Configuration config = getResources().getConfiguration();
		int displayOrientation = (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 0 : 1;
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float displayWidth = displayMetrics.widthPixels;
		
		// Items per screen width are 8 or 10 in landscape and 4 or 6 in portrait. The larger count
		// applies when the layout orientation is not 0.
		if (displayOrientation == 0) {
			// 横
			if (mCurrentContents.getLayoutOrientation() == 0) {
				// 表示開き　単ページ
				mNavImageCount = 8;
			} else {
				// 表示開き　見開き
				mNavImageCount = 10;
			}
		} else {
			// 縦
			if (mCurrentContents.getLayoutOrientation() == 0) {
				// 表示開き　単ページ
				mNavImageCount = 4;
			} else {
				// 表示開き　見開き
				mNavImageCount = 6;			
			}
		}

		// ナビイメージ1枚のサイズ
		float imageWidthF = (int)(displayWidth / mNavImageCount);
		float imageHeightF = imageWidthF * (imageOrigHeight / imageOrigWidth);
		int imageWidth = (int)imageWidthF;
		mNavImageWidth = imageWidth;
		int imageHeight = (int)imageHeightF;

		// ナビバー上レイアウト
		RelativeLayout.LayoutParams layoutParamsListView = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.WRAP_CONTENT , imageHeight + 5);
		layoutParamsListView.addRule(RelativeLayout.ABOVE, R.id.page_seekbar);
		mNavImageListView.setLayoutParams(layoutParamsListView);
		// The adapter is built only once; a later call keeps the existing adapter and its page
		// list.
		if(mNavItemAdapter == null) {
			mNavItemAdapter = new NavigationItemAdapter(this,(ArrayList<Page>) pageList, imageWidth, imageHeight);
		}
		mNavImageListView.setAdapter(mNavItemAdapter);
		
		// クリックリスナ
		mNavImageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				// ページジャンプ表示
				int pageIndex = position;
		        if(mCurrentContents.getPageFeedDirection() == 1) {
		        	pageIndex = mCurrentContents.getPageList().size() - 1 - position;
		        }
				Page page = mCurrentContents.getPageMap().get(pageIndex);
				if(page != null) {
					// 現在のページインデックス
					int srcPageIndex = mContentsPageView.getCurrentPageIndex(); 
					// ページ移動
					mContentsPageView.movePage(pageIndex);
					// 復帰用ボタンを有効にする
					if (srcPageIndex != pageIndex) {
						mJumpSrcIndex = srcPageIndex;
						mReturnButton.setEnabled(true);									
					}
					
					// ナビバー選択
					mNavItemAdapter.setSelectedItem(position);
					mNavItemAdapter.notifyDataSetChanged();
					// ナビゲーションバースクロール
					mHandlerNavBarScroll.sendEmptyMessage(pageIndex);
					// プログレスバー
					mNavImageSeekBar.setProgress(pageIndex + 1);
					// 最終閲覧ページの記録
					registLastReadPage(pageIndex);
				}
			} 
		} );
		
		// The bar is turned 180 degrees to run right to left, while its progress still means page
		// index plus one.
		if(mCurrentContents.getPageFeedDirection() == 1) {
			mNavImageSeekBar.setRotation(180);
		}
		//　プログレスバー
		mNavImageSeekBar.setMax(pageList.size());
		mNavTextView = (TextView)findViewById(R.id.textView_Nav);
		
		// カウンタ・プログレスバー・ナビバー選択は開いたページを示す
		int openPageIndex = mContentsPageView.getCurrentPageIndex();
		String text = new StringBuilder().append(openPageIndex + 1).append("/").append(pageList.size()).toString();
		mNavTextView.setText(text);
		mNavImageSeekBar.setProgress(openPageIndex + 1);
		mNavItemAdapter.setSelectedItem(pageList.indexOf(mCurrentContents.getPageMap().get(openPageIndex)));
		
		final List<Page> list = pageList;
		mNavImageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
			@Override 
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The jump happens only when the drag ends. Progress 0 is treated as the first
				// page, so 0 and 1 both go to index 0.
				int progress = seekBar.getProgress();
				if(progress <= 0) {
					progress = 1;
				}
				Page page = mCurrentContents.getPageMap().get(progress - 1);
				if(page != null){
					mContentsPageView.movePage(progress - 1);
					
					// ナビバー選択
					int adapterIndex = progress - 1;
					// With feed direction 1, the strip position is mirrored; for example, progress
					// 5 of 20 selects position 15.
					if(mCurrentContents.getPageFeedDirection() == 1) {
						adapterIndex = mCurrentContents.getPageList().size() - 1 - adapterIndex;
					}
					mNavItemAdapter.setSelectedItem(adapterIndex);
					mNavItemAdapter.notifyDataSetChanged();
					// ナビゲーションバースクロール
					mHandlerNavBarScroll.sendEmptyMessage(progress - 1);
					String text = new StringBuilder().append(progress).append("/").append(list.size()).toString();
					mNavTextView.setText(text);
					// 最終閲覧ページの記録
					registLastReadPage(progress - 1);
				}
            }   
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            	
            }   

            @Override 
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
            	// Runs both for drags and for setProgress calls from the jump handlers, which
            	// keeps the n/total counter in step. Progress 0 finds no page and leaves the text
            	// unchanged.
            	Page page = mCurrentContents.getPageMap().get(progress - 1);
            	if(page != null){
        			String text = new StringBuilder().append(progress).append("/").append(list.size()).toString();
        			mNavTextView.setText(text);
            	}
            	
            } 
        }); 

	}
	
	// ナビゲーションバー移動ハンドラ
	private Handler mHandlerNavBarScroll = new Handler( ) { 
		 // Scrolls the strip so the page in msg.what becomes visible. sendEmptyMessage only queues
		 // the message, so the scroll runs after the current callback returns, on the thread that
		 // created this handler.
		 @Override
		 public void dispatchMessage(Message msg) { 
			 if(mNavImageListView != null){
				 int adapterIndex = msg.what;
			        if(mCurrentContents.getPageFeedDirection() == 1) {
			        	// setSelection sets the leftmost item, so a reversed strip moves the
			        	// selection count-1 items further to put the page at the right edge. For
			        	// example, with 20 pages, 4 items and page 5, the selection is 20-1-8 =
			        	// 11, showing positions 11 to 14; position 14 is page 5.
			        	int moveImageIndex = msg.what + (mNavImageCount - 1);
			        	adapterIndex = mCurrentContents.getPageList().size() - 1 - moveImageIndex;
			        }
					mNavImageListView.setSelection(adapterIndex);
			 }
 		} 
	};
	
	//==============================
	// updateBookmarkInfo
	//==============================
	private void updateBookmarkInfo() {
		// Copies bookmark rows from the database onto the loaded pages' flags. Rows whose index is
		// not in the page map are skipped.
		DatabaseTransactions transactions = DatabaseTransactions.getInstance(getApplicationContext());
		List<Integer> bookmarks = transactions.getAllBookmarks(mContentsId);
		for(Integer pageIndex: bookmarks){
			Page page = mCurrentContents.getPageMap().get(pageIndex);
			if(page != null){
				page.setBookMark(true);				
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
        // Back ends the page view and finishes, the same teardown as the list button. Other keys
        // get the default handling.
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// ContentsPageView終了
    		if(mContentsPageView != null){
    			mContentsPageView.endContents();
    			mContentsPageView = null;
    		}
        	finish();
           	return super.onKeyDown(keyCode,event);
        }
		return super.onKeyDown(keyCode,event);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		// Forwards each new intent to the page view as request code 2 with RESULT_OK.
		super.onNewIntent(intent);
		// ギャラリー経由の画像画面から戻った場合は最後に表示した画像をスライダーに渡す
		mContentsPageView.onActivityResult(2, RESULT_OK, intent);
	}

	//==============================
	// onActivityResult() 
	//==============================
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// startTocActivity and startBookMarkActivity both use request code 1. Result 100 switches
		// to the bookmark screen and 101 to the table of contents.
		if(requestCode == 1 && (resultCode == 100 || resultCode == 101)){ 
			if(resultCode == 100){
				startBookMarkActivity();
			}else{
				startTocActivity();
			}

		}else if(requestCode != 1){
			// Image, gallery and video results belong to the page view.
			mContentsPageView.onActivityResult(requestCode, resultCode, data);
		}else if(data != null){				
			// The move_page_index extra is 0-based. Adding one gives a display number, which is
			// then resolved through getPageIndex. A chapter not downloaded sends -1, which
			// becomes 0.
			int displayPageNo = data.getExtras().getInt("move_page_index", -1) + 1;
			if (displayPageNo == 0) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ContentsPageActivity.this);
				alertDialogBuilder.setTitle(R.string.confirmation_title_nopurchased);
				alertDialogBuilder.setMessage(R.string.confirmation_message_nopurchased);
				alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
			        	Intent i = new Intent(ContentsPageActivity.this, BookDetailActivity.class); 
			        	i.putExtra("book_id", mCurrentContents.getId());
			        	startActivity(i);
					}
				});
				alertDialogBuilder.setNegativeButton(R.string.no, null);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();	
			} else {
				// ページ移動表示
				int pageIndex = mCurrentContents.getPageIndex(displayPageNo);
				if (pageIndex != -1) {
					// 現在のページインデックス
					int srcPageIndex = mContentsPageView.getCurrentPageIndex(); 
					// ページ移動
					mContentsPageView.movePage(pageIndex);
					// 復帰用ボタンを有効にする
					if (srcPageIndex != pageIndex) {
						mJumpSrcIndex = srcPageIndex;
						mReturnButton.setEnabled(true);									
					}

					// ナビバー選択
					mNavItemAdapter.setSelectedItem(navItemPosition(pageIndex));
					mNavItemAdapter.notifyDataSetChanged();
					// ナビゲーションバースクロール
					mHandlerNavBarScroll.sendEmptyMessage(pageIndex);
					// プログレスバー
					mNavImageSeekBar.setProgress(displayPageNo);
					
					// 最終閲覧ページの記録
					registLastReadPage(pageIndex);
				}
			}

		}
	}
	
	//===============================
	// 栞対応
	//===============================
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The page view's endContents is called before its current index is read and saved. The
		// search word is saved only when non-empty, and onCreate reads it back with an empty
		// default.
		if(mCurrentContents != null && mContentsPageView != null) {
			mContentsPageView.endContents();
			outState.putString("ContentsId", mCurrentContents.getId());
			outState.putInt("PageIndex", mContentsPageView.getCurrentPageIndex());
			// 全文検索ワード
			if(mCurrentSearchWord != null && !mCurrentSearchWord.isEmpty()) {
				outState.putString("SearchWord", mCurrentSearchWord);
			}
		}
	}
	
	//========================
	// 最終閲覧ページ記録
	//========================
	private void registLastReadPage(int pageIndex) {
		// Stores the display number, not the index, in the pref_last_read_page file under the
		// book's id, and commit writes it synchronously. An index missing from the page map
		// records nothing.
		if (mCurrentContents != null) {
			Page page = mCurrentContents.getPageMap().get(pageIndex);
			if (page != null) {
				int displayPageNo = page.getDisplayPageNo();
	        	SharedPreferences pref = getSharedPreferences("pref_last_read_page", Context.MODE_PRIVATE);
	        	pref.edit().putInt(mCurrentContents.getId(), displayPageNo).commit();
			}
		}
	}
	
	//========================
	// 上下画面のロックモードを返す
	//========================
	private int getDisplayLockMode() {
		// Returns 3 when rotation is allowed or no contents are loaded. It returns 1 for a locked
		// book with layout orientation 0 and 2 for other locked books.
		int displayLockMode = 3;
		if (mCurrentContents != null) {
			if (mCurrentContents.isEnableDisplayRotation() == false) {
				if (mCurrentContents.getLayoutOrientation() == 0)
					displayLockMode = 1;
				else
					displayLockMode = 2;
			} else
				displayLockMode = 3;
		}
		return displayLockMode;
	}
	
	//==============================
	// startTocActivity() 
	//==============================
	private void startTocActivity(){
		// The index list is sent whole as an extra. When the book has none, each chapter is
		// wrapped in an IndexInfo instead, and an empty list is sent when there are no chapters
		// either.
		int displayLockMode = getDisplayLockMode();
		
		// 目次へ遷移
		Intent intent = new Intent(this,TocActivity.class);
		// IndexInfoリスト
		ArrayList<IndexInfo> indexList = (ArrayList<IndexInfo>) mCurrentContents.getIndexList();
		if(indexList == null || indexList.isEmpty() == true) {
			// チャプター情報取得
			indexList = new ArrayList<IndexInfo>();
			ArrayList<Chapter> chapterList = (ArrayList<Chapter>) mCurrentContents.getChapterList();
			if(chapterList != null && !chapterList.isEmpty()) {
				for(Chapter chapter: chapterList) {
					IndexInfo info = new IndexInfo(chapter);
					indexList.add(info);
				}
			}
		}
		intent.putExtra("index_list", indexList);
		intent.putExtra("contents_name", mCurrentContents.getName());
		intent.putExtra("display_lock_mode", displayLockMode);
		// Request code 1 sends the result to the move_page_index branch of onActivityResult, or to
		// a screen switch for results 100 and 101.
		startActivityForResult(intent,1);
		mIndexViewMode = 0;
	}
	
	//==============================
	// startBookMarkActivity() 
	//==============================
	private void startBookMarkActivity(){
		int displayLockMode = getDisplayLockMode();
		
		// ブックマークへ遷移
		Intent intent = new Intent(this,BookMarkActivity.class);
		DatabaseTransactions transactions = DatabaseTransactions.getInstance(getApplicationContext());
		// Unlike the popup, this list is read from the database each time, so it includes adds and
		// deletes made through the popup and the button.
		List<Integer> pageindexList = transactions.getAllBookmarks(mCurrentContents.getId());
		// IndexInfoリスト
		ArrayList<IndexInfo> indexList = new ArrayList<IndexInfo>(); 
		if(pageindexList != null && !pageindexList.isEmpty()) { 
			for(int pageIndex: pageindexList) { 
				Page page = mCurrentContents.getPageMap().get(pageIndex);
				if(page != null) {
					IndexInfo info = new IndexInfo(page.getDisplayPageNo(), 1, page.getTitle(),page.getThumbnailFile(),page.getNombre());
					indexList.add(info);
				} 
			} 
		} 
		intent.putExtra("index_list", indexList);
		// 現在のページ
		int currentIndex = mContentsPageView.getCurrentPageIndex();
		Page page = mCurrentContents.getPageMap().get(currentIndex);
		// The current page object goes with the intent, next to the book's id and name.
		intent.putExtra("current_page", page);
		intent.putExtra("contents_id", mCurrentContents.getId());
		intent.putExtra("contents_name", mCurrentContents.getName());
		intent.putExtra("display_lock_mode", displayLockMode);
		startActivityForResult(intent,1);
		mIndexViewMode = 1;
	}
		
}
