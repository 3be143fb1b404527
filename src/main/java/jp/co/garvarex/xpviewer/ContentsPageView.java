/*
 * Shows an electronic book as PDF pages, with interactive items laid over them, and handles
 * paging, zoom, scroll and a page-turn animation. setContents and startContents lead to movePage,
 * which starts a DrawInitialTask. That task renders the page bitmap off the UI thread with a fresh
 * MuPDFCore, paints the still images and page numbers of the overlay items into it, and then
 * either runs the pageFlip animation or redraws. onDraw paints the flip, a zoomed crop bitmap or
 * the scaled page bitmap; once the size is settled it calls createOverlayItemView, which places
 * live buttons, image sliders, video and sound views in a FrameLayout added to the parent. Page
 * indexes, zoom factors and offsets are shared fields that the gesture handlers write and the
 * AsyncTasks and Handlers read. setPageSize and setViewSize must run before startContents, because
 * the scaling factors divide the view size by the page size.
 */
package jp.co.garvarex.xpviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFCore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.garvarex.xpviewer.activities.BookDetailActivity;
import jp.co.garvarex.xpviewer.config.Define;

/**
 * Implements the gesture listener interfaces itself, so the GestureDetector and
 * ScaleGestureDetector built in initialize call back into the onSingleTapConfirmed, onFling,
 * onScroll and onScale methods below.
 */
public class ContentsPageView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener
{
	private Context mContext = null;															//コンテキスト

	private MuPDFCore mPdfLib = null;															//PDFエンジン
	private FrameLayout mParentView = null;														//親ビューレイアウト
	private View mToolbarTop = null;															//画面上部のツールバー（書籍タイトル表示）
	private View mToolbarBottom = null;															//画面下部のツールバー（ページ番号表示）
	private boolean mToolbarVisible = false;													//ツールバーの表示状態

	private FrameLayout mOverlayItemView = null;												//オーバーレイアイテム表示ビュー
	private Contents mCurrentContents = null;													//現在表示中の書籍コンテンツ
	private Chapter mCurrentChapter = null;														//現在表示中のチャプター
	/**
	 * Used until setViewSize is called; every bitmap size, tap zone and scroll limit is computed
	 * from these two values.
	 */
	private int mViewWidth = 1024;																//表示時のビュー幅
	private int mViewHeight = 768;																//表示時のビュー高さ
	/**
	 * Read from the resource Configuration in setViewSize, not from the width and height, so a
	 * square or odd-shaped view still follows the device orientation.
	 */
	private int mViewOrientation = 0;															//表示時のビュー方向（0:横向き,1:縦向き）
	/**
	 * Stays zero until setPageSize or setViewSize supplies it; the scaling factors divide by it.
	 */
	private float mPageOrigWidth = 0;															//ページの幅（PDFからの取得）
	private float mPageOrigHeight = 0;															//ページの高さ（PDFからの取得）

	/**
	 * With 0, the right edge tap or a leftward fling advances; with any other value the left side
	 * advances, and two-page spreads are mirrored.
	 */
	private int mPageFeedDirection = 0;															//ページ送り方向（0:左->右,1:右->左）
	/**
	 * Factors that map PDF page coordinates, which overlay items and page number positions use, to
	 * view pixels at 1x zoom; drawOverlay and createOverlay multiply by them.
	 */
	private float mInitialWidthScaling = 0;														//ビュー幅とページ幅のスケール
	private float mInitialHeightScaling = 0;													//ビュー高さとページ高さのスケール
	/**
	 * A two-page spread is used only when this is 1 and mViewOrientation is 0 (landscape);
	 * portrait always shows one page.
	 */
	private int mLayoutOrientation = 0;															//レイアウトオリエンテーション（0:単独ページレイアウト,1:見開きページレイアウト）
	/**
	 * -1 means no page has been opened; movePage uses that to take the first-open branch, and
	 * startContents never sends -1 because movePage maps it to 0.
	 */
	private int mCurrentDisplayPageIndex = -1;													//表示中の表示側でのページインデックス
	/**
	 * Zero-based index into the current chapter's PDF file, taken from Page.getPdfPageNo() minus
	 * one, or stepped by the tap and fling handlers.
	 */
	private int mCurrentPdfPageIndex = 0;														//表示中のPDF側でのページインデックス
	private int mDisplayLastPageIndex = 0;														//書籍の末尾ページのインデックス（表示側）
	/**
	 * Logical zoom, kept between 1.0 and 3.0 by processPinchInOut; exact 1.0 means unzoomed and is
	 * tested with == in many places, so only exact assignments may set it back.
	 */
	private float mPageScaling = 1.0f;															//(×3まで指定可能）
	/**
	 * Canvas scale applied to mPageOriginalBitmap in onDraw; it is reset to 1.0 once a crop bitmap
	 * already rendered at the zoomed size takes over.
	 */
	private float mDrawScaling = 1.0f;															//描画時のスケーリング
	/**
	 * Negative translation that keeps the zoom focus point fixed on screen; see processPinchInOut
	 * for the formula.
	 */
	private float mScalingOffsetX = 0.0f;														//拡大操作中のX座標オフセット
	private float mScalingOffsetY = 0.0f;														//拡大操作中のY座標オフセット
	/**
	 * Distance of the drag in progress; onTouchEvent folds it into the _Save pair on ACTION_UP,
	 * and getScrollOffsetX/Y return the sum of both.
	 */
	private float mScrollOffsetX = 0.0f;														//スクロール操作中のX座標オフセット
	private float mScrollOffsetY = 0.0f;														//スクロール操作中のY座標オフセット
	private float mScrollOffsetX_Save = 0.0f;													//スクロール操作中の退避用X座標オフセット
	private float mScrollOffsetY_Save = 0.0f;													//スクロール操作中の退避用Y座標オフセット
	/**
	 * Full-view render of the current page or spread at 1x; scaled by mDrawScaling while a zoom
	 * gesture is live.
	 */
	private Bitmap mPageOriginalBitmap = null;													//表示中ページのビットマップ（元の大きさ用)
	/**
	 * Render of only the visible window at the current zoom; when present, onDraw draws it
	 * untransformed in preference to the original.
	 */
	private Bitmap mPageCropBitmap = null;														//表示中ページのビットマップ（拡大、縮小用）
	Paint mPaint = null;																		//ペイントオブジェクト
	private GestureDetector mTouchGestureDetector = null;										//タッチジェスチャー検出オブジェクト
	private GestureDetector mImageTouchGestureDetector = null;									//画像のタッチジェスチャー検出オブジェクト
	private ScaleGestureDetector mScaleGestureDetector = null;									//スケール操作検出オブジェクト
	/**
	 * Set by onScaleBegin and onDoubleTap; it blocks onScroll and makes the next ACTION_UP start a
	 * DrawFinishTask.
	 */
	private boolean mScaleOperation = false;													//操作が拡大縮小操作かのフラグ
	private boolean mScrollOperation = false;													//操作がスクロール操作かのフラグ
	/**
	 * True from movePage until the DrawInitialTask finishes; movePage calls arriving meanwhile are
	 * re-posted through mHandlerMovePage.
	 */
	private boolean mPageLoading = false;														//現在ページロード処理中かのフラグ
	/**
	 * True after resetPageInfo until the first onDraw with a bitmap; overlay creation uses it so
	 * autoplay, fullscreen slides and slider reset happen on first open only.
	 */
	private boolean mPageNewOpen = true;														//現在表示中のページが新しくオープンされたかのフラグ
	private ViewPager mSelectedImagePager = null;												//選択された画像ページャー
	/**
	 * Pager to slide timer; clearOverlayItemView cancels every timer in it.
	 */
	private HashMap<ViewPager, Timer> mImageSlideTimerMap = null;								//画像スライド用タイマーマップ
	/**
	 * Keyed by overlay item so that a rebuilt overlay can find and hide the view built for the
	 * same item before it.
	 */
	private HashMap<ImageItem, View> mImageAttachmentMap = null;								//画像の添付情報ビューマップ
	private UICustomVideoView mSelectedVideoView = null;										//選択された動画ビュー（画面タッチ処理判定用）
	private UICustomVideoView mCurrentPlayingVideoView = null;									//現在再生中の動画ビュー
	/**
	 * Same keying as the image map; createVideoOverlay copies playback state from the old view
	 * into its replacement.
	 */
	private HashMap<VideoItem, UICustomVideoView> mVideoMap = null;								//動画ビューマップ
	private UICustomSoundView mCurrentPlayingSoundView = null;									//現在再生中のサウンドビュー	
	private HashMap<SoundItem, UICustomSoundView> mSoundMap = null;								//サウンドビューマップ	
	/**
	 * One MediaPlayer per button click; endContents stops and releases them and then sets the list
	 * to null.
	 */
	private ArrayList<MediaPlayer> mButtonSoundList = null;										//ボタンサウンドリスト
	private OnMovePageActionListener mMovePageActonListener = null;								//ページ移動イベントリスナー
	private OnMovePageByButtonActionListener mMovePageByButtonActonListener = null;				//ボタン処理によるページ移動イベントリスナー
	private OnShowBottomToolbarActionListener mShowBottomToolbarActionListener = null;			//ボトムツールバー表示イベントリスナー
	private float mScalingStartX = 0.0f;														//操作開始X座標
	private float mScalingStartY = 0.0f;														//操作開始Y座標
	private int mCurrentPointerCount = 0;														//現在のポインターカウント
	/**
	 * Passed as the display_lock_mode extra to every activity this view starts; set by
	 * setContents.
	 */
	private int mDisplayLockMode = 0;															//ロック状態（0:指定無し,1:縦固定,2:横固定,3:回転可能）
	/**
	 * 1 next, -1 previous, 0 toolbar toggle; drawFlip and pageFlip also read it to choose which
	 * way the animation runs.
	 */
	private int mCurrentMoveDirection = 1;														//現在のページ移動方向（-1:前,0:ページ移動無し,1:次）	

	private boolean mFlipAnimEnable = true;														//ページ送りアニメーションの有効状態
	/**
	 * Static, so one listener is shared by every instance of this view and survives the view that
	 * set it.
	 */
	private static OnButtonCustomActonListener mButtonCustomActonListener = null;				//ボタンカスタムアクション用リスナー

	/**
	  * ボタンカスタムアクション用リスナー
	*/
	public interface OnButtonCustomActonListener
	{
		/**
		 * Receives the button's custom action string; createButtonOverlay calls it only with a
		 * non-empty string.
		 */
		public void OnCustomAction(String aParameter);
	}

	public static void setOnButtonCustomActonListener(OnButtonCustomActonListener aListener)
	{
		mButtonCustomActonListener = aListener;
	}
	
	/**
	  * ページ送りコンテキスト
	 */
    public interface OnMovePageActionListener
    {
        /**
         * Called from DrawInitialTask.onPostExecute with the new display index, and only for page
         * turns made by tap or fling.
         */
        public void OnMovePage(int aPageIndex);
    }    
	
	public void setOnMovePageActionListener(OnMovePageActionListener aListener)
	{
		mMovePageActonListener = aListener;
	}	
	
	/**
	  * ボタン処理によるページ送りコンテキスト
	 */
    public interface OnMovePageByButtonActionListener
    {
        /**
         * Receives the display index shown before a button jumped to another page.
         */
        public void OnMovePageByButton(int aSrcPageIndex);
    }    
	
	public void setOnMovePageByButtonActionListener(OnMovePageByButtonActionListener aListener)
	{
		mMovePageByButtonActonListener = aListener;
	}		
	
	/**
	  * ボトムツールバー表示コンテキスト
	 */
    public interface OnShowBottomToolbarActionListener
    {
        /**
         * Called by toggleToolbar each time it makes the bottom toolbar visible.
         */
        public void OnShowBottomToolbar();
    }    
    
	public void setOnShowBottomToolbarActionListener(OnShowBottomToolbarActionListener aListener)
	{
		mShowBottomToolbarActionListener = aListener;
	}		
    
	/**
	 * aParentView is the FrameLayout that receives the overlay container built in
	 * createOverlayItemView; without it no interactive items appear.
	 */
	public ContentsPageView(Context context, FrameLayout aParentView)
	{
		super(context);
		mContext = context;
		mParentView = aParentView;
		initialize();
	}

	public ContentsPageView(Context context, AttributeSet attrs, FrameLayout aParentView)
	{
		super(context, attrs);
		mContext = context;
		mParentView = aParentView;
		initialize();
	}

	public ContentsPageView(Context context, AttributeSet attrs, int defStyle, FrameLayout aParentView)
	{
		super(context, attrs, defStyle);
		mContext = context;
		mParentView = aParentView;
		initialize();
	}

	public void setToolBar(View aTopBar, View aBottomBar)
	{
		mToolbarTop = aTopBar;
		mToolbarBottom = aBottomBar;
	}

	/**
	 * ページインデックスの取得
	 */
	public int getCurrentPageIndex()
	{
		// Returns -1 until the first page has been opened.
		return mCurrentDisplayPageIndex;
	}

	public float getWidthScaling()
	{
		return mInitialWidthScaling;
	}

	public float getHeightScaling()
	{
		return mInitialHeightScaling;
	}

	/**
	 * ページ処理中か
	 */
	public boolean isPageLoading()
	{
		return mPageLoading;
	}

	/**
	 * ビューサイズの設定（表示ページの方向の決定）
	 */
	public void setViewSize(int aWidth, int aHeight)
	{
		//画面サイズの決定
		mViewWidth  = aWidth;
        mViewHeight = aHeight;
		
		//画面の向きを解析する
		Configuration conf = mContext.getResources().getConfiguration();
		// Example: a landscape tablet passed 2048x1536 gets mViewOrientation 0, and a page of
		// 600x800 then gives width scaling (2048/2)/600 ≈ 1.71 and height scaling 1536/800 = 1.92.
		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			mViewOrientation = 0;
		}
		else
		{
			mViewOrientation = 1;
		}

		//書籍情報からスケーリングを決定する
		if ((mPageOrigWidth < mPageOrigHeight) && mViewOrientation == 0)
		{
			//現在の表示方向が横向きで表示しようとするページが縦向きの場合は
			//ページを左右に分割して表示する
			//表示するとき幅を半分にして、高さはPDFの取得したサイズ分と同じに見えるようにスケーリングする
			mInitialWidthScaling = (mViewWidth/2)/mPageOrigWidth;
			// mViewWidth/2 is integer division before the float divide, so an odd width loses half
			// a pixel; before a page size is set these float divisions give Infinity instead of
			// throwing.
			mInitialHeightScaling = mViewHeight/mPageOrigHeight;
		}
		else
		{
			mInitialWidthScaling = mViewWidth/mPageOrigWidth;
			mInitialHeightScaling = mViewHeight/mPageOrigHeight;
		}
	}

	/**
	 * ページサイズの設定（表示ページの方向の決定）
	 */
	public void setPageSize(int aWidth, int aHeight)
	{
		//ページサイズの決定
		mPageOrigWidth = aWidth;
        // Repeats the setViewSize formula so the factors are right whichever of the two is called
        // last; the orientation used is the one read by the most recent setViewSize.
        mPageOrigHeight = aHeight;

		//書籍情報からスケーリングを決定する
		if ((mPageOrigWidth < mPageOrigHeight) && mViewOrientation == 0)
		{
			//現在の表示方向が横向きで表示しようとするページが縦向きの場合は
			//ページを左右に分割して表示する
			//表示するとき幅を半分にして、高さはPDFの取得したサイズ分と同じに見えるようにスケーリングする
			mInitialWidthScaling = (mViewWidth/2)/mPageOrigWidth;
			mInitialHeightScaling = mViewHeight/mPageOrigHeight;
		}
		else
		{
			mInitialWidthScaling = mViewWidth/mPageOrigWidth;
			mInitialHeightScaling = mViewHeight/mPageOrigHeight;
		}
	}

	/**
	 * 書籍のレイアウト方向の設定（単独ページレイアウト or 見開きレイアウト）
	 */
	public void setLayoutOrientation(int aOrientation)
	{
		mLayoutOrientation = aOrientation;
	}

	/**
	 * PDFファイルの解析（原寸サイズの取得）
	 */
	static public Point getOriginalPageSize(String aPdfFilePath)
	{
		// Returns the size of PDF page 0 truncated to whole points, or null for an empty path, a
		// file MuPDFCore cannot open, a document with no pages or a null size.
		Point retPoint = null;
		
		if(aPdfFilePath == null || aPdfFilePath.isEmpty())
		{
			return retPoint;
		}
		
		MuPDFCore pdfLib = null;
		
		//PDFエンジンのオープン
		try
		{
			pdfLib = new MuPDFCore(aPdfFilePath);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return retPoint;	
		}
	
		//ページ数の取得
		int pageNum = pdfLib.countPages();
		if(pageNum == 0)
		{
			return retPoint;
		}
		
		//指定されたページのサイズを取得する
		PointF pointSize = pdfLib.getPageSize(0);
		if(pointSize != null)
		{
			int orig_width = (int)pointSize.x;
			int orig_height = (int)pointSize.y;
			
			retPoint = new Point(orig_width, orig_height);
		}
		
		return retPoint;
	}
	
	/**
	  * ページ送りの方向を設定する
	*/
	public void setPageFeedDirection(int aDirection)
	{
		mPageFeedDirection = aDirection;
	}
	
	/**
	 * ページ送りアニメーションの有効状態の設定
	*/
	public void setFlipAnimEnable(boolean aEnable)
	{
		mFlipAnimEnable = aEnable;
	}
	
	/**
	 * Called by every constructor; it must run before any touch event, because onTouchEvent uses
	 * both detectors without a null check.
	 */
	private void initialize()
	{
		mPaint = new Paint();

		//タッチジェスチャー検出
		mTouchGestureDetector = new GestureDetector(mContext, this);
		//ピンチズーム検出
		mScaleGestureDetector = new ScaleGestureDetector(mContext, this);
		//画像ページャーのタッチジェスチャー検出
		mImageTouchGestureDetector = new GestureDetector(mContext, new ImageTapGestureListener());				
		//動画ビューマップの作成
		mVideoMap = new HashMap<VideoItem, UICustomVideoView>();
		//画像添付情報マップの作成
		mImageAttachmentMap = new HashMap<ImageItem, View>();
		//サウンドビューマップの作成
		mSoundMap = new HashMap<SoundItem, UICustomSoundView>();
		//ボタンサウンドリストの作成
		mButtonSoundList = new ArrayList<MediaPlayer>();
	}
	
	/**
	 * アプリ側からのライブラリ設定
	 */
	private boolean initializePdfLib()
	{
		//ライブラリはオンデマンドでロードする

		return true;
	}

	/**
	 * 書籍の設定
	 */
	public void setContents(Contents aContents)
	{
		// A null argument leaves the previous contents and lock mode in place.
		if(aContents != null)
		{
			mCurrentContents = aContents;
			mDisplayLastPageIndex = mCurrentContents.getLastPageIndex();
			
			// Lock mode: 1 when rotation is disabled and the layout orientation is 0, 2 when
			// rotation is disabled otherwise, and 3 when rotation is enabled.
			if(!aContents.isEnableDisplayRotation())
			{
				//回転不可のコンテンツ
				if(aContents.getLayoutOrientation() == 0)
				{
					//縦固定
					mDisplayLockMode = 1;
				}
				else
				{
					//横固定
					mDisplayLockMode = 2;
				}
			}
			else
			{
				//回転可能なコンテンツ
				mDisplayLockMode = 3;
			}
		}
	}

	/**
	  * コンテンツの利用開始
	 */
	public boolean startContents()
	{
		// Opens display index 0; if index 0 is already shown, movePage does nothing and this still
		// returns true.
		if(mCurrentContents != null)
		{
			//表紙を表示する（0インデックス）
			movePage(0);
			return true;
		}
		
		return false;
	}
	
	/**
	  * コンテンツの利用終了
	 */
	public boolean endContents()
	{
		//サウンド再生停止
		stopSound(true);
		
		//ボタンサウンドの停止
		if(mButtonSoundList != null)
		{
			// Stops every button sound that is still playing and releases each player, then drops
			// the list reference.
			for(MediaPlayer mp : mButtonSoundList)
			{
				// Checks isPlaying before stop, because a player whose prepare failed is still in
				// the list.
				if(mp.isPlaying())
				{
					mp.stop();
				}
				mp.release();
			}
			mButtonSoundList = null;
			
			return true;
		}
		
		return true;
	}
	
	/**
	 * 指定ページの表示
	 */
	public void movePage(int aPageDisplayIndex)
	{
		// -1 is accepted as the first page, so a "no index" result can be passed straight in.
		if(aPageDisplayIndex == -1)
		{
			aPageDisplayIndex = 0;
		}

		// Nothing happens when no contents are set, the index is already shown, or the page map
		// has no such key; that also blocks redrawing the current page through this method.
		if (mCurrentContents != null && aPageDisplayIndex != mCurrentDisplayPageIndex && mCurrentContents.getPageMap().containsKey(aPageDisplayIndex))
		{
			Page movePage = mCurrentContents.getPageMap().get(aPageDisplayIndex);
			if (movePage == null)
			{
				return;
			}
			
			if (mPageLoading)
			{
				// The index travels as Message.what; the handler calls movePage again, which
				// re-posts as long as loading lasts, so the request waits in the message loop
				// rather than being dropped.
				mHandlerMovePage.sendEmptyMessage(aPageDisplayIndex);
			}
			else
			{
				//先にチャプターおよびPDFファイル（ライブラリの状態チェック)
				if (mCurrentDisplayPageIndex == -1)
				{
					//最初のページオープン
					mCurrentChapter = movePage.getParentChapter();
					
					if(!initializePdfLib())
					{
						return;
					}
				}
				else
				{
					//ページチェック
					Page currentPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
					if (currentPage == null)
					{
						return;
					}
					
					//チャプターが異なる場合にPDFライブラリの再設定（遅延ロードする意味はない？）
					if(currentPage.getParentChapter() != movePage.getParentChapter())
					{
						mCurrentChapter = movePage.getParentChapter();
						
						if(!initializePdfLib())
						{
							return;
						}
					}
				}

				// The flag and both indexes are set before the task starts, because the worker
				// thread reads them while rendering.
				mPageLoading = true;
				mCurrentDisplayPageIndex = aPageDisplayIndex;
				// Page numbers in the book data start at 1, while MuPDF page indexes start at 0.
				mCurrentPdfPageIndex = movePage.getPdfPageNo() - 1;

				// Both bitmaps are recycled and nulled, so onDraw draws nothing until
				// DrawInitialTask delivers the new page.
				if(mPageCropBitmap != null)
				{
					mPageCropBitmap.recycle();
					mPageCropBitmap = null;
				}

				if(mPageOriginalBitmap != null)
				{
					mPageOriginalBitmap.recycle();
					mPageOriginalBitmap = null;
				}
				
				//PDFエンジンから原寸サイズのbitmap作成
				new DrawInitialTask(false).execute();
			}
		}
	}

	//指定ページの表示（ページ変更処理用）
	private Handler mHandlerMovePage = new Handler()
	{
		// dispatchMessage is overridden rather than handleMessage, so every message, including
		// posted runnables, goes to movePage with its what value.
		@Override
		public void dispatchMessage(Message aMessage)
		{
			movePage(aMessage.what);
		}
	};
	
	//ボタン押下時の描画かのフラグ（オーバーレイアイテムを作り変えない）
	boolean mButtonDraw = false;
	
	/**
	 * 原寸サイズのbitmapの作成（MuPdfによる描画）
	 */
	private Bitmap createOriginalBitmap()
	{
		//PDFエンジンから原寸サイズのbitmap作成
		Bitmap bitmap = null;
		// Example of a spread in a 2048x1536 landscape view: each page is rendered 1024x1536 and
		// the two are composed into one 2048x1536 bitmap; portrait, or layout 0, renders one page
		// at the full view size.
		if (mLayoutOrientation == 0)
		{
			//単独ページのレイアウト
			bitmap = createSinglePdfBitmap(mCurrentPdfPageIndex, mViewWidth, mViewHeight, 0, 0, mViewWidth, mViewHeight, null);
		}
		else
		{
			//見開きページのレイアウト
			if (mViewOrientation == 0)
			{
				//現在の表示方向が横向きの場合は左右のページを描画する
				bitmap = createDoublePdfBitmap(mViewWidth/2, mViewHeight, 0, 0, 0, mViewWidth/2, mViewWidth/2, mViewHeight);
			}
			else
			{
				//現在の表示方向が縦向きのためレイアウトを作成しない
				bitmap = createSinglePdfBitmap(mCurrentPdfPageIndex, mViewWidth, mViewHeight, 0, 0, mViewWidth, mViewHeight, null);
			}
		}

		return bitmap;
	}

	/**
	 * シングルプレーンにbitmapを作成する
	 */
	private Bitmap createSinglePdfBitmap(int aPageIndex, int aPageWidth, int aPageHeight, int aPatchX, int aPatchY, int aPatchW, int aPatchH, String aPdfFilePath)
	{
		// A null or empty path falls back to the current chapter's base PDF; spreads pass explicit
		// paths because the two pages can come from different chapters.
		String useFilePath = aPdfFilePath;		
		if(useFilePath == null || useFilePath.isEmpty())
		{
			useFilePath = mCurrentChapter.getBasePdfFile();
		}

		MuPDFCore pdfLib = null;

		//PDFエンジンのオープン
		try
		{
			// A new MuPDFCore is opened and destroyed on every call, so no engine state survives
			// between renders, and an open failure returns null.
			pdfLib = new MuPDFCore(useFilePath);
			pdfLib.countPages();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if(pdfLib == null)
		{
			return null;
		}

		//描画処理（メモリ不足時は１回だけ再試行する）
		Bitmap pdfBitmap = null;
		// Two attempts: an OutOfMemoryError in the first triggers a garbage collection before the
		// second; a null result after both is returned as is.
		for (int i = 0; i <= 1; i++)
		{
			try
			{
				// The result is the aPatchW x aPatchH window at (aPatchX, aPatchY) of the page as
				// if rendered at aPageWidth x aPageHeight; the zoom tasks rely on this to draw
				// only the visible part.
				pdfBitmap = pdfLib.drawPage(aPageIndex, aPageWidth, aPageHeight, aPatchX, aPatchY, aPatchW, aPatchH);
			}
			catch (OutOfMemoryError e)
			{
				System.gc();
			}

			if (pdfBitmap != null)
			{
				break;
			}
		}

		pdfLib.onDestroy();
		pdfLib = null;
		System.gc();

		return pdfBitmap;
	}

	/**
	 * ダブルプレーンに描画を行う
	 */
	private Bitmap createDoublePdfBitmap(int aPageWidth, int aPageHeight, int aLeftPatchX, int aRightPatchX, int aPatchY, int aLeftPatchW, int aRightPatchW, int aPatchH)
	{
		//転送先のbitmapを作成する
		Bitmap destBitmap = Bitmap.createBitmap(aLeftPatchW+aRightPatchW, aPatchH, Bitmap.Config.ARGB_8888);
		// The destination width is the sum of both patch widths, so the two halves are composed
		// side by side.
		if (destBitmap == null)
		{
			return null;
		}

		Canvas canvas = new Canvas(destBitmap);

		//それぞれの転送先の座標の決定
		int offsetLeft = 0;
		int offsetTop = 0;

		// -1 marks a missing side, which is painted white below instead of being rendered.
		int leftPageIndex = -1;
		int rightPageIndex = -1;
		
		String leftBasePdfFile = mCurrentChapter.getBasePdfFile();
		String rightBasePdfFile = mCurrentChapter.getBasePdfFile();
		
		//奇数インデックスの場合は１つ前のページと組み合わせる
		if (mCurrentDisplayPageIndex != 0 && mCurrentDisplayPageIndex%2 != 0)
		{
			//ページ送りの方向によって左右のページの表示順は異なってくるためその判定を行う
			if (mPageFeedDirection == 0)
			{
				//左->右
				rightPageIndex = mCurrentPdfPageIndex;
				rightBasePdfFile = getBasePdfFilePath(mCurrentDisplayPageIndex);
				leftBasePdfFile = getBasePdfFilePath(mCurrentDisplayPageIndex - 1);
				
				// A chapter boundary is detected by comparing the base PDF paths of the two
				// display pages, not by comparing Chapter objects.
				if (!rightBasePdfFile.equals(leftBasePdfFile))
				{
					//チャプターを跨ぐ場合は前チャプターの末尾ページ
					Page prevPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex - 1);
					Chapter prevChapter = prevPage.getParentChapter();
					// Across a chapter boundary the earlier page is the last page of the previous
					// chapter's PDF, found from its page count.
					leftPageIndex = prevChapter.getPageCount() - 1;
				}
				else
				{
					leftPageIndex = mCurrentPdfPageIndex - 1;
				}
			}
			else
			{
				//右->左
				leftPageIndex = mCurrentPdfPageIndex;
				leftBasePdfFile = getBasePdfFilePath(mCurrentDisplayPageIndex);
				rightBasePdfFile = getBasePdfFilePath(mCurrentDisplayPageIndex - 1);
				
				if (!rightBasePdfFile.equals(leftBasePdfFile))
				{
					//チャプターを跨ぐ場合は前チャプターの末尾ページ
					Page prevPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex - 1);
					Chapter prevChapter = prevPage.getParentChapter();
					rightPageIndex = prevChapter.getPageCount()-1;
				}
				else
				{
					rightPageIndex = mCurrentPdfPageIndex - 1;
				}
			}
		}
		else
		{
			//偶数インデックスの場合は次のページと組み合わせる
			if (mPageFeedDirection == 0)
			{
				//左->右
				leftPageIndex = mCurrentPdfPageIndex;
				leftBasePdfFile = getBasePdfFilePath(mCurrentDisplayPageIndex);

				// At the last display page the partner stays -1, so the far side of the spread is
				// blank.
				if (mCurrentDisplayPageIndex + 1 <= mDisplayLastPageIndex)
				{
					rightBasePdfFile = getBasePdfFilePath(mCurrentDisplayPageIndex + 1);
											
					if (!rightBasePdfFile.equals(leftBasePdfFile))
					{
						//チャプターを跨ぐ場合は次チャプターの先頭ページ
						rightPageIndex = 0;
					}
					else
					{
						rightPageIndex = mCurrentPdfPageIndex + 1;
					}
				}
			}
			else
			{
				//右->左
				rightPageIndex = mCurrentPdfPageIndex;
				rightBasePdfFile = getBasePdfFilePath(mCurrentDisplayPageIndex);
				
				if (mCurrentDisplayPageIndex + 1 <= mDisplayLastPageIndex)
				{
					leftBasePdfFile = getBasePdfFilePath(mCurrentDisplayPageIndex + 1);
											
					if (!rightBasePdfFile.equals(leftBasePdfFile))
					{
						//チャプターを跨ぐ場合は次チャプターの先頭ページ
						Page leftPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex + 1);
						Chapter prevChapter = leftPage.getParentChapter();
						leftPageIndex = 0;
					}
					else
					{
						leftPageIndex = mCurrentPdfPageIndex + 1;
					}
				}
			}
		}

		//左側にPDFからデータを転送する
		if (aLeftPatchW > 0)
		{
			// The white fill for a missing page uses aPageWidth/aPageHeight, the full page size,
			// not the patch size.
			if(leftPageIndex != -1)
			{
				Bitmap singleBitmap = createSinglePdfBitmap(leftPageIndex, aPageWidth, aPageHeight, aLeftPatchX, aPatchY, aLeftPatchW, aPatchH, leftBasePdfFile);
				
				if (singleBitmap == null)
				{
					// If either half fails to render, the whole spread returns null and
					// DrawInitialTask returns null as well.
					return null;
				}
	
				//転送
				canvas.drawBitmap(singleBitmap, offsetLeft, offsetTop, mPaint);
				singleBitmap.recycle();
				singleBitmap = null;
			}
			else
			{
				//ページがない場合は白紙ページで描画する
				int oldColor = mPaint.getColor();				
				mPaint.setColor(Color.WHITE);
				canvas.drawRect(offsetLeft, offsetTop, offsetLeft+aPageWidth, offsetTop + aPageHeight,mPaint);
				mPaint.setColor(oldColor);
			}
		}

		//右側にPDFからデータを転送する
		if (aRightPatchW > 0)
		{
			if(rightPageIndex != -1)
			{
				Bitmap singleBitmap = createSinglePdfBitmap(rightPageIndex, aPageWidth, aPageHeight, aRightPatchX, aPatchY, aRightPatchW, aPatchH, rightBasePdfFile);
				if(singleBitmap == null)
				{
					return null;
				}
				
				// The right half starts after the left patch width; if the left patch width is
				// zero or negative, the right half starts at x = 0.
				if(aLeftPatchW > 0)
				{
					offsetLeft += aLeftPatchW;	//左側ビットマップ幅分ずらして右側を描画する
				}

				//転送
				canvas.drawBitmap(singleBitmap, offsetLeft, offsetTop, mPaint);
				singleBitmap.recycle();
				singleBitmap = null;
			}
			else
			{
				//ページがない場合は白紙ページで描画する
				int oldColor = mPaint.getColor();				
				mPaint.setColor(Color.WHITE);
				if(aLeftPatchW > 0)
				{
					offsetLeft += aLeftPatchW;	//左側ビットマップ幅分ずらして右側を描画する
				}
				canvas.drawRect(offsetLeft, offsetTop, offsetLeft+aPageWidth, offsetTop + aPageHeight,mPaint);
				mPaint.setColor(oldColor);
			}
		}

		return destBitmap;
	}

	/**
	 * ページ描画
	 */
	@Override
	protected void onDraw(Canvas aCanvas)
	{
		super.onDraw(aCanvas);
		
		// While a flip runs, only the animation layers are painted; the page bitmaps and overlays
		// are left alone until mPageFlipping clears.
		if(mPageFlipping)
		{
			//ページ送りアニメーション
			drawFlip(aCanvas);
		}
		else
		{
			if (mPageOriginalBitmap != null || mPageCropBitmap != null)
			{
				float scrollOffsetX = 0.0f;
				float scrollOffsetY = 0.0f;
				
				boolean cropBitmapDraw = false;
				Bitmap drawBitmap = null;
				// The crop bitmap is already the visible window at the current zoom, so it is
				// drawn at (0,0) without any transform.
				if (mPageCropBitmap != null)
				{
					//最終の表示サイズまで確定している場合は直接使う
					cropBitmapDraw = true;
					drawBitmap = mPageCropBitmap;
				}
				else
				{
					//原寸ビットマップを拡大して表示
					scrollOffsetX = mScalingOffsetX;
					scrollOffsetY = mScalingOffsetY;
					if (mPageScaling != 1.0f)
					{
						//スクロールのオフセットを追加
						scrollOffsetX += getScrollOffsetX();
						scrollOffsetY += getScrollOffsetY();
					}
	
					aCanvas.translate(scrollOffsetX, scrollOffsetY);
					aCanvas.scale(mDrawScaling, mDrawScaling);
	
					drawBitmap = mPageOriginalBitmap;
				}
	
				if (drawBitmap != null)
				{
					aCanvas.drawBitmap(drawBitmap, 0, 0, mPaint);
	
					// mButtonDraw is set by ButtonOverlayTapDrawTask; it skips the rebuild once,
					// so the button under the finger is not replaced while it is pressed.
					if (mButtonDraw)
					{
						//ボタンオーバーレイForボタンの描画の場合はオーバーレイアイテムを作り変えない
						mButtonDraw = false;
					}
					else
					{
						//ページサイズ確定時のみオーバーレイアイテム作成
						if (cropBitmapDraw || mPageScaling == 1.0f)
						{
							//オーバーレイアイテム上の配置アイテムを描画する
							createOverlayItemView();
						}
	
					}
				}
	
				// Cleared after the first full draw, so later overlay rebuilds keep slider
				// positions and do not start autoplay again.
				if (mPageNewOpen)
				{
					//2回目以降は画像のスライド続きになる
					mPageNewOpen = false;
				}
			}
		}
	}

	/**
	 * タッチイベント受付
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// On lift, a finished zoom, or a finished drag whose distance has been folded into the
		// saved offsets, asks DrawFinishTask for a sharp re-render at the new zoom.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (mScaleOperation)
			{
				mScaleOperation = false;
				new DrawFinishTask().execute();
			}
			
			if(mScrollOperation)
			{
				mScrollOperation = false;
				mScrollOffsetX_Save += mScrollOffsetX;
				mScrollOffsetY_Save += mScrollOffsetY;
				mScrollOffsetX = 0.0f;
				mScrollOffsetY = 0.0f;
				
				new DrawFinishTask().execute();
			}
		}

		// Stored before the scale detector sees the event, so onScaleBegin can require exactly two
		// pointers.
		mCurrentPointerCount = event.getPointerCount();
		mScaleGestureDetector.onTouchEvent(event);
		mTouchGestureDetector.onTouchEvent(event);
		
		// Always consumes the event, so both detectors receive the whole gesture stream.
		return true;
	}

	/**
	 * タッチ時の処理
	 */
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		//ページ送りアニメーション中の場合はスルーする
		if(mPageFlipping)
		{
			// Taps during a flip are ignored, so the indexes cannot move while the animation still
			// shows the old page.
			return true;
		}
		
		//タッチされた座標でページ送りの方向を決める
		mCurrentMoveDirection = getPageMoveDirection(e);
		
		if (mCurrentMoveDirection == 0)
		{
			toggleToolbar();	
		}
		else
		{
			// These neighbours are the targets the stepping below may land on: up to three pages
			// back and two pages forward.
			Page prevprevprevPage = null;
			Page prevprevPage = null;
			Page prevPage = null;
			Page currentPage = null;
			Page nextPage = null;
			Page nextnextPage = null;
			
			//前後の表示ページがあれば取得する
			if(mCurrentDisplayPageIndex != 0)
			{
				if(mCurrentDisplayPageIndex-2 != 0)
				{
					prevprevprevPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex-3));
				}
			}
						
			if(mCurrentDisplayPageIndex != 0)
			{
				if(mCurrentDisplayPageIndex-1 != 0)
				{
					prevprevPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex-2));
				}
			}
			
			if(mCurrentDisplayPageIndex != 0)
				prevPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex-1));				
			
			currentPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
			
			if(mCurrentDisplayPageIndex != mDisplayLastPageIndex)
				nextPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex + 1));
			if(mCurrentDisplayPageIndex != mDisplayLastPageIndex)
			{
				if(mCurrentDisplayPageIndex + 1 != mDisplayLastPageIndex)
					nextnextPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex + 2));
			}
			
			//次ページに移動
			if (mCurrentMoveDirection == 1)
			{
				//見開きの動作でステータスのチェックが必要
				if (mLayoutOrientation == 1 && mViewOrientation == 0)
				{				
					if(mCurrentDisplayPageIndex != 0 && mCurrentDisplayPageIndex%2 != 0)
					{
						//表示すべき次ページがオーバーしないかチェックする
						if(mCurrentDisplayPageIndex == mDisplayLastPageIndex)
						{
							//表示終了
							toggleToolbar();	
							return(true);						
						}	
						
						// Crossing into another chapter takes the PDF index from the target page's
						// own number; inside a chapter the index just follows the display step.
						if (currentPage.getParentChapter() != nextPage.getParentChapter())
						{
							//チャプター違う場合
							mCurrentChapter = nextPage.getParentChapter();
							mCurrentPdfPageIndex = nextPage.getPdfPageNo() - 1;
	
							initializePdfLib();
						}
						else
						{
							//チャプター同じ場合
							mCurrentPdfPageIndex += 1;
						}
	
						mCurrentDisplayPageIndex += 1;
					}
					else
					{
						//表示すべき次ページがオーバーしないかチェックする
						if(mCurrentDisplayPageIndex == mDisplayLastPageIndex || mCurrentDisplayPageIndex +1 == mDisplayLastPageIndex)				
						{
							//表示終了
							toggleToolbar();	
							return(true);						
						}
						
						if (currentPage.getParentChapter() != nextnextPage.getParentChapter())
						{
							//チャプター違う場合
							mCurrentChapter = nextnextPage.getParentChapter();
							mCurrentPdfPageIndex = nextnextPage.getPdfPageNo() - 1;
	
							initializePdfLib();
						}
						else
						{
							//チャプター同じ場合
							mCurrentPdfPageIndex += 1;
							mCurrentPdfPageIndex +=1;
						}
	
						mCurrentDisplayPageIndex += 1;
						mCurrentDisplayPageIndex += 1;
					}
	
					// true makes the task run the flip animation and notify
					// mMovePageActonListener.
					new DrawInitialTask(true).execute();
				}
				else
				{
					//単方向の動作（表示サイズのチェックはなし）
					if(mCurrentDisplayPageIndex == mDisplayLastPageIndex)
					{
						//表示終了
						toggleToolbar();
					}
					else
					{
						if (currentPage.getParentChapter() != nextPage.getParentChapter())
						{
							//チャプター違う場合
							mCurrentChapter = nextPage.getParentChapter();
							// In single-page mode the next chapter always starts at its first PDF
							// page.
							mCurrentPdfPageIndex = 0;
	
							initializePdfLib();
						}
						else
						{
							//チャプター同じ場合
							mCurrentPdfPageIndex += 1;
						}
	
						mCurrentDisplayPageIndex += 1;
	
						new DrawInitialTask(true).execute();
					}
				}
			}
			else
			{
				//１つ前ページに移動
				//見開きの動作でステータスのチェックが必要
				if (mLayoutOrientation == 1 && mViewOrientation == 0)
				{				
					// Going back from an odd index steps by 3 and from an even one by 2, so the
					// result is the even index that opens the previous spread. Example: 3 → 0 and
					// 4 → 2; index 1 is already in the first spread and only toggles the toolbars.
					if(mCurrentDisplayPageIndex != 0 && mCurrentDisplayPageIndex%2 != 0)
					{
						//表示すべき前ページがオーバーしないかチェックする
						if(mCurrentDisplayPageIndex-1 == 0)
						{
							//表示終了
							toggleToolbar();
							return(true);						
						}	
						
						if (currentPage.getParentChapter() != prevprevprevPage.getParentChapter())
						{
							//チャプター違う場合
							mCurrentChapter = prevprevprevPage.getParentChapter();
							mCurrentPdfPageIndex = prevprevprevPage.getPdfPageNo() - 1;
	
							initializePdfLib();
						}
						else
						{
							//チャプター同じ場合
							mCurrentPdfPageIndex -= 1;
							mCurrentPdfPageIndex -= 1;
							mCurrentPdfPageIndex -= 1;							
						}
	
						mCurrentDisplayPageIndex -= 1;
						mCurrentDisplayPageIndex -= 1;
						mCurrentDisplayPageIndex -= 1;
					}
					else
					{
						//表示すべき前ページがオーバーしないかチェックする
						if(mCurrentDisplayPageIndex == 0)
						{
							//表示終了
							toggleToolbar();
							return(true);						
						}
						
						if (currentPage.getParentChapter() != prevprevPage.getParentChapter())
						{
							//チャプター違う場合
							mCurrentChapter = prevprevPage.getParentChapter();
							mCurrentPdfPageIndex = prevprevPage.getPdfPageNo() - 1;
	
							initializePdfLib();
						}
						else
						{
							//チャプター同じ場合
							mCurrentPdfPageIndex -= 1;
							mCurrentPdfPageIndex -= 1;
						}
	
						mCurrentDisplayPageIndex -= 1;
						mCurrentDisplayPageIndex -= 1;
					}
	
					new DrawInitialTask(true).execute();
				}
				else
				{
					//単方向の動作（表示サイズのチェックはなし）
					if(mCurrentDisplayPageIndex == 0)
					{
						//表示終了
						toggleToolbar();
					}
					else
					{
						if (currentPage.getParentChapter() != prevPage.getParentChapter())
						{
							//チャプター違う場合
							mCurrentChapter = prevPage.getParentChapter();
							// In single-page mode the previous chapter is entered at its last PDF
							// page, found from its page count.
							mCurrentPdfPageIndex = mCurrentChapter.getPageCount() - 1;
	
							initializePdfLib();
						}
						else
						{
							//チャプター同じ場合
							mCurrentPdfPageIndex -= 1;
						}
	
						mCurrentDisplayPageIndex -= 1;
	
						new DrawInitialTask(true).execute();
					}
				}
			}
		}

		return true;
	}

	/**
	 * ダブルタップ時の処理
	 */
	public boolean onDoubleTap(MotionEvent e)
	{
		//ページ送りアニメーション中の場合はスルーする
		if(mPageFlipping)
		{
			return true;
		}
		
		// The focus offsets are cleared first, so a zoom-out ends with no translation left.
		mScalingOffsetX = 0;
		mScalingOffsetY = 0;
		
		// Double tap toggles between 1x and 2x. The zoom-in is centred on the tap point; see the
		// worked example in onDraw.
		if(mPageScaling == 1.0f)
		{
			//１倍の場合は、２倍に拡大表示
			mPageScaling = 2.0f;
			mDrawScaling = 2.0f;
			
			//タップ座標を取得する
			float currentTouchX = e.getX();
			float currentTouchY = e.getY();
			
			//拡大描画開始位置指定用のオフセットを求める
			float offsetX = currentTouchX*-1;
			float offsetY = currentTouchY*-1;
			mScalingOffsetX = offsetX;
			mScalingOffsetY = offsetY;
					
			//拡大描画するのでオーバーレイアイテムはクリアする
			clearOverlayItemView();
			
			//描画する
			invalidate();
		}
		else
		{
			//拡大中の場合は、等倍表示へ切替
			mPageScaling = 1.0f;
			mDrawScaling = 1.0f;
			
			mScrollOffsetX = 0.0f;
			mScrollOffsetY = 0.0f;	
			mScrollOffsetX_Save = 0.0f;
			mScrollOffsetY_Save = 0.0f;	
		}
		
		// Marks the gesture so the ACTION_UP of the second tap starts DrawFinishTask. At 2x it
		// renders the crop; at 1x it drops the crop so onDraw repaints the original and rebuilds
		// overlays.
		mScaleOperation = true;
		
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		boolean scalingDone = false;

		//ページ送りアニメーション中の場合はスルーする
		if(mPageFlipping)
		{
			return scalingDone;
		}
		
		// Only an exact two-finger gesture starts a zoom; returning false for other counts tells
		// the detector to ignore this gesture.
		if (mCurrentPointerCount == 2)
		{
			//１回目のスケール要求（指２本）
			mDrawScaling = mPageScaling;
			
			mScrollOffsetX = 0.0f;
			mScrollOffsetY = 0.0f;
			mScrollOffsetX_Save = 0.0f;
			mScrollOffsetY_Save = 0.0f;
			
			//フラグを有効にする（スクロール操作・拡大縮小操作を区別するため）
			mScaleOperation = true;

			if(mPageCropBitmap != null)
			{
				mPageCropBitmap.recycle();
				mPageCropBitmap = null;
			}
			
			//拡大描画開始位置指定用のオフセットを求める
			mScalingStartX = detector.getFocusX();
			mScalingStartY = detector.getFocusY();
			scalingDone = true;
		}
		
		return scalingDone;
	}

	public boolean onScale(ScaleGestureDetector detector)
	{
		//拡大描画するのでオーバーレイアイテムはクリアする
		clearOverlayItemView();	
		
		//ピンチイン/アウトに反応
		processPinchInOut(detector);

		// Returning false keeps ScaleGestureDetector measuring the factor against the span at the
		// last handled event, so only whether it is above or below 1 matters here.
		return false;
	}

	/**
	 * ピンチイン/アウトに反応
	 */
	private void processPinchInOut(ScaleGestureDetector detector)
	{
		// Each onScale call moves the zoom by a fixed 0.1, however fast the fingers move; the
		// clamps below set exact 1.0 and 3.0, so the == checks stop further steps.
		float scaleFactor = detector.getScaleFactor();

		if (scaleFactor < 1.0f)
		{
			//縮小=ピンチイン
			if(mPageScaling == 1.0f)
				return;
				
			mPageScaling -= 0.1f;
			mDrawScaling -= 0.1f;
			
			if(mPageScaling < 1.0f)
			{
				mPageScaling = 1.0f;
				mDrawScaling = 1.0f;
			}
		}
		else if (scaleFactor > 1.0f)
		{
			//拡大＝ピンチアウト
			if(mPageScaling == 3.0f)
				return;
			
			mPageScaling += 0.1f;
			mDrawScaling += 0.1f;
				
			if(mPageScaling > 3.0f)
			{
				mPageScaling = 3.0f;
				mDrawScaling = 3.0f;
			}
		}
		else
		{
			return;
		}
		
		// Example: focus (400,300) at zoom 1.5 gives offsets (-200,-150); with translate then
		// scale, x = 400·1.5 − 200 = 400, so the focus point stays under the fingers.
		mScalingOffsetX = mScalingStartX*(mPageScaling-1.0f)*-1;
		mScalingOffsetY = mScalingStartY*(mPageScaling-1.0f)*-1;
				
		invalidate();
	}

	public void onScaleEnd(ScaleGestureDetector detector)
	{
	}

	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	/**
	 * フリック時の処理
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		//ページ送りアニメーション中の場合はスルーする
		if(mPageFlipping)
		{
			return true;
		}
		
		//等倍の場合のみ受け付ける
		if(mPageScaling != 1.0f)
		{
			// Flings while zoomed are ignored, so a fast drag across a magnified page does not
			// turn it.
			return true;
		}
		
		//スワイプされた方向でページ送りの方向を決める
		mCurrentMoveDirection = getPageMoveDirection(velocityX);
		
		if (mCurrentMoveDirection == 0)
		{
			//トグルツールバー
			toggleToolbar();
		}
		else
		{
			// The neighbour lookup and stepping below are the same as in onSingleTapConfirmed.
			Page prevprevprevPage = null;
			Page prevprevPage = null;
			Page prevPage = null;
			Page currentPage = null;
			Page nextPage = null;
			Page nextnextPage = null;
			
			//前後の表示ページがあれば取得する
			if(mCurrentDisplayPageIndex != 0)
			{
				if(mCurrentDisplayPageIndex-2 != 0)
				{
					prevprevprevPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex-3));
				}
			}
				
			if(mCurrentDisplayPageIndex != 0)
			{
				if(mCurrentDisplayPageIndex-1 != 0)
				{
					prevprevPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex-2));
				}
			}
						
			if(mCurrentDisplayPageIndex != 0)
				prevPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex-1));	

			currentPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
			
			if(mCurrentDisplayPageIndex != mDisplayLastPageIndex)
				nextPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex + 1));
			if(mCurrentDisplayPageIndex != mDisplayLastPageIndex)
			{
				if(mCurrentDisplayPageIndex + 1 != mDisplayLastPageIndex)
					nextnextPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex + 2));
			}
			
			//次ページに移動
			if (mCurrentMoveDirection == 1)
			{
				//見開きの動作でステータスのチェックが必要
				if (mLayoutOrientation == 1 && mViewOrientation == 0)
				{
					if(mCurrentDisplayPageIndex != 0 && mCurrentDisplayPageIndex%2 != 0)
					{
						//表示すべき次ページがオーバーしないかチェックする
						if(mCurrentDisplayPageIndex == mDisplayLastPageIndex)
						{
							//表示終了
							toggleToolbar();	
							return(true);						
						}	
						
						if (currentPage.getParentChapter() != nextPage.getParentChapter())
						{
							//チャプター違う場合
							mCurrentChapter = nextPage.getParentChapter();
							mCurrentPdfPageIndex = nextPage.getPdfPageNo() - 1;
	
							initializePdfLib();
						}
						else
						{
							//チャプター同じ場合
							mCurrentPdfPageIndex += 1;
						}
	
						mCurrentDisplayPageIndex += 1;
					}
					else
					{
						//表示すべき次ページがオーバーしないかチェックする
						if(mCurrentDisplayPageIndex == mDisplayLastPageIndex || mCurrentDisplayPageIndex +1 == mDisplayLastPageIndex)
						{
							//表示終了
							toggleToolbar();	
							return(true);						
						}					
						
						if (currentPage.getParentChapter() != nextnextPage.getParentChapter())
						{
							//チャプター違う場合
							mCurrentChapter = nextnextPage.getParentChapter();
							mCurrentPdfPageIndex = nextnextPage.getPdfPageNo() - 1;
	
							initializePdfLib();
						}
						else
						{
							//チャプター同じ場合
							mCurrentPdfPageIndex += 1;
							mCurrentPdfPageIndex += 1;
						}
	
						mCurrentDisplayPageIndex += 1;
						mCurrentDisplayPageIndex += 1;
					}
	
					new DrawInitialTask(true).execute();
				}
				else
				{
					//単方向の動作（表示サイズのチェックはなし）
					if(mCurrentDisplayPageIndex == mDisplayLastPageIndex)
					{
						//表示終了
						toggleToolbar();
					}
					else
					{
						if (currentPage.getParentChapter() != nextPage.getParentChapter())
						{
							//チャプター違う場合
							mCurrentChapter = nextPage.getParentChapter();
							mCurrentPdfPageIndex = 0;
	
							initializePdfLib();
						}
						else
						{
							//チャプター同じ場合
							mCurrentPdfPageIndex += 1;
						}
	
						mCurrentDisplayPageIndex += 1;
	
						new DrawInitialTask(true).execute();
					}
				}
			}
			else
			{
				//１つ前ページに移動
				//見開きの動作でステータスのチェックが必要
				if (mLayoutOrientation == 1 && mViewOrientation == 0)
				{				
					if(mCurrentDisplayPageIndex != 0 && mCurrentDisplayPageIndex%2 != 0)
					{
						//表示すべき前ページがオーバーしないかチェックする
						if(mCurrentDisplayPageIndex-1 == 0)
						{
							//表示終了
							toggleToolbar();
							return(true);						
						}	
						
						if (currentPage.getParentChapter() != prevprevprevPage.getParentChapter())
						{
							//チャプター違う場合
							mCurrentChapter = prevprevprevPage.getParentChapter();
							mCurrentPdfPageIndex = prevprevprevPage.getPdfPageNo() - 1;
	
							initializePdfLib();
						}
						else
						{
							//チャプター同じ場合
							mCurrentPdfPageIndex -= 1;
							mCurrentPdfPageIndex -= 1;
							mCurrentPdfPageIndex -= 1;							
						}
	
						mCurrentDisplayPageIndex -= 1;
						mCurrentDisplayPageIndex -= 1;
						mCurrentDisplayPageIndex -= 1;
					}
					else
					{
						//表示すべき前ページがオーバーしないかチェックする
						if(mCurrentDisplayPageIndex == 0)
						{
							//表示終了
							toggleToolbar();
							return(true);						
						}
						
						if (currentPage.getParentChapter() != prevprevPage.getParentChapter())
						{
							//チャプター違う場合
							mCurrentChapter = prevprevPage.getParentChapter();
							mCurrentPdfPageIndex = prevprevPage.getPdfPageNo() - 1;
	
							initializePdfLib();
						}
						else
						{
							//チャプター同じ場合
							mCurrentPdfPageIndex -= 1;
							mCurrentPdfPageIndex -= 1;
						}
	
						mCurrentDisplayPageIndex -= 1;
						mCurrentDisplayPageIndex -= 1;
					}
	
					new DrawInitialTask(true).execute();
				}
				else
				{
					//単方向の動作（表示サイズのチェックはなし）
					if(mCurrentDisplayPageIndex == 0)
					{
						//表示終了
						toggleToolbar();
					}
					else
					{
						if (currentPage.getParentChapter() != prevPage.getParentChapter())
						{
							//チャプター違う場合
							mCurrentChapter = prevPage.getParentChapter();
							mCurrentPdfPageIndex = mCurrentChapter.getPageCount() - 1;
	
							initializePdfLib();
						}
						else
						{
							//チャプター同じ場合
							mCurrentPdfPageIndex -= 1;
						}
	
						mCurrentDisplayPageIndex -= 1;
	
						new DrawInitialTask(true).execute();
					}
				}
			}
		}

		return true;
	}

	public void onLongPress(MotionEvent e)
	{
	}

	/**
	 * ドラッグのスクロール動作
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
        boolean scrollDone = false;
		
		//ページ送りアニメーション中の場合はスルーする
		if(mPageFlipping)
		{
			return scrollDone;
		}
		
        //拡大中の場合にのみスクロール動作にする
        if (mPageScaling != 1.0f && !mScaleOperation)
        {
        	mScrollOperation = true;
			
            mDrawScaling = mPageScaling;			
			
            //タッチイベントの始点はe1を使用する
            float startX = e1.getRawX(); 		// origin start point
            float startY = e1.getRawY(); 
            float endX = e2.getRawX(); 			// end point
            float endY = e2.getRawY();			
			
            float dharaiX, dharaiY;				//現在の移動差分
            
            // The crop shows only the old window, so it is dropped and onDraw goes back to the
            // translated original.
            if(mPageCropBitmap != null)
            {
            	mPageCropBitmap.recycle();
            	mPageCropBitmap = null;
            }
            
            // 画面座標系で始点との差分をとる
            dharaiX = -((startX - endX));	
            dharaiY = -((startY - endY)); 

            // The total translation, offset plus saved plus current, is clamped to [−(width·zoom −
            // width), 0]. Example: width 1000, zoom 2, offset −300: a drag that would pass 0 is
            // held at 0, and one past −1000 is held at −1000.
            if ((dharaiX) + mScrollOffsetX_Save > (mScalingOffsetX * -1))
            {
                // 動いて表示されなくなる事を禁止.
            	mScrollOffsetX = (mScalingOffsetX * -1)-mScrollOffsetX_Save;
            } 
            else if ((dharaiX) + mScrollOffsetX_Save < -((mViewWidth * mPageScaling) - mViewWidth - (mScalingOffsetX * -1)))
            {
            	mScrollOffsetX = (-((mViewWidth * mPageScaling) - mViewWidth - (mScalingOffsetX * -1))-mScrollOffsetX_Save);
            } 
            else 
            {
            	mScrollOffsetX = dharaiX;
            }

            // Same clamp vertically, with the view height in place of the width.
            if ((dharaiY) + mScrollOffsetY_Save > (mScalingOffsetY * -1))
            {
                // 動いて表示されなくなる事を禁止.
            	mScrollOffsetY = (mScalingOffsetY * -1)-mScrollOffsetY_Save;
            } 
            else if ((dharaiY) + mScrollOffsetY_Save < -((mViewHeight * mPageScaling) - mViewHeight - (mScalingOffsetY * -1))) 
            {
            	mScrollOffsetY = (-((mViewHeight * mPageScaling) - mViewHeight - (mScalingOffsetY * -1))-mScrollOffsetY_Save);
            } 
            else 
            {
            	mScrollOffsetY = dharaiY;
            }
            
            //拡大描画するのでオーバーレイアイテムはクリアしておく
            clearOverlayItemView();	
            
            invalidate();
            scrollDone = true;
        }
        return scrollDone;
	}
	
	public void onShowPress(MotionEvent e)
	{
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
	
	/**
	  * 起動したアクティビティからの復帰結果の受け取り
	 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	//キャンセル時の処理は何もしない
    	if(resultCode == Activity.RESULT_OK)
    	{
    		// A RESULT_OK must come with data whose extras are set; the request codes match those
    		// passed to startActivityForResult in this class.
    		Bundle extras = data.getExtras();
    		switch(requestCode)
    		{
    		case 1:
    			//指定ページに移動する
    			int movePageIndex = extras.getInt("move_page_index",-1);
    			// Request 1 jumps to the returned display index; a missing index returns without
    			// redrawing.
    			if(movePageIndex != -1)
    			{
    				movePage(movePageIndex);
    			}
    			else
    			{
    				return;
    			}
    			break;
    		case 2:
    	    	//画像スライドアクティビティから戻ってきた場合は設定されたイメージを表示する
    			int currentImageIndex = extras.getInt("current_image_index",-1);
    			// Request 2 restores the slider position in the pager touched last, without
    			// animation.
    			if(currentImageIndex != -1 && mSelectedImagePager != null)
    			{
					mSelectedImagePager.setCurrentItem(currentImageIndex, false);
    			}
    			else
    			{
    				return;
    			}
    			break;
    		case 3:
    	    	//ビデオビューからきた場合
				if(mSelectedVideoView != null)
				{
					VideoItem vi = (VideoItem)mSelectedVideoView.getTag();
					if(vi != null)
					{
						// Request 3 restores the inline video: a finished clip is stopped and
						// reset to the start, otherwise the returned clip index and position are
						// resumed in the paused state.
						boolean playComplete = extras.getBoolean("play_complete", false);
						int playIndex = 0;
						int playPosition = 0;
						if(!playComplete)
						{
							playIndex = extras.getInt("play_index",0);
							playPosition = extras.getInt("play_position", 0);	
						}
						else
						{
							//再生終了状態の場合は動画停止状態にする
							mSelectedVideoView.stop();
						}
						
						mSelectedVideoView.setPlayIndex(playIndex);
						mSelectedVideoView.setPlayPosition(playPosition);
						mSelectedVideoView.setPlayState(0);
					}
					else
					{
						return;
					}
				}
				else
				{
					return;
				}
    			break;
    		default:
    			break;    	
    		}

			//表示更新
			invalidate();
    	}
    }
    
	private boolean drawOverlay(Canvas aCanvas, OverlayItem aOverlayItem, boolean aRightSide)
	{		
		// PDF coordinates to screen pixels: x·widthScale·zoom plus focus and scroll offsets, plus
		// half the zoomed view width for the right page. Example: left 100, scale 1.71, zoom 1
		// gives 171; on the right of a 2048 view it becomes 1195.
		int stretchLeft = (int)(aOverlayItem.getLeft()*mInitialWidthScaling*mPageScaling);				
		stretchLeft += mScalingOffsetX;
		stretchLeft += getScrollOffsetX();
		
		if(aRightSide)
		{
			stretchLeft += (mViewWidth/2)*mPageScaling;			
		}	
		
		int stretchTop = (int)(aOverlayItem.getTop()*mInitialHeightScaling*mPageScaling);
		stretchTop += mScalingOffsetY;		
		stretchTop += getScrollOffsetY();
		
		int stretchWidth = (int)(aOverlayItem.getWidth()*mInitialWidthScaling*mPageScaling);					
		int stretchHeight = (int)(aOverlayItem.getHeight()*mInitialHeightScaling*mPageScaling);		
		
		int itemType = aOverlayItem.getItemType();
		// Types 1 to 3 paint a still image into the page bitmap; type 4, sound, paints nothing but
		// counts as success; any other type returns false, which aborts the caller's loop.
		switch (itemType)
		{
		case 1:	//ボタン
		{
			ButtonItem buttonItem = (ButtonItem)aOverlayItem;
			drawButtonOverlay(aCanvas, buttonItem, stretchLeft, stretchTop, stretchWidth, stretchHeight);
		}
		break;
		case 2: //画像
		{
			ImageItem imageItem = (ImageItem)aOverlayItem;
			drawImageOverlay(aCanvas, imageItem, stretchLeft, stretchTop, stretchWidth, stretchHeight);
		}
		break;
		case 3:	//動画
		{
			VideoItem videoItem = (VideoItem)aOverlayItem;
			drawVideoOverlay(aCanvas, videoItem, stretchLeft, stretchTop, stretchWidth, stretchHeight);
		}
		break;
		case 4:	//サウンド
			break;
		default:
			return false;
		}
		
		return true;
	}
	
	private boolean drawButtonOverlay(Canvas aCanvas, ButtonItem aButtonItem, int aStretchLeft, int aStretchTop, int aStretchWidth, int aStretchHeight)
	{
		//これは初期表示のみ
		Bitmap currentBitmap = null;
		
		//通常時の画像で作成する
		String imageFileName = aButtonItem.getDrawImageFile();
		// A button without an image is skipped as success; only a failed load or scale returns
		// false.
		if(imageFileName == null || imageFileName.isEmpty())
		{
			return true;
		}
	
		String imageFilePath = aButtonItem.getParentPage().getParentChapter().getChapterDirectory()+"/"+imageFileName;
		
		//イメージを読み込む（一度だけ）
		Bitmap bitmapOriginal = AndroidUtil.getImageFile(imageFilePath, aButtonItem.getWidth(), aButtonItem.getHeight());
		if(bitmapOriginal == null)
		{
			return false;
		}
		
		//表示サイズにリサイズする
		Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmapOriginal, aStretchWidth, aStretchHeight, true);
		if(bitmapScaled == null)
		{
			return false;
		}
		
		currentBitmap = bitmapScaled;
	
		//合成（描画)
		aCanvas.drawBitmap(currentBitmap, aStretchLeft, aStretchTop, mPaint);

		//取得したbitmapはリリースする
		bitmapOriginal.recycle();
		bitmapOriginal = null;
		
		currentBitmap.recycle();
		currentBitmap = null;
		
		return true;
	}
	
	private boolean drawImageOverlay(Canvas aCanvas, ImageItem aImageItem, int aStretchLeft, int aStretchTop, int aStretchWidth, int aStretchHeight)
	{	
		// An empty image list or a null first entry draws nothing and is not an error.
		if(aImageItem.getImageList().size() == 0)
		{
			return true;
		}
		
		//これは初期表示のみ
		//先頭の画像のみ合成する
		String selectImageFileName = null;
		ImageInfo selectImageInfo = aImageItem.getImageList().get(0);
		if(selectImageInfo == null)
		{
			return true;
		}
		
		//画像枠の背景設定（枠サイズいっぱい）
		if(selectImageInfo.isSetBkColor())
		{
			Rect rcItem = new Rect(aStretchLeft, aStretchTop, aStretchLeft+aStretchWidth, aStretchTop+aStretchHeight);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(selectImageInfo.getColor());
			aCanvas.drawRect(rcItem, mPaint);
		}
		
		//画像ファイル名を取得（低解像度がなければ高解像度）
		selectImageFileName = selectImageInfo.getLowRImageFile();		
		if(selectImageFileName == null || selectImageFileName.isEmpty())
		{
			selectImageFileName = selectImageInfo.getHighRImageFile();
		}
		
		if(selectImageFileName == null || selectImageFileName.isEmpty())
		{
			return true;
		}
	
		String imageFilePath = aImageItem.getParentPage().getParentChapter().getChapterDirectory() + "/" + selectImageFileName;
	
		//イメージの読み込み(一度だけ)							
		Bitmap bitmapOriginal = AndroidUtil.getImageFile(imageFilePath, aImageItem.getWidth(), aImageItem.getHeight());
		if(bitmapOriginal == null)
		{
			return false;
		}	
		//アスペクト比を崩さずにリサイズ後のサイズを取得する
		Point imageSize = AndroidUtil.getAreaFitImageSize(imageFilePath, aStretchWidth, aStretchHeight, 0);
		if(imageSize == null)
		{
			return false;
		}
		
		//リサイズ
		Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmapOriginal, imageSize.x, imageSize.y, true);
		if(bitmapScaled == null)
		{
			return false;
		}
	
		//実際の描画開始位置を修正する(センター合わせ)
		int centerLeft = aStretchLeft + (aStretchWidth/2);
		int centerTop = aStretchTop + (aStretchHeight/2);
		int stretchLeft = centerLeft - (imageSize.x/2);
		int stretchTop = centerTop - (imageSize.y/2);
	
		//合成（描画)
		aCanvas.drawBitmap(bitmapScaled, stretchLeft, stretchTop, mPaint);
	
		//取得したbitmapはリリースする
		bitmapOriginal.recycle();
		bitmapOriginal = null;
		
		bitmapScaled.recycle();
		bitmapScaled  = null;
		
		return true;
	}
	
	private boolean drawVideoOverlay(Canvas aCanvas, VideoItem aVideoItem, int aStretchLeft, int aStretchTop, int aStretchWidth, int aStretchHeight)
	{
		//これは初期表示のみ
		Bitmap currentBitmap = null;
		
		//埋め込み画像で作成する
		String imageFileName = aVideoItem.getEmbedImageFile();
		if(imageFileName == null || imageFileName.isEmpty())
		{
			return true;
		}
	
		String imageFilePath = aVideoItem.getParentPage().getParentChapter().getChapterDirectory()+"/"+imageFileName;
		
		//イメージを読み込む（一度だけ）
		Bitmap bitmapOriginal = AndroidUtil.getImageFile(imageFilePath, aVideoItem.getWidth(), aVideoItem.getHeight());
		if(bitmapOriginal == null)
		{
			return false;
		}
		
		//表示サイズにリサイズする
		Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmapOriginal, aStretchWidth, aStretchHeight, true);
		if(bitmapScaled == null)
		{
			return false;
		}
		
		currentBitmap = bitmapScaled;
	
		//合成（描画)
		aCanvas.drawBitmap(currentBitmap, aStretchLeft, aStretchTop, mPaint);

		//取得したbitmapはリリースする
		bitmapOriginal.recycle();
		bitmapOriginal  =null;
		
		currentBitmap.recycle();
		currentBitmap = null;
		
		return true;
	}
	
    private boolean drawPageNumber(Canvas aCanvas, Page aDrawPage, boolean aRightSide)
    {
		// Contents without page-number settings draw no number, and that still counts as success.
		PageNumberInfo pageNumberInfo = mCurrentContents.getPageNumerInfo();
		if(pageNumberInfo == null)
		{
			return true;
		}	
    	
		Chapter parentChapter = aDrawPage.getParentChapter();
		if(parentChapter == null)
		{
			return false;
		}
		
		//該当チャプターのインデックスを求める
		int chapterIndex = mCurrentContents.getChapterList().indexOf(parentChapter);
		if(chapterIndex == -1)
		{
			return false;
		}
		chapterIndex++;
			
		//「ページ番号の書式タイプ」により表記を決める
		final String drawStrNumber;
		switch(pageNumberInfo.getPageNumberFormat())
		{
		case 0:
			//Nページ番号のみ
			drawStrNumber = aDrawPage.getNombre();
			break;
		case 1:
			//＜C章＞-Nページ番号
			drawStrNumber = String.valueOf(chapterIndex) + "-" + aDrawPage.getNombre();
			break;
		case 2:
			//＜C章＞/Nページ番号
			drawStrNumber = String.valueOf(chapterIndex) + "/" + aDrawPage.getNombre();			
			break;
		default:
			return false;
		}
		
		//アンチエイリアスの指定
		mPaint.setAntiAlias(true);
		
		//ポイントをピクセルに変換する
		float textSize = AndroidUtil.point2pixel(mContext,pageNumberInfo.getPageNumberFontSize());
		
		//大きい方のスケールに合わせる
		if(mInitialWidthScaling > mInitialHeightScaling)
		{
			textSize *= (mInitialWidthScaling*mPageScaling);
		}
		else
		{
			textSize *= (mInitialHeightScaling*mPageScaling);			
		}
        mPaint.setTextSize(textSize);
        
        //ボールドフォントの指定
        if(pageNumberInfo.isPageNumberFontBold())
        {
        	mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
		
		//色の指定
		int fontColor = Color.rgb(pageNumberInfo.getPageNumberFontColorR(), pageNumberInfo.getPageNumberFontColorG(), pageNumberInfo.getPageNumberFontColorB());
		mPaint.setColor(fontColor);
		
		//表示位置の指定（これは原寸表記からの相対位置指定とする)
		int positionLeft = (int)(pageNumberInfo.getPageNumberPosLeft()*mInitialWidthScaling*mPageScaling);
		positionLeft += mScalingOffsetX;
		positionLeft += getScrollOffsetX();
		
		if(aRightSide)
		{
			positionLeft += (mViewWidth/2)*mPageScaling;
		}
		
		int positionTop_orig = (int)(pageNumberInfo.getPageNumberPosTop()*mInitialHeightScaling*mPageScaling);
		positionTop_orig += mScalingOffsetY;
		positionTop_orig += getScrollOffsetY();
		
		//描画はベースラインを基準にする
		Paint.FontMetrics fm = mPaint.getFontMetrics(); 
		// drawText places text by baseline; fm.top is negative, so subtracting it moves the
		// baseline below the given top edge.
		int positionTop = (int)(positionTop_orig - fm.top);
				
		//テキスト背景ファイルの指定
		String backGroundImageFileName = pageNumberInfo.getPageNumberBKImageFile();
		if(backGroundImageFileName != null && !backGroundImageFileName.isEmpty())
		{
			String backGroundImageFilePath = parentChapter.getChapterDirectory()+"/"+backGroundImageFileName;
			
			//イメージの読み込み
			Bitmap bitmapOriginal = AndroidUtil.getImageFile(backGroundImageFilePath, 50, 50);
			if(bitmapOriginal == null)
			{
				return false;
			}
			
			//Nページ番号に合うサイズにリサイズ
			float textWidth = mPaint.measureText(drawStrNumber);			
			int metricsHeight = (int)(fm.bottom - fm.top);
			float textHeight = metricsHeight;
			
			Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmapOriginal, (int)textWidth, (int)textHeight, true);
			if(bitmapScaled == null)
			{
				return false;
			}
			
			aCanvas.drawBitmap(bitmapScaled,positionLeft, positionTop_orig, mPaint);
			
			bitmapOriginal.recycle();
			bitmapOriginal = null;
			
			bitmapScaled.recycle();
			bitmapScaled = null;
		}
		
		//テキストの描画
		aCanvas.drawText(drawStrNumber, positionLeft , positionTop, mPaint);
		
		return true;
    }
    
	private float getScrollOffsetX()
	{
		// Saved distance from finished drags plus the distance of the drag in progress.
		float touchOffsetX = mScrollOffsetX_Save + mScrollOffsetX;
		return touchOffsetX;
	}
	
	private float getScrollOffsetY()
	{
		float touchOffsetY = mScrollOffsetY_Save + mScrollOffsetY;
		return touchOffsetY;
	}
    
	/**
	 * MuPDFのPDFファイルパスの取得
	 */
	private String getBasePdfFilePath(int aPageDisplayIndex)
	{
		//表示中ページの属するチャプターが表示対象のページ
		Page page = mCurrentContents.getPageMap().get(aPageDisplayIndex);				
		// Returns null when the display index has no page.
		if (page == null)
		{
			return null;
		}

		return page.getParentChapter().getBasePdfFile();
	}
	
	/**
	 * タッチされたページ移動の方向を決める
	 */
	private int getPageMoveDirection(MotionEvent aEvent)
	{
		// Example with width 1000: x ≤ 100 is the left edge and x ≥ 900 the right edge; an edge
		// tap against the feed direction stays −1 (previous page), and any other x gives 0
		// (toolbar).
		int direction = -1;
		
        float tapX = aEvent.getX();         // タップされたX座標

        if (0 <= tapX && tapX <= mViewWidth * 0.1)
        {
			//左端のタップ
			if(mPageFeedDirection != 0)
			{
				direction = 1;	
			}
        } 
        else if (mViewWidth - (mViewWidth * 0.1) <= tapX && tapX <= mViewWidth) 
        {
			//右端のタップ
			if(mPageFeedDirection == 0)
			{
				direction = 1;	
			}
        } 
        else
        {
            direction = 0;
        }
		
		return direction;
	}
	
	/**
	 * フリックされたページ移動の方向を決める
	 */
	private int getPageMoveDirection(float velocityX)
	{
		// Zero velocity gives 0; a sign against the feed direction leaves −1, going back a page.
		int direction = -1;
		
        if (velocityX > 0)
        {
			if(mPageFeedDirection != 0)
			{
				direction = 1;	
			}
        } 
		else if (velocityX < 0)
		{
			if(mPageFeedDirection == 0)
			{
				direction = 1;	
			}
        } 
        else
        {
            direction = 0;
        }
		
		return direction;
	}
	
	/**
	 * オーバーレイアイテムビューのクリア
	 */
	private void clearOverlayItemView()
	{
		// The slide timers of the removed pagers stop with them.
		if(mImageSlideTimerMap != null)
		{
			// Timers are cancelled here and the map entries remain until a later autoplay slider
			// replaces the map.
			for(Timer timer : mImageSlideTimerMap.values())
			{
				timer.cancel();
			}
		}
		// Removes all live overlay views; the video, sound and attachment maps still hold the old
		// views so a rebuild can hand state over.
		if(mOverlayItemView != null && mOverlayItemView.getChildCount() != 0)
		{
			mOverlayItemView.removeAllViews();
		}
	}

	/**
	 * オーバーレイアイテムビューの作成
	 */
	private void createOverlayItemView()
	{
		// Without a parent layout there is nowhere to put overlay views, so nothing is built.
		if(mParentView == null)
		{
			//動作なし（パラメータエラー）
			return;
		}
		
		//オーバーレイアイテム格納用レイアウトの作成
		if(mOverlayItemView == null)
		{
			// The container is created once, sized to the view and added on top of the parent's
			// children; later calls reuse it.
			mOverlayItemView = new FrameLayout(mContext);
			FrameLayout.LayoutParams flParams_pager = new FrameLayout.LayoutParams(mViewWidth, mViewHeight, Gravity.LEFT|Gravity.TOP);
			mOverlayItemView.setLayoutParams(flParams_pager);
			
			//親ページに配置する
			mParentView.addView(mOverlayItemView);
		}
		
		//見開きレイアウトのチェック
		if(mLayoutOrientation == 1 && mViewOrientation == 0)
		{
			//インデックスを計算して左右の表示ページ、書籍の末尾ページ判定を行う
			Page leftPage = null;
			Page rightPage = null;			
			
			//ページ送りの方向でオーバーレイアイテムを求める
			if(mPageFeedDirection == 0)
			{
				if(mCurrentDisplayPageIndex != 0 && mCurrentDisplayPageIndex%2 != 0)
				{
					//奇数インデックス時の処理
					leftPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex-1));
					if(leftPage == null)
					{
						return;
					}
					
					rightPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
					if(rightPage == null)
					{
						return;
					}								
				}
				else
				{
					//偶数インデックス時の処理
					leftPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
					if(leftPage == null)
					{
						return;
					}
					
					if(mCurrentDisplayPageIndex != mDisplayLastPageIndex)
					{
						//書籍末尾でなければ右側のページも取得する
						rightPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex+1));
						if(rightPage == null)
						{
							return;
						}
					}	
				}
			}
			else
			{
				if(mCurrentDisplayPageIndex != 0 && mCurrentDisplayPageIndex%2 != 0)
				{
					//奇数インデックス時の処理
					leftPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
					if(leftPage == null)
					{
						return;
					}
					
					rightPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex-1);
					if(rightPage == null)
					{
						return;
					}					
				}
				else
				{
					//偶数インデックス時の処理
					if(mCurrentDisplayPageIndex != mDisplayLastPageIndex)
					{
						//書籍末尾でなければ左側のページも取得する
						leftPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex+1));
						if(leftPage == null)
						{
							return;
						}
					}	

					rightPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
					if(rightPage == null)
					{
						return;
					}					
				}				
			}
			
			// A left page with a null item list stops the whole build, while a right page with
			// none is simply skipped.
			if(leftPage != null)
			{
				List<OverlayItem> itemList = leftPage.getItemList();
				if(itemList == null)
				{
					return;
				}
				
				for(OverlayItem item:itemList)
				{
					// The first item that fails stops the build and leaves the items added so far
					// in place.
					if(!createOverlay(item, false))
					{
						return;
					}
				}	
			}
	
			//表示する
			if(rightPage != null)
			{
				List<OverlayItem> itemList = rightPage.getItemList();
				if(itemList != null)
				{
					for(OverlayItem item:itemList)
					{
						if(!createOverlay(item, true))
						{
							return;
						}
					}
				}
			}	
		}
		else
		{
			//単一のオーバーレイアイテムを作成する
			Page currentPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
			if(currentPage != null)
			{
				List<OverlayItem> itemList = currentPage.getItemList();
				if(itemList != null)
				{
					for(OverlayItem item:itemList)
					{
						if(!createOverlay(item, false))
						{
							return;
						}
					}
				}	
			}		
		}
	}

	private boolean createOverlay(OverlayItem aOverlayItem, boolean aRightSide)
	{
		// Uses the same page-to-screen mapping as drawOverlay; each view is positioned by its
		// top-left margins inside the container.
		int stretchLeft = (int)(aOverlayItem.getLeft()*mInitialWidthScaling*mPageScaling);	
		stretchLeft += mScalingOffsetX;
		stretchLeft += getScrollOffsetX();
		
		if(aRightSide)
		{
			stretchLeft += (mViewWidth/2)*mPageScaling;			
		}	
		
		int stretchTop = (int)(aOverlayItem.getTop()*mInitialHeightScaling*mPageScaling);
		stretchTop += mScalingOffsetY;		
		stretchTop += getScrollOffsetY();
		
		int stretchWidth = (int)(aOverlayItem.getWidth()*mInitialWidthScaling*mPageScaling);					
		int stretchHeight = (int)(aOverlayItem.getHeight()*mInitialHeightScaling*mPageScaling);	
		
        FrameLayout.LayoutParams flParams_base = new FrameLayout.LayoutParams(stretchWidth,stretchHeight);
        flParams_base.setMargins(stretchLeft, stretchTop, 0, 0);
		
		int itemType = aOverlayItem.getItemType();
		switch (itemType)
		{
		case 1:	//ボタン
		{
			// The button is added to the container before it is configured.
			Button button = new Button(mContext);
			button.setLayoutParams(flParams_base);
			mOverlayItemView.addView(button);
			ButtonItem buttonItem = (ButtonItem)aOverlayItem;
			createButtonOverlay(button, buttonItem, stretchWidth, stretchHeight);
		}
			break;
		case 2: //画像
		{
			// An image item is made of two views: the slider in the item's box, and an attachment
			// panel 8 px below it for the caption and the dot indicator.
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewImageSlider = inflater.inflate(R.layout.image_slider, null);
			viewImageSlider.setLayoutParams(flParams_base);
			mOverlayItemView.addView(viewImageSlider);

			ImageItem imageItem = (ImageItem)aOverlayItem;

			int attachTextLeft  = stretchLeft;
			int attachTextTop = stretchTop + stretchHeight;

			//倍率はサイズ換算用に使用する
			float initialScaling;
			// Caption and indicator sizes follow the larger of the two page scales, like the page
			// number text.
			if(mInitialWidthScaling > mInitialHeightScaling)
			{
				initialScaling = mInitialWidthScaling;
			}
			else
			{
				initialScaling = mInitialHeightScaling;
			}

			ViewGroup viewImageAttachment = (ViewGroup)inflater.inflate(R.layout.image_attachment, null);
			// If this item already has an attachment panel, the old one is hidden and replaced, so
			// only the newest panel stays visible.
			if(mImageAttachmentMap.containsKey(imageItem))
			{
				View oldAttachmentView = mImageAttachmentMap.get(imageItem);
				oldAttachmentView.setVisibility(View.GONE);
				mImageAttachmentMap.remove(imageItem);
				mImageAttachmentMap.put(imageItem, viewImageAttachment);
			}
			else
			{
				mImageAttachmentMap.put(imageItem, viewImageAttachment);
			}

			FrameLayout.LayoutParams flParams_attachment = new FrameLayout.LayoutParams(stretchWidth,FrameLayout.LayoutParams.WRAP_CONTENT);		
			int margin  = 8;
			attachTextTop += margin;
			flParams_attachment.setMargins(attachTextLeft, attachTextTop, 0, 0);
			viewImageAttachment.setLayoutParams(flParams_attachment);
			mOverlayItemView.addView(viewImageAttachment);
			
			TextView textViewCaption = (TextView)viewImageAttachment.findViewById(R.id.textView_image_caption);
			if(imageItem.haveCaption())
			{
				//キャプションビューのプロパティ設定
				int captionFontSize = 10;
				captionFontSize = (int)(captionFontSize*initialScaling);
				captionFontSize = (int)(captionFontSize*mPageScaling);

				textViewCaption.setTextColor(Color.BLACK);	
				textViewCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX,captionFontSize);
				
				ImageInfo initialImageInfo = imageItem.getImageList().get(0);
				if(initialImageInfo == null)
				{
					return false;
				}
				
				//キャプションがある場合のみテキストを設定する
				String caption = initialImageInfo.getCaption();
				if(caption != null && !caption.isEmpty())
				{
					textViewCaption.setText(caption);
				    textViewCaption.setTextColor(initialImageInfo.getCpColor());
				}

				textViewCaption.setVisibility(View.VISIBLE);
			}
			else
			{
				textViewCaption.setVisibility(View.GONE);
			}

			int imageCount = imageItem.getImageList().size();
			ImageIndicator indicatorImage = null;
			// The dot indicator exists only for two or more images, with a height of 30 px times
			// page scale times zoom.
			if(imageCount > 1)
			{
				//描画のスケーリングに合わせてインジケータのサイズを決める
				indicatorImage = new ImageIndicator(mContext,imageCount, initialScaling*mPageScaling, false, imageItem.getIndexBaseColor(), imageItem.getIndexActiveColor());

				int indicatorHeight = (int)(30.0f*initialScaling*mPageScaling);

				LinearLayout.LayoutParams llParams_Indicator = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, indicatorHeight);
				indicatorImage.setLayoutParams(llParams_Indicator);		
	
				viewImageAttachment.addView(indicatorImage);
			}

			//イメージスライダの作成
			createImageOverlay(viewImageSlider, textViewCaption, indicatorImage,imageItem, stretchWidth, stretchHeight);
		}
	    	break;
		case 3:	//動画
		{
	        // Video and sound get a bare frame in the item's box; their views and controllers are
	        // added to it.
	        FrameLayout flVideoFrameLayout = new FrameLayout(mContext);
	        flVideoFrameLayout.setLayoutParams(flParams_base);
			mOverlayItemView.addView(flVideoFrameLayout);

			VideoItem videoItem = (VideoItem)aOverlayItem;
			createVideoOverlay(flVideoFrameLayout,videoItem, stretchWidth, stretchHeight);
		}
			break;
		case 4:	//サウンド
		{
	        FrameLayout flSoundFrameLayout = new FrameLayout(mContext);
	        flSoundFrameLayout.setLayoutParams(flParams_base);
			mOverlayItemView.addView(flSoundFrameLayout);

			SoundItem soundItem = (SoundItem)aOverlayItem;
			createSoundOverlay(flSoundFrameLayout, soundItem, stretchWidth, stretchHeight);
		}
		break;
		default:
			return false;
		}
		
		return true;
	}
	
	private boolean createButtonOverlay(final Button aButton, final ButtonItem aButtonItem, int aStretchWidth, int aStretchHeight)
	{
		//背景画像を自前で設定するため既定の背景を外す
		aButton.setBackgroundDrawable(null);
		
		//ボタンアイテムを渡す
		aButton.setTag(aButtonItem);
		
		//通常時の画像を設定する
		String normalImageFileName = aButtonItem.getDrawImageFile();
		// A button without a normal image keeps no background and is invisible but still
		// clickable.
		if(normalImageFileName == null || normalImageFileName.isEmpty())
		{
			//背景イメージはもたない
		}
		else
		{		
			String normalImageFilePath = aButtonItem.getParentPage().getParentChapter().getChapterDirectory()+"/"+normalImageFileName;
			
			//イメージを読み込む
			Bitmap bitmapNormalImage = AndroidUtil.getImageFile(normalImageFilePath, aButtonItem.getWidth(), aButtonItem.getHeight());
			if(bitmapNormalImage == null)
			{
				return false;
			}
			
			Drawable drawableNormal = new BitmapDrawable(getResources(), bitmapNormalImage);
			
			aButton.setBackgroundDrawable(drawableNormal);
		}
		
		//タップ画像パスを設定する
		//もし画像ファイル名が空の場合は何もしない
		String taplImageFileName = aButtonItem.getTapImageFile();		
		// Only buttons with a tap image swap images on touch; the others react to clicks only.
		if(taplImageFileName == null || taplImageFileName.isEmpty())
		{
			//通常画像のみ
		}
		else
		{
			//画面のタッチ検出を行う
			aButton.setOnTouchListener(new View.OnTouchListener()
			{
			    @Override
			    public boolean onTouch(View v, MotionEvent event)
			    {
			    	// The item comes from the view's tag, so the listener is not bound to a stale
			    	// object when tags are reassigned.
			    	ButtonItem currentItem = (ButtonItem)v.getTag();
			    	if(currentItem != null)
			    	{			    	
				        switch (event.getAction())
				        {
				            // Down shows the tap image and up restores the normal one, except for
				            // action type 5, which stays in its tapped look. Returning false lets
				            // the click listener still fire.
				            case MotionEvent.ACTION_DOWN:
				            {
				    			new ButtonOverlayTapDrawTask(v,true).execute();
				            	break;
				            }
				            case MotionEvent.ACTION_UP:
				            	//アクションタイプ5の場合は通常画像に戻さない
				            	if(currentItem.getActionType() != 5)
				            	{
				            		new ButtonOverlayTapDrawTask(v,false).execute();
				            	}
				                break;
				            default:
				                break;
				        }
			    	}
			        
			        return false;
			    }
			});			
		}
		
		//クリック押下時の処理（ボタンサウンドの再生と各アクションの実行）
		aButton.setOnClickListener(new View.OnClickListener()
		{					
			@Override
			public void onClick(View aView)
			{					
				final ButtonItem currentItem = (ButtonItem)aView.getTag();
				if(currentItem != null)
				{
					//ボタンサウンドの再生
					String playSoundFileName = currentItem.getPlaySoundFile();
					if(playSoundFileName == null || playSoundFileName.isEmpty())
					{
						//サウンドは設定されていない
					}
					else
					{
						String playSoundFilePath = currentItem.getParentPage().getParentChapter().getChapterDirectory()+"/"+playSoundFileName;
						
						// Each click creates its own MediaPlayer, kept in mButtonSoundList so
						// endContents can stop it, and removed from the list when playback
						// completes, when it is released. A failed prepare is only logged, and the
						// player is still added.
						MediaPlayer mp = new MediaPlayer();
						
						try
						{
							mp.setDataSource(playSoundFilePath);
							mp.prepare();
							mp.start();
						}
						catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						}
						catch (SecurityException e)
						{
							e.printStackTrace();
						}
						catch (IllegalStateException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						
						//再生完了リスナー
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
						{							
							@Override
							public void onCompletion(MediaPlayer aPlayer)
							{
								// A finished player is removed from the list before release, so
								// endContents does not touch it again.
								if(mButtonSoundList.contains(aPlayer))
								{
									mButtonSoundList.remove(aPlayer);
								}
								aPlayer.release();
							}
						});
		
						//再生リストに追加
						mButtonSoundList.add(mp);
					}		
					
					//各動作タイプごとの動作を実行する
					switch (currentItem.getActionType())
					{
					// The page number is mapped to a display index; −1 means the page is not in
					// the library, and a dialog offers the book's detail screen instead.
					case Define.MOVETOPAGE:	//ページ移動
						int movePageNo = currentItem.getMovePageNo();
						if(movePageNo != -1)
						{
							//移動先がライブラリ内に存在しない可能性があるためそのチェックを行う
							int movePageIndex = mCurrentContents.getPageIndex(movePageNo);
							if(movePageIndex == -1)
							{
								//いまだダウンロードされていない
								AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(mContext);
								alertDialogBuilder.setTitle(R.string.confirmation_title_nopurchased);
								alertDialogBuilder.setMessage(R.string.confirmation_message_nopurchased);
								alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										//購入詳細情報画面へ遷移する
				    		    		Intent i = new Intent(mContext, BookDetailActivity.class);
				    		    		i.putExtra("book_id", mCurrentContents.getId());
				    		    		mContext.startActivity(i);										
									}
								});
								alertDialogBuilder.setNegativeButton(R.string.no, null);
								alertDialogBuilder.create().show();
							}
							else
							{
								//ページ移動
								int srcPageIndex = mCurrentDisplayPageIndex;
								movePage(movePageIndex);
								
								//ボタン操作処理によるページ移動コンテキスト
								if(mMovePageByButtonActonListener != null)
								{
									mMovePageByButtonActonListener.OnMovePageByButton(srcPageIndex);
								}
							}
						}
						break;
					case Define.PLAYVIDEO:	//ビデオ再生
				    	// Request code 0 reaches the default branch of onActivityResult, which
				    	// only redraws.
				    	Intent intent_video = new Intent(mContext, VideoActivity.class);	
				    	
				    	String vdeoFileName = currentItem.getPlayVideoFile();	
				    	if(vdeoFileName == null || vdeoFileName.isEmpty())
				    	{
				    		break;
				    	}
				    	
				    	String videoFilePath = currentItem.getParentPage().getParentChapter().getChapterDirectory()+"/"+vdeoFileName;

					    ArrayList<String> videoFilePathArray = new ArrayList<String>();
					    videoFilePathArray.add(videoFilePath);
					    
		    			intent_video.putStringArrayListExtra("video_file_path_list", videoFilePathArray);
		    			intent_video.putExtra("video_width", currentItem.getWidth());
		    			intent_video.putExtra("video_height", currentItem.getHeight());
		    			intent_video.putExtra("playing", true);
		    			intent_video.putExtra("display_lock_mode",  mDisplayLockMode);	
		    			intent_video.putExtra("video_end_action",  currentItem.getVideoEndAction());	
		    			intent_video.putExtra("video_loop_count",  currentItem.getVideoLoopCount());	

						((Activity) mContext).startActivityForResult(intent_video, 0);
														
						break;
					case Define.SHOWMAPS:	//地図を表示する
				    	// The map screen uses request 1, which on return jumps to any
				    	// move_page_index it supplies.
				    	Intent intent_map = new Intent(mContext, GoogleMapActivity.class);
				    	intent_map.putExtra("map_info", currentItem.getMapInfo());
				    	intent_map.putExtra("display_lock_mode",  mDisplayLockMode);	    	
						((Activity) mContext).startActivityForResult(intent_map, 1);
						
						break;
					case Define.OPENURL: //外部サイトへの遷移
						String openUrl = currentItem.getOpenUrl();
						if(openUrl != null && !openUrl.isEmpty())
						{
							// The URL is opened with an ACTION_VIEW intent, so any app that
							// handles it may take it.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(openUrl));
							((Activity) mContext).startActivity(intent);
						}

						break;
					case Define.CUSTOM: //カスタム処理（イベント通知）
						String param = currentItem.getCustomAction();
						
						// An empty parameter leaves onClick, so the custom listener never receives
						// an empty string.
						if(param == null || param.isEmpty())
						{
							//パラメータ無効
							return;
						}
						
						//リスナーがセットされていない場合もあるため
						if(mButtonCustomActonListener != null)
						{
							mButtonCustomActonListener.OnCustomAction(param);
						}
						
						break;
					default:
						break;
					}	
				}
			}
		});
		
		return true;
	}

	/**
	 * オーバーレイ上のボタンアクションを行うボタンの描画
	 */	
	class ButtonOverlayTapDrawTask extends AsyncTask<Void, Void, Bitmap>
	{		
		/**
		 * Re-renders the visible window on a tap-image button press or release, so the zoomed page
		 * stays sharp while the background image is swapped.
		 */
		View mButton = null;
		boolean mButtonDown = true;
		public ButtonOverlayTapDrawTask(View aButton,boolean aButtonDown)
		{
			mButton = aButton;
			mButtonDown = aButtonDown;
		}
	    @Override
	    protected void onPreExecute()
	    {
			// Runs on the UI thread before the render: it swaps the background at once and stores
			// the chosen file on the item, so later rebuilds and paints use the same image.
			ButtonItem buttonItem = (ButtonItem)mButton.getTag();

			//タップ画像と通常画像の差し替え
			String useImageFileName = null;
			if(mButtonDown)
			{
				useImageFileName = buttonItem.getTapImageFile();
			}
			else
			{
				useImageFileName = buttonItem.getNormalImageFile();
			}
			buttonItem.setDrawImageFile(useImageFileName);
			
			Drawable drawableNormal = null;
			if(useImageFileName != null && !useImageFileName.isEmpty())
			{
				String useImageFilePath = buttonItem.getParentPage().getParentChapter().getChapterDirectory()+"/"+useImageFileName;
				Bitmap bitmapNormalImage = AndroidUtil.getImageFile(useImageFilePath, buttonItem.getWidth(), buttonItem.getHeight());
				if(bitmapNormalImage != null)
				{
					drawableNormal = new BitmapDrawable(getResources(), bitmapNormalImage);
				}
			}
			
			mButton.setBackgroundDrawable(drawableNormal);	    	
	    }
	    
	    @Override
	    protected Bitmap doInBackground(Void... aParams)
	    {
			//PDFエンジンから表示レイヤーのビットマップを作成する
			Bitmap pdfBitmap = null;
	    	// The crop window is worked out the same way as in DrawFinishTask; see the worked
	    	// example there.
	    	if(mLayoutOrientation == 1 && mViewOrientation == 0)
	    	{
	    		int pageImageWidth = (int)((mViewWidth/2)*mPageScaling);
	    		int pageImageHeight  = (int)(mViewHeight*mPageScaling);    	
	    		int patchX = (int)(getScrollOffsetX() * -1);
	    		int patchY = (int)(getScrollOffsetY() * -1);	    		
	
	    		//オフセット加算
	    		int leftPatchX = (int)(mScalingOffsetX * -1);
	    		leftPatchX += patchX;
	    		int leftPatchWidth = pageImageWidth - leftPatchX;
	    	
	    		if(leftPatchWidth > mViewWidth)
	    		{
					leftPatchWidth = mViewWidth;
				}
	    		
				int rightPatchX = 0;
				if(leftPatchWidth < 0)
				{
					rightPatchX = leftPatchWidth*-1;
				}
			
	    		int rightPatchWidth  = mViewWidth-leftPatchWidth;	
	    		int patchH = (int)(mScalingOffsetY * -1);
	    		patchH += patchY;
	    		int patchHeight = mViewHeight;
				
				pdfBitmap = createDoublePdfBitmap(pageImageWidth,pageImageHeight,leftPatchX,rightPatchX,patchH,leftPatchWidth,rightPatchWidth,patchHeight);
	    	}
	    	else
	    	{
	    		int pageImageWidth = (int)(mViewWidth*mPageScaling);
	    		int pageImageHeight  = (int)(mViewHeight*mPageScaling);
	    	
				int patchX = (int)mScalingOffsetX * -1;
				int patchY = (int)mScalingOffsetY * -1;
	    		int offsetX = (int)(getScrollOffsetX() * -1);
	    		int offsetY = (int)(getScrollOffsetY() * -1);
	    		patchX += offsetX;
	    		patchY += offsetY;
	    		
				int patchWidth = mViewWidth;
				int patchHeight = mViewHeight;	
				
				pdfBitmap = createSinglePdfBitmap(mCurrentPdfPageIndex, pageImageWidth, pageImageHeight, patchX, patchY, patchWidth,patchHeight, null);
	    	}
			
			if(pdfBitmap == null)
			{
				return null;
			}
			Canvas canvas = new Canvas(pdfBitmap);
			
			// Overlay images and page numbers are painted only on release; on press the crop holds
			// the bare page.
			if(!mButtonDown)
			{
				//ボタンオーバーレイを可視にする
				if(mLayoutOrientation == 1 && mViewOrientation == 0)
				{
					//インデックスを計算して左右の表示ページ、書籍の末尾ページ判定を行う
					Page leftPage = null;
					Page rightPage = null;			
					
						if(mCurrentDisplayPageIndex != 0 && mCurrentDisplayPageIndex%2 != 0)
						{
							//奇数インデックス時の処理
							leftPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex-1));
							if(leftPage == null)
							{
								return null;
							}
							
							rightPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
							if(rightPage == null)
							{
								return null;
							}								
						}
						else
						{
							//偶数インデックス時の処理
							leftPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
							if(leftPage == null)
							{
								return null;
							}
							
							if(mCurrentDisplayPageIndex != mDisplayLastPageIndex)
							{
								//書籍末尾でなければ右側のページも取得する
								rightPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex+1));
								if(rightPage == null)
								{
									return null;
								}
							}	
						}
					
					//表示する
					// In a right-to-left book the same pair is mirrored: leftPage, the lower
					// index, is drawn on the right side and rightPage on the left.
					List<OverlayItem> itemList = leftPage.getItemList();
					if(itemList == null)
					{
						return null;
					}
					
					for(OverlayItem item:itemList)
					{
						if(!drawOverlay(canvas, item, mPageFeedDirection != 0))
						{
							return null;
						}
					}
					
					//ページ番号の表示
					drawPageNumber(canvas, leftPage, mPageFeedDirection != 0);
			
					if(rightPage != null)
					{
						itemList = rightPage.getItemList();
						if(itemList == null)
						{
							return null;
						}
						
						for(OverlayItem item:itemList)
						{
							if(!drawOverlay(canvas, item, mPageFeedDirection == 0))
							{
								return null;
							}
						}
						
						drawPageNumber(canvas, rightPage, mPageFeedDirection == 0);
					}
				}
				else
				{
					//単一のオーバーレイアイテムを作成する(等倍表示のみ)
					Page currentPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
					if(currentPage == null)
					{
						return null;
					}

					List<OverlayItem> itemList = currentPage.getItemList();
					if(itemList == null)
					{
						return null;
					}
					
					for(OverlayItem item:itemList)
					{
						if(!drawOverlay(canvas, item, false))
						{
							return null;
						}
					}		

					//ページ番号の表示
					drawPageNumber(canvas, currentPage, false);
				}
			}
	    	
	    	return pdfBitmap;
	    }

	    @Override
	    protected void onPostExecute(Bitmap result)
	    {
			//前回結果リサイクル
			if(mPageCropBitmap != null)
			{
				mPageCropBitmap.recycle();
				mPageCropBitmap = null;
			}
			
			// A null result leaves no crop, and onDraw then falls back to the original bitmap.
			mPageCropBitmap = result;

			//再度ドロー呼び出しとオーバレイ作成の防止
			mDrawScaling = 1.0f;
			mButtonDraw = true;
			invalidate();
	    }	
	}	

	private boolean createImageOverlay(View aSliderView, final TextView aCaptionView,final ImageIndicator aIndicatorView, final ImageItem aImageItem, int aStretchWidth, int aStretchHeight)
	{
		//ViewPagerの取得
		ViewPager viewPagerImage = (ViewPager)aSliderView.findViewById(R.id.pager);
		
		//ViewPagerにアイテムのタグをつける
		viewPagerImage.setTag(aImageItem);
		
		//Viewへの受け渡し用のパラメータを格納する
        ImagePagerAdapter adapter = new ImagePagerAdapter(mContext,aImageItem, aStretchWidth, aStretchHeight);
        viewPagerImage.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        //選択ページの変更に合わせてキャプションとインジケータを更新する
        viewPagerImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// A page change updates the item's selected index, which is what a rebuild
				// restores, and keeps caption and indicator in step.
				ImageInfo iInfo = aImageItem.getImageList().get(position);
				if(iInfo != null)
				{
					//選択イメージを更新する
					ImageItem parentItem = iInfo.getParentItem();
					if(parentItem != null)
					{
						parentItem.setSelectImageIndex(position);
					
						//キャプションの変更
						String caption = iInfo.getCaption();				
						if(aCaptionView != null && caption != null && !caption.isEmpty())
						{
							aCaptionView.setText(caption);
						    aCaptionView.setTextColor(iInfo.getCpColor());
						}
						else
						{
							// A page with no caption clears the text rather than keeping the
							// previous image's caption.
							aCaptionView.setText(null);
						}
						
						if(aIndicatorView != null)
						{
							aIndicatorView.setCurrentindex(position);
						}
					}
				}
			}
		});

		//画像スライダーのタップを検出する
		viewPagerImage.setOnTouchListener(new View.OnTouchListener()
		{			
			@Override
			public boolean onTouch(View aView, MotionEvent event)
			{
				// Records which pager was touched for ImageTapGestureListener and request 2;
				// returning false leaves swiping to the pager.
				mSelectedImagePager = (ViewPager)aView;
				mImageTouchGestureDetector.onTouchEvent(event);
				
				return false;
			}
		});

		//静的画像の場合はキャプションとインデックスを非表示にする
		if(aImageItem.isStatic())
		{
			if(aCaptionView != null)
			{
				aCaptionView.setVisibility(View.GONE);
			}

			if(aIndicatorView != null)
			{
				aIndicatorView.setVisibility(View.GONE);
			}
		}
		
		//スライドのオートプレイやフルスクリーン表示対応
		if(mPageNewOpen)
		{
			//ページを開く場合はリセット
			aImageItem.setSelectImageIndex(0);
				
			//フルスクリーンスライド処理か通常スライド処理か？
			if(!aImageItem.isStatic() && aImageItem.isFullScreenInSlideShow())
			{
				//アクティビティへ遷移し、スライド表示を行う
				Intent intent_image;
				if(!aImageItem.isShowImageGallery())
				{
					intent_image = new Intent(mContext, ImageActivity.class);
				}
				else
				{
					intent_image = new Intent(mContext, ImageGalleryActivity.class);
				}
		    	intent_image.putExtra("image_item", aImageItem);
		    	intent_image.putExtra("display_lock_mode",  mDisplayLockMode);	    	
		        							
				((Activity) mContext).startActivityForResult(intent_image, 2);
			}
			else if(!aImageItem.isStatic() && aImageItem.isAutoPlaySlide())
			{
				//切替されているコンテンツ毎にクリア
				if(mImageSlideTimerMap != null)
				{
					// A fresh map holds only this pager's timer, so clearOverlayItemView cancels
					// only the most recently started slideshow.
					mImageSlideTimerMap.clear();
					mImageSlideTimerMap = null;
				}			
				mImageSlideTimerMap = new HashMap<ViewPager, Timer>();
				Timer timer = new Timer();
				mImageSlideTimerMap.put(viewPagerImage, timer);
				
				//指定秒数ごとに自動でスライドする
				ImageSlidetask mtask = new ImageSlidetask(viewPagerImage);
				// Seconds to milliseconds; the first slide happens after one full interval.
				// Example: 3 gives a change every 3000 ms.
				int interval = aImageItem.getAutoFeedSecondsInSlideShow();
				interval = interval*1000;
				timer.schedule(mtask,interval,interval);
			}
		}
		else
		{
			//再生成時は選択中のイメージを維持する
			int selectedIndex = aImageItem.getSelectImageIndex();
			viewPagerImage.setCurrentItem(selectedIndex);
			if(aIndicatorView != null)
			{
				aIndicatorView.setCurrentindex(selectedIndex);
			}
		}

		return true;
	}

	private boolean createVideoOverlay(FrameLayout aVideoFrameLayout, VideoItem aVideoItem, int aStretchWidth, int aStretchHeight)
	{
		//カスタムビデオビューの新規作成
		final UICustomVideoView videoView = new UICustomVideoView(mContext, aVideoFrameLayout);

		videoView.setOrigDimensions(aStretchWidth,aStretchHeight);

		videoView.setTag(aVideoItem);

		//再生開始イベント
		videoView.setOnPlayStartListener(new UICustomVideoView.OnPlayStartListener()
		{
			@Override
			public void onPlayStart(UICustomVideoView aVideoView)
			{				
				if(mCurrentPlayingVideoView != null)
				{
					if(!mCurrentPlayingVideoView.equals(aVideoView))
					{
						//前に再生していたビデオを停止(ビューの非表示は含めない）
						mCurrentPlayingVideoView.stop();				
					}
				}

				mCurrentPlayingVideoView = aVideoView;
			}
		});

		//再生停止イベント
		videoView.setOnPlayStopListener(new UICustomVideoView.OnPlayStopListener()
		{
			@Override
			public void onPlayStop(UICustomVideoView aVideoView)
			{				
				if(mCurrentPlayingVideoView != null)
				{
					if(mCurrentPlayingVideoView.equals(aVideoView))
					{
						//同じものの場合のみ参照をクリアする	
						mCurrentPlayingVideoView =  null;
					}
				}						
			}});

		//最初のフレーム描画用の背景ファイルの設定
		String backGroundFileName = aVideoItem.getEmbedImageFile();
		// The poster path is also what chooses inline or activity playback in the autoplay branch
		// below.
		if(backGroundFileName != null && !backGroundFileName.isEmpty())
		{
			String backGroundFilePath = aVideoItem.getParentPage().getParentChapter().getChapterDirectory()+"/"+backGroundFileName;
			videoView.setBackgroudImageFile(backGroundFilePath);
		}

		// An empty name in the clip list returns false without adding the view, and that also
		// stops the remaining overlay build.
		for(String videoFileName : aVideoItem.getVideoList())
		{
			if(videoFileName == null || videoFileName.isEmpty())
			{
				return false;
			}

			String videoFilePath = aVideoItem.getParentPage().getParentChapter().getChapterDirectory()+"/"+videoFileName;
			videoView.addPlayVideoFile(videoFilePath);
		}
		videoView.setVideoEndAction(aVideoItem.getVideoEndAction());
		videoView.setVideoLoopCount(aVideoItem.getVideoLoopCount());

		videoView.setHideControllerAtFirst(aVideoItem.isHideControllerAtFirst());

		//ビデオビューの追加
		aVideoFrameLayout.addView(videoView);

		//コントローラのインスタンス化
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewMediaController = inflater.inflate(R.layout.media_controller, null);

		//コントローラの非表示
		viewMediaController.setVisibility(View.INVISIBLE);

		//コントローラの配置
		FrameLayout.LayoutParams flParams_controller = new FrameLayout.LayoutParams(aStretchWidth,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);	        
		aVideoFrameLayout.addView(viewMediaController,flParams_controller);

		//ビデオコントローラにメディアコントローラを設定
		videoView.setMediaController(viewMediaController);
		
		//フルスクリーンボタンのタッチ検出イベント
		Button btnFullScreen = (Button)viewMediaController.findViewById(R.id.btn_media_fullscreen);
		if(btnFullScreen == null)
		{
			return false;
		}

		//現在のビデオ情報を識別用の情報としてボタンのtagプロパティに記録しておく
		btnFullScreen.setTag(videoView);
		btnFullScreen.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View aView)
			{					
				UICustomVideoView vView = (UICustomVideoView)aView.getTag();
				if(vView != null)
				{
					VideoItem vi = (VideoItem)vView.getTag();
					if(vi != null)
					{
						// The inline video is paused and its clip and position handed to VideoActivity.
						// Result code 3 then restores the state into mSelectedVideoView.
						boolean playing = vView.isPlaying();
						if(playing)
						{
							vView.pause();
						}

						mSelectedVideoView = vView;

						Intent intent_video = new Intent(mContext, VideoActivity.class);

						ArrayList<String> videoFilePathArray = new ArrayList<String>();
						for(String vdeoFileName : vi.getVideoList())
						{
							String videoFilePath = vi.getParentPage().getParentChapter().getChapterDirectory()+"/"+vdeoFileName;
							videoFilePathArray.add(videoFilePath);
						}
						intent_video.putStringArrayListExtra("video_file_path_list", videoFilePathArray);
						intent_video.putExtra("video_width", vi.getWidth());
						intent_video.putExtra("video_height", vi.getHeight());
						intent_video.putExtra("play_index", vView.getPlayIndex());
						intent_video.putExtra("play_position", vView.getCurrentPosition());
						intent_video.putExtra("playing",  playing);
						intent_video.putExtra("display_lock_mode",  mDisplayLockMode);			    			
						intent_video.putExtra("video_end_action", vi.getVideoEndAction());
						intent_video.putExtra("video_loop_count", vi.getVideoLoopCount());

						((Activity) mContext).startActivityForResult(intent_video, 3);
					}
				}
			}
		});

		//マップにオーバーレイアイテム作成ごとに生成された固有のインスタンスを格納する
		if(mVideoMap.containsKey(aVideoItem))
		{
			//古いビューの再生状態を引き継いで置き換える
			UICustomVideoView oldVideoView = mVideoMap.get(aVideoItem);
			oldVideoView.setVisibility(View.GONE);
			videoView.setFirstPlay(oldVideoView.isFirstPlay());
			videoView.setPlayIndex(oldVideoView.getPlayIndex());
			videoView.setPlayPosition(oldVideoView.getPlayPosition());
			videoView.setPlayState(oldVideoView.getPlayState());
			mVideoMap.remove(aVideoItem);

			// If the replaced view was the one sent to fullscreen, a rebuild after first open
			// seeks the new view to the stored position, and the selection is cleared.
			if(oldVideoView.equals(mSelectedVideoView))
			{
				if(!mPageNewOpen)
				{
					//ページ再描画時は再生中のビューも再表示状態に入れ替えるのでシーク処理をする 
					int currentPlayIndex = videoView.getPlayIndex();
					int currentPosition = videoView.getPlayPosition();

					videoView.seekTo(currentPlayIndex, currentPosition);
				}

				//フラグをクリアする
				mSelectedVideoView = null;
			}

			mVideoMap.put(aVideoItem,  videoView);
		}
		else
		{
			mVideoMap.put(aVideoItem,  videoView);
		}

		//最初のページ表示時の再生処理を行う（オートプレイ指定の場合）
		if(mPageNewOpen && (aVideoItem.isAutoPlay()))
		{
			if(mSelectedVideoView != null && mSelectedVideoView.isPlaying())
			{
				mSelectedVideoView.pause();
			}

			//背景画像が指定されていない場合はアクティビティで再生する
			if(backGroundFileName == null || backGroundFileName.isEmpty())
			{
				//初回の場合のみ対象のビデオをアクティビティでの再生とする
				if(mSelectedVideoView == null)
				{
					Intent intent_video = new Intent(mContext, VideoActivity.class);

					ArrayList<String> videoFilePathArray = new ArrayList<String>();
					for(String vdeoFileName : aVideoItem.getVideoList())
					{
						String videoFilePath = aVideoItem.getParentPage().getParentChapter().getChapterDirectory()+"/"+vdeoFileName;
						videoFilePathArray.add(videoFilePath);
					}
					intent_video.putStringArrayListExtra("video_file_path_list", videoFilePathArray);
					intent_video.putExtra("video_width", aVideoItem.getWidth());
					intent_video.putExtra("video_height", aVideoItem.getHeight());
					intent_video.putExtra("playing", true);
					intent_video.putExtra("display_lock_mode",  mDisplayLockMode);

					((Activity) mContext).startActivityForResult(intent_video, 3);						
					mSelectedVideoView = videoView;	

				}
			}
			else
			{
				if(mCurrentPlayingVideoView == null)
				{
					//インラインで再生（まだ再生していない場合）
					videoView.start();
				}
			}

			//再生後にフラグを最新の状態に更新する
			videoView.setFirstPlay(false);
		}

		return true;
	}

	private boolean createSoundOverlay(FrameLayout aSoundFrameLayout, SoundItem aSoundItem, int aStretchWidth, int aStretchHeight)
	{
		//サウンドビューとメディアコントローラフレームの作成
		final UICustomSoundView soundView = new UICustomSoundView(mContext, aSoundFrameLayout, aSoundItem);

		//再生開始、再生停止の監視イベント
		soundView.setOnPlayStartListener(new UICustomSoundView.OnPlayStartListener()
		{				
			@Override
			public void onPlayStart(UICustomSoundView aSoundView)
			{
				if (mCurrentPlayingSoundView != null)
				{
					if (!mCurrentPlayingSoundView.equals(aSoundView))
					{
						mCurrentPlayingSoundView.stop();
					}
				}

				mCurrentPlayingSoundView = aSoundView;
			}
		});

		soundView.setOnPlayStopListener(new UICustomSoundView.OnPlayStopListener()
		{				
			@Override
			public void onPlayStop(UICustomSoundView aSoundView)
			{
				if(mCurrentPlayingSoundView != null)
				{
					if(mCurrentPlayingSoundView.equals(aSoundView))
					{
						mCurrentPlayingSoundView = null;
					}
				}
			}
		});

		//マップにオーバーレイアイテム作成ごとに生成された固有のインスタンスを格納する
		if(mSoundMap.containsKey(aSoundItem))
		{
			//古いビューの再生状態を引き継いで置き換える
			UICustomSoundView oldSoundView = mSoundMap.get(aSoundItem);
			oldSoundView.getSoundController().setVisibility(View.GONE);

			soundView.setPlayIndex(oldSoundView.getPlayIndex());
			soundView.setPlayPosition(oldSoundView.getPlayPosition());
			soundView.setPlayState(oldSoundView.getPlayState());
			mSoundMap.remove(aSoundItem);
			mSoundMap.put(aSoundItem, soundView);	        	
		}
		else
		{
			mSoundMap.put(aSoundItem, soundView);
		}	        

		// Runs after the old state has been copied in; a failure returns false and stops the
		// overlay build.
		if(!soundView.initialize())
		{
			return false;
		}

		// Autoplay only on first open, stopping any other sound first and making this view the
		// current one.
		if(mPageNewOpen && aSoundItem.isAutoPlay())
		{
			if(mCurrentPlayingSoundView != null)
			{
				if(!mCurrentPlayingSoundView.equals(soundView))
				{
					mCurrentPlayingSoundView.stop();
				}
			}

			soundView.AutoStart();

			mCurrentPlayingSoundView = soundView;
		}

		return true;
	}	
	
	/**
	  * ツールバーの表示/非表示
	 */
	private void showToolbar(boolean aShow)
	{
		int vi;
		if(aShow)
		{
			vi = VISIBLE;
		}
		else
		{
			vi = GONE;	
		}
		
		if(mToolbarTop != null)
		{
			mToolbarTop.setVisibility(vi);
		}
	
		if(mToolbarBottom != null)
		{			
			mToolbarBottom.setVisibility(vi);
		}
		
		mToolbarVisible = aShow;
	}

	/**
	  * ツールバーの表示/非表示の切替
	 */
	private void toggleToolbar()
	{
		// Both bars follow one flag, so they show and hide together.
		int vi;
		if(mToolbarVisible)
		{
			vi = GONE;
		}
		else
		{
			vi = VISIBLE;	
		}
		
		if(mToolbarTop != null)
		{
			mToolbarTop.setVisibility(vi);
			if(vi == VISIBLE)
			{
				mToolbarTop.bringToFront();
			}
		}
	
		if(mToolbarBottom != null)
		{			
			mToolbarBottom.setVisibility(vi);
			if(vi == VISIBLE)
			{
				mToolbarBottom.bringToFront();
				// This listener is called without a null check whenever a bottom bar is set and
				// becomes visible, so it must be registered first.
				mShowBottomToolbarActionListener.OnShowBottomToolbar();
			}
		}
		
		// The flag flips only when at least one bar exists, so without bars every toggle stays a
		// no-op.
		if(mToolbarTop != null ||  mToolbarBottom != null)
		{
			mToolbarVisible = !mToolbarVisible;
		}		
	}
	
	/**
	  * サウンド再生停止
	 */
	private void stopSound(boolean aForceStop)
	{
		// A forced stop always stops the current sound; otherwise only items flagged to stop on
		// page moves are stopped, and the rest keep playing across pages.
		if(mCurrentPlayingSoundView != null)
		{
			SoundItem sItem = mCurrentPlayingSoundView.getSoundItem();

			if(aForceStop)
			{
				mCurrentPlayingSoundView.stop();
				mCurrentPlayingSoundView = null;
			}
			else
			{
				if(sItem.isStopPlayInMoving())
				{
					mCurrentPlayingSoundView.stop();
					mCurrentPlayingSoundView = null;
				}
			}			
		}		
	}
	
	/**
	  * ビデオ再生停止
	 */
	private void stopVideo()
	{
		if(mCurrentPlayingVideoView != null)
		{
			mCurrentPlayingVideoView.stop();
			mCurrentPlayingVideoView = null;
		}		
	}
	
	/**
	  * ページの再初期化
	 */
	private void resetPageInfo()
	{
		//動画、サウンドの再生停止
		stopVideo();	
		// Runs on the UI thread before each page render. Video always stops, and sound stops only
		// when its item asks for it.
		stopSound(false);
				
		//オーバーレイアイテムクリア
		clearOverlayItemView();
		
		//ビデオマップの再作成
		mVideoMap.clear();
		
		//画像添付情報の再作成
		mImageAttachmentMap.clear();

		//ピンチスケールの変数をリセットする
		mPageScaling = 1.0f;
		mDrawScaling = 1.0f;

		mScrollOffsetX = 0;
		mScrollOffsetY = 0;
		mScrollOffsetX_Save = 0;
		mScrollOffsetY_Save = 0;
		mScalingOffsetX = 0;
		mScalingOffsetY = 0;
			
		//ページオープン
		mPageNewOpen  = true;	
		
		//ページ送りアニメのスピード設定
		int switchingEffect = mCurrentContents.getSwitchingEffect();
		//0:カール
		if(switchingEffect == 0)
		{
			mFlipSpeed = 150;
		}
		else
		{
			//それ以外:スライド
			mFlipSpeed = 300;
		}
		
		//めくれる部分の座標を初期化する
		mCurlEdgeA = new PointF(mViewWidth,mViewHeight);		//めくれる位置の点座標
		// Curl points start at the page corners; B and C keep these values, because updateCurlEdge
		// recomputes only A, D, E and F.
		mCurlEdgeB = new PointF(mViewWidth,mViewHeight);		//変形線上の１点
		mCurlEdgeC = new PointF(mViewWidth,0.0f);				//変形線上の１点
		mCurlEdgeD = new PointF(0.0f,0.0f);					//めくれる側の座標
		mCurlEdgeE = new PointF(0.0f,0.0f);
		mCurlEdgeF = new PointF(0.0f,0.0f);
	}
	
	//前景レイヤー（flip側）
	private Bitmap mForegroundBitmap = null;
	
	//後景レイヤー
	private Bitmap mBackgroundBitmap = null;

	//各点の座標保存用
	private PointF mCurlEdgeA = null;	//めくれる位置の点座標
	/**
	 * A is on the bottom edge at the flip point; D and E end the fold line; F is where the corner
	 * lands once folded over.
	 */
	private PointF mCurlEdgeB = null;	//変形線上の１点
	private PointF mCurlEdgeC = null;	//変形線上の１点
	private PointF mCurlEdgeD = null;	//めくれる側の座標
	private PointF mCurlEdgeE = null;	//めくれる側の座標（円の交点）
	private PointF mCurlEdgeF = null;	//めくれる側座標の回転位置（一番下まで）

	//ページはフリップ中か
    private boolean mPageFlipping = false;
	    
	//フリップ処理のハンドラ
	private FlipProcessHandler mFlipProcessHandler = new FlipProcessHandler();
		   
	//フリップ処理の更新間隔([ms]）
	private int mFlipUpdateRate = 10;
    
	//めくれる速度（1フレームごとのx座標の移動量）
	private int mFlipSpeed = 0;
		
	//めくれる位置（現在の x座標）
	private int mFlipPointX = 0;	
	
	/**
	  * ページ送りアニメーション時のハンドラ実装
	 */
	class FlipProcessHandler extends Handler
	{
		@Override
		public void handleMessage(Message aMessage)
		{
			// Each message draws one animation frame.
			pageFlip();
		}	

		public void sleep(long aDelayMillis)
		{
			//前回のメッセージを削除してから遅延送信する
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), aDelayMillis);
		}
	};
	
	/**
	 * ページ送りアニメーションの描画ルーチン
	 */
	private void drawFlip(Canvas aCanvas)
	{
		//めくれの描画処理(カール)
		if(mCurrentContents.getSwitchingEffect() == 0)
		{	
			//各点の座標を算出する
			updateCurlEdge();
		
			//描画処理
			if((mPageFeedDirection == 0 && mCurrentMoveDirection == 1) || (mPageFeedDirection == 1 && mCurrentMoveDirection == -1))			
			{
				//前景(画面全体）
				if(mForegroundBitmap != null)
				{
					// The foreground is the outgoing page bitmap; the new page is cut out of the
					// background and drawn over it.
					aCanvas.drawBitmap(mForegroundBitmap, 0, 0, mPaint);
				}
				
				//後景のめくり部分を切り抜いて描画する
				if(mBackgroundBitmap != null)
				{
					// Clips to D, A, B, C, the region past the fold line, where the new page
					// shows.
					Path backGroundPath = new Path();				
					backGroundPath.moveTo(mCurlEdgeD.x,mCurlEdgeD.y);
					backGroundPath.lineTo(mCurlEdgeA.x,mCurlEdgeA.y);
					backGroundPath.lineTo(mCurlEdgeB.x,mCurlEdgeB.y);
					backGroundPath.lineTo(mCurlEdgeC.x,mCurlEdgeC.y);
					backGroundPath.lineTo(mCurlEdgeD.x, mCurlEdgeD.y);
					
					//clipPathが未対応の場合は矩形で代替描画する
					try
					{
						// A canvas that rejects clipPath throws UnsupportedOperationException; the
						// fallback draws the background to the right of mFlipPointX as a plain
						// rectangle.
						aCanvas.save();
						aCanvas.clipPath(backGroundPath);
						aCanvas.drawBitmap(mBackgroundBitmap, 0, 0, mPaint);
						aCanvas.restore();
					}
					catch(UnsupportedOperationException e)
					{
						e.printStackTrace();
						aCanvas.restore();
						
						//めくれの反対側の後景をフリップ処理に合わせて描画する
						Bitmap drawBitmapB = Bitmap.createBitmap(mBackgroundBitmap, mFlipPointX, 0, mBackgroundBitmap.getWidth() - mFlipPointX, mBackgroundBitmap.getHeight());
						aCanvas.drawBitmap(drawBitmapB, mFlipPointX, 0, mPaint);
						drawBitmapB.recycle();
						drawBitmapB = null;
					}
				}
			}
			else
			{
				//前景(画面全体）
				if(mForegroundBitmap != null)
				{
					aCanvas.drawBitmap(mForegroundBitmap, 0, 0, mPaint);
				}
				
				//後景のめくり部分を切り抜いて描画する
				if(mBackgroundBitmap != null)
				{
					Path backGroundPath = new Path();				
					backGroundPath.moveTo(0, 0);
					// The backward path adds corner C only when E has reached the right edge, so
					// the clip stays a closed polygon on the left side of the fold.
					if(mCurlEdgeE.x == mViewWidth)
					{
						backGroundPath.lineTo(mCurlEdgeC.x, mCurlEdgeC.y);
					}
					backGroundPath.lineTo(mCurlEdgeE.x,mCurlEdgeE.y);
					backGroundPath.lineTo(mCurlEdgeA.x,mCurlEdgeA.y);
					backGroundPath.lineTo(0,mViewHeight);
					backGroundPath.lineTo(0,0);
					try
					{
						aCanvas.save();
						aCanvas.clipPath(backGroundPath);
						aCanvas.drawBitmap(mBackgroundBitmap, 0, 0, mPaint);
						aCanvas.restore();
					}
					catch(UnsupportedOperationException e)
					{
						e.printStackTrace();
						aCanvas.restore();
						
						//めくれの反対側の後景をフリップ処理に合わせて描画する
						Bitmap drawBitmapB = Bitmap.createBitmap(mBackgroundBitmap, 0, 0, mFlipPointX, mBackgroundBitmap.getHeight());
						aCanvas.drawBitmap(drawBitmapB, 0, 0, mPaint);
						drawBitmapB.recycle();
						drawBitmapB = null;
					}
				}
			}
				
			//めくれ部分の描画
			Path curlEdgePath = new Path();
			// The folded flap A-D-E-F is filled white with a drop shadow, over both layers.
			curlEdgePath.moveTo(mCurlEdgeA.x,mCurlEdgeA.y);
			curlEdgePath.lineTo(mCurlEdgeD.x, mCurlEdgeD.y);
			curlEdgePath.lineTo(mCurlEdgeE.x, mCurlEdgeE.y);
			curlEdgePath.lineTo(mCurlEdgeF.x, mCurlEdgeF.y);
			curlEdgePath.lineTo(mCurlEdgeA.x, mCurlEdgeA.y);
				
			//背景は白ベタに影をつける
			mPaint.setColor(Color.WHITE);				
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setShadowLayer(10,-5,5,0x99000000);
			aCanvas.drawPath(curlEdgePath, mPaint);
			// A zero shadow radius turns the shadow off again, because mPaint is shared with every
			// other draw.
			mPaint.setShadowLayer(0,-5,5,0x99000000);
		}
		else
		{
			//スライド
			if((mPageFeedDirection == 0 && mCurrentMoveDirection == 1) || (mPageFeedDirection == 1 && mCurrentMoveDirection == -1))
			{
				//前景(画面左端から xまで）
				if(mForegroundBitmap != null)
				{
					// Slide forward: the old page keeps the strip from 0 to x, and the new page
					// slides in from x. Example: x = 724 on a 1024 view shows 724 px of the old
					// page.
					Bitmap drawBitmapF = Bitmap.createBitmap(mForegroundBitmap, 0, 0, mFlipPointX, mForegroundBitmap.getHeight());
					aCanvas.drawBitmap(drawBitmapF, 0, 0, mPaint);
					drawBitmapF.recycle();
					drawBitmapF = null;
				}
				
				if(mBackgroundBitmap != null)
				{
					//後景をフリップ処理に合わせて描画する
					Bitmap drawBitmapB = Bitmap.createBitmap(mBackgroundBitmap, 0, 0, mBackgroundBitmap.getWidth() - mFlipPointX, mBackgroundBitmap.getHeight());
					aCanvas.drawBitmap(drawBitmapB, mFlipPointX, 0, mPaint);
					drawBitmapB.recycle();
					drawBitmapB = null;
				}
			}
			else
			{
				//前景(xから画面右端まで）
				if(mForegroundBitmap != null)
				{
					// Slide backward: the old page moves right starting at x, and the new page
					// fills 0 to x.
					Bitmap drawBitmapF = Bitmap.createBitmap(mForegroundBitmap, 0, 0, mForegroundBitmap.getWidth() - mFlipPointX, mForegroundBitmap.getHeight());
					aCanvas.drawBitmap(drawBitmapF, mFlipPointX, 0, mPaint);
					drawBitmapF.recycle();
					drawBitmapF = null;
				}
				
				if(mBackgroundBitmap != null)
				{
					//後景をフリップ処理に合わせて描画する
					Bitmap drawBitmapB = Bitmap.createBitmap(mBackgroundBitmap, 0, 0, mFlipPointX, mBackgroundBitmap.getHeight());
					aCanvas.drawBitmap(drawBitmapB, 0, 0, mPaint);
					drawBitmapB.recycle();
					drawBitmapB = null;
				}
			}
		}
	}
    
	/**
	 * ページ送りアニメーション中のめくれる部分の座標を更新する
	 */
	private void updateCurlEdge()
	{		
		// Example with a 1000x800 view and x = 700: movement 300, A = (700,800); A.x > 500, so D =
		// (1000, 800 − 300·800/700) ≈ (1000, 457.1).
		float movementX = mViewWidth - mFlipPointX; //円の半径（めくられている点の x座標の移動量）
				
		//めくれる位置の座標
		mCurlEdgeA.x = mViewWidth - movementX;
		mCurlEdgeA.y = mViewHeight;
		
		mCurlEdgeD.x = 0;
		mCurlEdgeD.y = 0;
		
		if(mCurlEdgeA.x > mViewWidth/2)
		{
			mCurlEdgeD.x = mViewWidth;
			mCurlEdgeD.y = mViewHeight - (((mViewWidth - mCurlEdgeA.x)*mViewHeight)/mCurlEdgeA.x);
		}
		else
		{
			mCurlEdgeD.x = 2*mCurlEdgeA.x; 
			mCurlEdgeD.y = 0;		
		}
		
		// Continuing the example: θ = atan(342.9/300) ≈ 0.852 rad; 2θ gives cos ≈ −0.133 and sin ≈
		// 0.991.
		double theta = Math.atan((mViewHeight - mCurlEdgeD.y)/(mCurlEdgeD.x + movementX - mViewWidth));
		
		double _cos = Math.cos(2 * theta);  
		double _sin = Math.sin(2 * theta);  

		// F = (700 + 300·cos 2θ, 800 − 300·sin 2θ) ≈ (660.2, 502.6): the corner rotated about A by
		// twice the fold angle.
		mCurlEdgeF.x = (float) (mViewWidth - movementX + movementX * _cos);  
		mCurlEdgeF.y = (float) (mViewHeight - movementX * _sin);

		if(mCurlEdgeA.x > mViewWidth/2)
		{
			mCurlEdgeE.x = mCurlEdgeD.x;  
			mCurlEdgeE.y = mCurlEdgeD.y;    			
		}
		else
		{
			// Once the flip passes mid-width, D moves to the top edge at 2·A.x, and E is the
			// top-right corner turned about D by the same 2θ.
			mCurlEdgeE.x = (float) (mCurlEdgeD.x + (mViewWidth - mCurlEdgeD.x) * _cos);  
			mCurlEdgeE.y = (float)  -((mViewWidth - mCurlEdgeD.x) * _sin);
		}	
	}
	
	/**
	 * ページ送りアニメーションの次のフレームの処理を行う
	 */
	private void pageFlip()
	{
		if(mPageFlipping)
		{
			//めくれる幅を計算する
			if((mPageFeedDirection == 0 && mCurrentMoveDirection == 1) || (mPageFeedDirection == 1 && mCurrentMoveDirection == -1))
			{
				//x座標を0に向けて減らす
				mFlipPointX -= mFlipSpeed;
				// Forward flips move x toward 0 and stop once it is 1 or less; clearing the flag
				// ends the animation and onDraw paints the plain page again.
				if(mFlipPointX > 1)
				{
					//次のフレームを予約する
					mFlipProcessHandler.sleep(mFlipUpdateRate);
				}
				else
				{
					//フリップ終了
					mPageFlipping = false;
				}
			}
			else
			{
				//x座標を画面幅に向けて増やす
				mFlipPointX += mFlipSpeed;
				// Backward flips move x toward the width and stop within 1 px of it.
				if(mFlipPointX < mViewWidth - 1)
				{
					//次のフレームを予約する
					mFlipProcessHandler.sleep(mFlipUpdateRate);
				}
				else
				{
					//フリップ終了
					mPageFlipping = false;
				}
			}
			
			//表示を更新する
			invalidate();
		}
	}
	
	/**
	 * 初期表示時のbitmap描画（ページを開いたとき）
	 */
	class DrawInitialTask extends AsyncTask<Void, Void, Bitmap>
	{
		/**
		 * true for tap and fling turns, which animate and notify listeners; false for movePage,
		 * which shows the page at once.
		 */
		boolean mPageFlipAction = false;
		public DrawInitialTask(boolean aPageFlipAction)
		{
			mPageFlipAction = aPageFlipAction;
		}
		
	    @Override
	    protected void onPreExecute()
	    {
			//ページ相関情報のリセット
			resetPageInfo();
	    }
	    
	    @Override
	    protected Bitmap doInBackground(Void... aParams)
	    {
	    	//原寸サイズのbitmap作成
			Bitmap pdfBitmap = createOriginalBitmap();		
			if(pdfBitmap == null)
			{
				return null;
			}
			Canvas canvas = new Canvas(pdfBitmap);		
			
			//アイテムの追加
			//見開きレイアウトの場合
			if(mLayoutOrientation == 1 && mViewOrientation == 0)
			{
				//インデックスを計算して左右の表示ページ、書籍の末尾ページ判定を行う
				Page leftPage = null;
				Page rightPage = null;			
				
				//ページ送りの方向でオーバーレイアイテムを求める
				if(mPageFeedDirection == 0)
				{
					// Same left/right choice as createOverlayItemView; because the sides are
					// already decided by feed direction, the drawing below uses false for left and
					// true for right.
					if(mCurrentDisplayPageIndex != 0 && mCurrentDisplayPageIndex%2 != 0)
					{
						//奇数インデックス時の処理
						leftPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex-1));
						if(leftPage == null)
						{
							return null;
						}
						
						rightPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
						if(rightPage == null)
						{
							return null;
						}								
					}
					else
					{
						//偶数インデックス時の処理
						leftPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
						if(leftPage == null)
						{
							return null;
						}
						
						if(mCurrentDisplayPageIndex != mDisplayLastPageIndex)
						{
							//書籍末尾でなければ右側のページも取得する
							rightPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex+1));
							if(rightPage == null)
							{
								return null;
							}
						}	
					}
				}
				else
				{
					if(mCurrentDisplayPageIndex != 0 && mCurrentDisplayPageIndex%2 != 0)
					{
						//奇数インデックス時の処理
						leftPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
						if(leftPage == null)
						{
							return null;
						}
						
						rightPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex-1);
						if(rightPage == null)
						{
							return null;
						}					
					}
					else
					{
						//偶数インデックス時の処理
						if(mCurrentDisplayPageIndex != mDisplayLastPageIndex)
						{
							//書籍末尾でなければ左側のページも取得する
							leftPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex+1));
							if(leftPage == null)
							{
								return null;
							}
						}	
	
						rightPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
						if(rightPage == null)
						{
							return null;
						}					
					}				
				}
				
				if(leftPage != null)
				{
					List<OverlayItem> itemList = leftPage.getItemList();
					if(itemList == null)
					{
						return null;
					}
					
					for(OverlayItem item:itemList)
					{
						if(!drawOverlay(canvas, item, false))
						{
							return null;
						}
					}	
					
					//ページ番号の表示
					drawPageNumber(canvas, leftPage, false);
				}
		
				//表示する
				if(rightPage != null)
				{
					List<OverlayItem> itemList = rightPage.getItemList();
					if(itemList == null)
					{
						return null;
					}
					
					for(OverlayItem item:itemList)
					{
						if(!drawOverlay(canvas, item, true))
						{
							return null;
						}
					}
					
					drawPageNumber(canvas, rightPage, true);
				}	
			}
			else
			{
				//単一のオーバーレイアイテムを作成する
				Page currentPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
				if(currentPage == null)
				{
					return null;
				}
				
				List<OverlayItem> itemList = currentPage.getItemList();
				if(itemList == null)
				{
					return null;
				}
				
				for(OverlayItem item:itemList)
				{
					if(!drawOverlay(canvas, item, false))
					{
						return null;
					}
				}
				
				//ページ番号の表示
				drawPageNumber(canvas, currentPage, false);
			}

			// Cleared on the worker thread once rendering is done; onPostExecute clears it again
			// for the paths that return early.
			if(mPageLoading)
			{
				mPageLoading = false;
			}
			
	    	return pdfBitmap;
	    }

	    @Override
	    protected void onPostExecute(Bitmap result)
	    {
			// Also cleared here, for a render that returned early without a bitmap.
			mPageLoading = false;

			//前景レイヤーを設定する
			mForegroundBitmap = mPageOriginalBitmap;

			//後景レイヤーを設定する
			mBackgroundBitmap = result;
			
			//元のサイズの描画
			mPageOriginalBitmap = result;

			//前回の拡大、縮小関連のオブジェクトをリリースする
			if(mPageCropBitmap != null)
			{
				mPageCropBitmap.recycle();
				mPageCropBitmap = null;
			}

			//初期表示の場合、もしくはアニメーション無効の場合はページ送りアニメーションは行わない			
			if(mPageFlipAction && mFlipAnimEnable)
			{
				mPageFlipping = true;
				if((mPageFeedDirection == 0 && mCurrentMoveDirection == 1) || (mPageFeedDirection == 1 && mCurrentMoveDirection == -1))
				{
					mFlipPointX = mViewWidth;
				}
				else
				{
					mFlipPointX = 0;
				}
				
				//アニメーション開始
				pageFlip();
			}
			else
			{
				invalidate();
			}
	    	
			//ページ移動の通知
			if(mPageFlipAction && mMovePageActonListener != null)
			{
				// Only animated turns notify the listener; movePage callers already know the new
				// index.
				mMovePageActonListener.OnMovePage(mCurrentDisplayPageIndex);
			}
	    }
	}
	
	/**
	 * 原寸サイズから変換後のbitmap作成
	 */
	class DrawFinishTask extends AsyncTask<Void, Void, Bitmap>
	{
	    @Override
	    protected void onPreExecute()
	    {
			//オーバーレイアイテムビューのクリア
			clearOverlayItemView();	
	    }
	    
	    @Override
	    protected Bitmap doInBackground(Void... aParams)
	    {
			//１倍の場合は何もしない
			if(mPageScaling == 1.0f)
			{
				return null;
			}
				    
			//拡大、縮小用bitmap作成
			Bitmap pdfBitmap = null;
			if(mLayoutOrientation == 1 && mViewOrientation == 0)
			{
				// Spread example, 2048x1536 view at zoom 2 with offset −600: each page is 2048
				// wide, the left window starts at 600 and is 1448 wide, and the right page fills
				// the remaining 600 from its x = 0.
				int pageImageWidth = (int)((mViewWidth/2)*mPageScaling);
				int pageImageHeight = (int)(mViewHeight*mPageScaling);    	
				int patchX = (int)(getScrollOffsetX() * -1);
				int patchY = (int)(getScrollOffsetY() * -1);	    		
	
				//オフセット加算 スクロールした位置をオフセットとして描画させる
				int leftPatchX = (int)(mScalingOffsetX * -1);
				leftPatchX += patchX;
				int leftPatchWidth = pageImageWidth - leftPatchX;
	
				if(leftPatchWidth > mViewWidth)
				{
					leftPatchWidth = mViewWidth;
				}
	
				//左側のページが表示範囲外の場合は右側のページの途中から表示する
				int rightPatchX = 0;			
				// When the left page is scrolled fully out, for example leftPatchX 2500, the left
				// width is −452, so the right page starts at 452 and is 2500 wide; the total is
				// still 2048.
				if(leftPatchWidth < 0)
				{
					rightPatchX = leftPatchWidth*-1;
				}
	
				//見開きの右側は残りの値
				int rightPatchWidth  = mViewWidth-leftPatchWidth;	
	
				int patchH = (int)(mScalingOffsetY * -1);
				patchH += patchY;
				int patchHeight = mViewHeight;
				
				pdfBitmap = createDoublePdfBitmap(pageImageWidth,pageImageHeight,leftPatchX,rightPatchX,patchH,leftPatchWidth,rightPatchWidth,patchHeight);
			}
			else
			{
				// Single page: the window origin is minus the focus and scroll offsets in a page
				// rendered at view size times zoom.
				int pageImageWidth = (int)(mViewWidth*mPageScaling);
				int pageImageHeight  = (int)(mViewHeight*mPageScaling);
	
				int patchX = (int)mScalingOffsetX * -1;
				int patchY = (int)mScalingOffsetY * -1;
				int offsetX = (int)(getScrollOffsetX() * -1);
				int offsetY = (int)(getScrollOffsetY() * -1);
				patchX += offsetX;
				patchY += offsetY;
				
				int patchWidth = mViewWidth;
				int patchHeight = mViewHeight;	
	
				pdfBitmap = createSinglePdfBitmap(mCurrentPdfPageIndex,pageImageWidth, pageImageHeight, patchX, patchY, patchWidth, patchHeight, null);
			}
			
			if(pdfBitmap == null)
			{
				return null;
			}
			Canvas canvas = new Canvas(pdfBitmap);
			
			//オーバーレイアイテムの描画
			if(mLayoutOrientation == 1 && mViewOrientation == 0)
			{
				//インデックスを計算して左右の表示ページ、書籍の末尾ページ判定を行う
				Page leftPage = null;
				Page rightPage = null;			
				
				if(mCurrentDisplayPageIndex != 0 && mCurrentDisplayPageIndex%2 != 0)
				{
					//奇数インデックス時の処理
					leftPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex-1));
					if(leftPage == null)
					{
						return null;
					}
					
					rightPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
					if(rightPage == null)
					{
						return null;
					}								
				}
				else
				{
					//偶数インデックス時の処理
					leftPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
					if(leftPage == null)
					{
						return null;
					}
					
					if(mCurrentDisplayPageIndex != mDisplayLastPageIndex)
					{
						//書籍末尾でなければ右側のページも取得する
						rightPage = mCurrentContents.getPageMap().get((mCurrentDisplayPageIndex+1));
						if(rightPage == null)
						{
							return null;
						}
					}	
				}
					
				// In a right-to-left book the same pair is mirrored: leftPage, the lower index, is
				// drawn on the right side and rightPage on the left.
				List<OverlayItem> itemList = leftPage.getItemList();
				if(itemList == null)
				{
					return null;
				}
				
				for(OverlayItem item:itemList)
				{
					if(!drawOverlay(canvas, item, mPageFeedDirection != 0))
					{
						return null;
					}
				}
				
				//ページ番号の表示
				drawPageNumber(canvas, leftPage, mPageFeedDirection != 0);
		
				//表示する
				if(rightPage != null)
				{
					itemList = rightPage.getItemList();
					if(itemList == null)
					{
						return null;
					}
					
					for(OverlayItem item:itemList)
					{
						if(!drawOverlay(canvas, item, mPageFeedDirection == 0))
						{
							return null;
						}
					}
					
					drawPageNumber(canvas, rightPage, mPageFeedDirection == 0);
				}
			}
			else
			{
				//単一のオーバーレイアイテムを作成する
				Page currentPage = mCurrentContents.getPageMap().get(mCurrentDisplayPageIndex);
				if(currentPage == null)
				{
					return null;
				}
				
				List<OverlayItem> itemList = currentPage.getItemList();
				if(itemList == null)
				{
					return null;
				}
				
				for(OverlayItem item:itemList)
				{
					if(!drawOverlay(canvas, item, false))
					{
						return null;
					}
				}
				
				//ページ番号の表示
				drawPageNumber(canvas, currentPage, false);
			}
				
			if(mPageLoading)
			{
				mPageLoading = false;
			}

			return pdfBitmap;
	    }	
	    
	    @Override
	    protected void onPostExecute(Bitmap result)
	    {
			//前回結果リサイクル
			if(mPageCropBitmap != null)
			{
				mPageCropBitmap.recycle();
				mPageCropBitmap = null;
			}
			
			//１倍に戻す場合は設定しない
			if(mPageScaling != 1.0f)
			{
				// The crop is kept only while zoomed; it is already at final size, so the draw
				// scale goes back to 1.
				mPageCropBitmap = result;

				//再度ドロー呼び出しとオーバレイ作成の防止
				mDrawScaling = 1.0f;
			}
			
			//描画処理
			invalidate();
			// Finishing a zoom or scroll always hides the toolbars.
			showToolbar(false);
	    }	
	}
	
	class ImageTapGestureListener extends GestureDetector.SimpleOnGestureListener
	{
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
        	// A tap on a non-static slider opens a viewer: ImageActivity with request 2, or for
        	// gallery items ImageGalleryActivity with request 3 when the gallery type is 0,
        	// otherwise ImageActivity in gallery mode with request 2.
        	boolean returnStatus = false;
        	
			if(mSelectedImagePager != null)
			{
				ImageItem selectedItem = (ImageItem)mSelectedImagePager.getTag();
				if(selectedItem != null)
				{
					//静的画像の場合はなにもしない
					if(!selectedItem.isStatic())
					{
						Intent intent_image;
						int requestCode;
						if(!selectedItem.isShowImageGallery())
						{
							intent_image = new Intent(mContext, ImageActivity.class);
							requestCode = 2;
						}
						else
						{
							if(selectedItem.getGalleryType() == 0)
							{
								intent_image = new Intent(mContext, ImageGalleryActivity.class);
								requestCode = 3;
							}
							else
							{
								// ImageActivity returns the image last shown, which request 2
								// hands to the slider.
								intent_image = new Intent(mContext, ImageActivity.class);
								intent_image.putExtra("show_gallery",  true);	    	
								requestCode = 2;
							}
						}
 
						intent_image.putExtra("image_item", selectedItem);
						intent_image.putExtra("display_lock_mode",  mDisplayLockMode);	    	

						((Activity) mContext).startActivityForResult(intent_image, requestCode);	
						returnStatus = true;
					}
				}
			}

	        return returnStatus;
        }
        
        @Override
        public boolean onDoubleTap(MotionEvent event)
        {
			// A double tap on a slider while zoomed resets zoom and scroll and re-renders; at 1x
			// or during a flip it does nothing but consume the event.
			if(mPageFlipping || mPageScaling == 1.0f)
			{
				//めくり中もしくは等倍表示の場合は何もしない
				return true;
			}
        	
			//等倍表示に戻す
			mPageScaling = 1.0f;
			mDrawScaling = 1.0f;
			mScalingOffsetX = 0.0f;
			mScalingOffsetY = 0.0f;
			mScrollOffsetX = 0.0f;
			mScrollOffsetY = 0.0f;
			mScrollOffsetX_Save = 0.0f;
			mScrollOffsetY_Save = 0.0f;
	
			//再描画
			new DrawFinishTask().execute();
			
	        return true;
        }
	}
	
	class ImageSlidetask extends TimerTask
	{
		private ViewPager imagePager = null;
		
        public ImageSlidetask(ViewPager aImagePager)
		{
        	imagePager = aImagePager;
		}

		@Override
        public void run()
        {
	        // TimerTask.run runs on the Timer's thread, so the pager change is posted to a Handler
	        // instead of being done here.
	        Message message = new Message();
	        message.obj = imagePager;
	        imageSlideProcessHandler.sendMessage(message);
        }	
       
        //UIスレッドで次の画像に切り替える（末尾の次は先頭に戻る）
        private Handler imageSlideProcessHandler = new Handler()	
        {
            // The Handler is created together with the task, and so is bound to the Looper of the
            // thread that built it, the UI thread in createImageOverlay.
            public void dispatchMessage (Message msg)
            {
            	ViewPager pager = (ViewPager)msg.obj;
            	if(pager != null)
            	{
        			ImageItem iItem = (ImageItem)pager.getTag();
        			if(iItem != null)
        			{
        				int currentImageIndex = pager.getCurrentItem();
        				// After the last image the slider goes back to the first. Example: with 3
        				// images the indexes cycle 0, 1, 2, 0.
        				if(currentImageIndex == (iItem.getImageList().size() - 1))
        				{
        					currentImageIndex = 0;
        				}
        				else
        				{
        					currentImageIndex++;
        				}
        				// The item's selected index is updated as well, so a rebuild shows the
        				// same image the timer moved to.
        				iItem.setSelectImageIndex(currentImageIndex);
    					pager.setCurrentItem(currentImageIndex, false);
       				}	
            	}
            }
        };		
	}
}
