/*
 * Shows one item's images full screen in a swipeable pager, with title and caption bars, a page
 * indicator, pinch zoom, panning, optional background sound and an optional timed slideshow.
 * onCreate locks the orientation and reads the item and views. initializeImage then wires the
 * pager and touch detectors and queues the sound and slideshow start on mAutoStartProcessHandler,
 * and initializeToolBar sets up the buttons and indicator. The player, its saved position and the
 * slideshow timer are static, so an instance recreated by rotation picks them up; onDestroy
 * releases them only when the destroy is not an orientation change. The gesture listeners share
 * zoom state through mImageAdapter and mScaleOperation.
 */
package jp.co.garvarex.xpviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 静止画全画面表示用 Activity
 * 
 */
public class ImageActivity extends Activity {
	/** 画像オブジェクト */
	private ImageItem mImageItem = null;
	/** サウンドオブジェクト(Activity再生成時使い回す) */
	private static MediaPlayer mMediaPlayer = null;
	/** サウンド再生位置(Activity再生成時使い回す) */
	private static int mCurrentPlayPosition = -1;
	/** スライドショー用Timer(Activity再生成時使い回す) */
	private static Timer mImageSlideTimer = null;

	/** 表示画像選択元ギャラリーからに後の処理を行うかどうか */
	private boolean mViaGallery = false;
	/** ギャラリーボタンを表示するかどうか(mViaGallery=trueの時もギャラリーボタンは表示される) */
	private boolean mShowGallery = false;
	/** 画面回転固定指定 */
	private int mDisplayLockMode = 0;

	/** 画像表示ページャ */
	private ViewPager mImagePager = null;
	/** 画像表示ページャ用アダプタ */
	private ImagePagerAdapter mImageAdapter = null;
	/** タイトルバー */
	private View mToolbarTop = null;
	/** タイトルバータイトル */
	private TextView mTextTitle = null;
	/** ボトムバー */
	private View mToolbarBottom = null;
	/** ボトムバー説明 */
	private TextView mTextCaption = null;
	/** 戻るボタン */
	private Button mButtonBack = null;
	/** ギャラリーボタン */
	private Button mButtonGallery = null;
	/** インジケータ表示領域 */
	private ViewGroup mIndicatorPlace = null;
	/** インジケータ */
	private ImageIndicator mImageIndicator = null;

	/**
	 * Saves the position only while playing, so a paused or finished track keeps the earlier
	 * value; after a rotation, handler case 0 seeks to it.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// サウンド再生位置を保持
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mCurrentPlayPosition = mMediaPlayer.getCurrentPosition();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Amazon Fire Tab対応処理
		int displayOrientation_detail = AndroidUtil.getDisplayOrientation(this);
		// On devices whose manufacturer is Amazon, the landscape and reverse-landscape values from
		// AndroidUtil are swapped before the lock below uses them; portrait values pass through
		// unchanged.
		if (Build.MANUFACTURER.equals("Amazon")) {
			if (displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				displayOrientation_detail = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else if (displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				displayOrientation_detail = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
		}
		// ロック指定によるActivity回転処理(1:横固定、2:縦固定)
		mDisplayLockMode = getIntent().getIntExtra("display_lock_mode", 0);
		// Mode 1 keeps reverse landscape if the device is already in it, else uses landscape; mode
		// 2 does the same for portrait; 0 or any other value leaves rotation free. For example,
		// mode 1 with a reverse-portrait reading gives plain landscape.
		switch (mDisplayLockMode) {
		case 1:
			if (displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		case 2:
			if (displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		}

		// フルスクリーン指定
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must come before setContentView, which the platform enforces.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_image);

		// 画像情報を取得
		mImageItem = (ImageItem) getIntent().getSerializableExtra(
				"image_item");
		// Without an item there is nothing to show, so the screen closes; each view check below
		// does the same, so later code can use these fields without null checks.
		if (mImageItem == null) {
			finish();
			return;
		}

		// 表示画像選択元ギャラリーからに後の処理を行うかどうかを取得
		mViaGallery = getIntent().getBooleanExtra("via_gallery", false);
		// ギャラリーボタンを表示するかどうかを取得
		mShowGallery = getIntent().getBooleanExtra("show_gallery", false);

		// 各種View取得
		mImagePager = (ViewPager) findViewById(R.id.pager_image_activity);
		if (mImagePager == null) {
			finish();
			return;
		}
		mToolbarTop = findViewById(R.id.toolbar_top_image_activity);
		if (mToolbarTop == null) {
			finish();
			return;
		}
		mTextTitle = (TextView) findViewById(R.id.txt_navbar_title_image_activity);
		if (mTextTitle == null) {
			finish();
			return;
		}
		mToolbarBottom = findViewById(R.id.toolbar_bottom_image_activity);
		if (mToolbarBottom == null) {
			finish();
			return;
		}
		mTextCaption = (TextView) findViewById(R.id.navbar_cation_image_activity);
		if (mTextCaption == null) {
			finish();
			return;
		}
		mButtonBack = (Button) findViewById(R.id.btn_back_image_activity);
		if (mButtonBack == null) {
			finish();
			return;
		}
		mButtonGallery = (Button) findViewById(R.id.btn_gallery_image_activity);
		if (mButtonGallery == null) {
			finish();
			return;
		}
		mIndicatorPlace = (ViewGroup) findViewById(R.id.indicator_place_image_activity);
		if (mIndicatorPlace == null) {
			finish();
			return;
		}

		// 各種Gesture Detector生成
		mImageGestureDetector = new GestureDetector(this,
				new ImageGestureListener());
		// Three detectors share each touch event: one pans on scroll, one toggles the bars on a
		// confirmed single tap, and one handles pinch zoom.
		mImageTouchGestureDetector = new GestureDetector(this,
				new ImageTapGestureListener());
		mImageScaleGestureDetector = new ScaleGestureDetector(this,
				new ImageScaleGestureListner());

		// 画像情報を初期化
		if (!initializeImage()) {
			finish();
			return;
		}

		// ツールバー状態を初期化
		if (!initializeToolBar()) {
			finish();
			return;
		}
	}

	/**
	 * 画像情報を初期化
	 */
	private boolean initializeImage() {
		if (mImageItem == null || mImagePager == null) {
			return false;
		}
		// 画像Adapter生成
		mImageAdapter = new ImagePagerAdapter(this, mImageItem);
		// The adapter holds the zoom factor and pan offsets; the gesture listeners change them and
		// call notifyDataSetChanged to redraw.
		mImagePager.setAdapter(mImageAdapter);
		// 画像インデックス、ファイル名、キャプション表示設定
		int selectIndex = mImageItem.getSelectImageIndex();
		// The starting page comes from the item's selection index, so callers set that before
		// launching.
		ImageInfo iInfo = mImageItem.getImageList().get(selectIndex);
		if (iInfo == null) {
			return false;
		}
		String title = iInfo.getTitle();
		// Missing or empty text leaves the text already in the view in place.
		if (title != null && title.isEmpty() == false) {
			mTextTitle.setText(title);
		}
		String caption = iInfo.getCaption();
		if (caption != null && caption.isEmpty() == false) {
			mTextCaption.setText(caption);
		}
		mImagePager.setCurrentItem(selectIndex);
		// On each page change the selection is written to the image's parent item, title and
		// caption change only when non-empty (a blank one keeps the previous image's text), and
		// the indicator follows.
		mImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				ImageInfo iInfo = mImageItem.getImageList().get(position);
				if (iInfo == null) {
					return;
				}
				ImageItem parentItem = iInfo.getParentItem();
				if (parentItem == null) {
					return;
				}
				parentItem.setSelectImageIndex(position);
				String title = iInfo.getTitle();
				if (title != null && title.isEmpty() == false) {
					mTextTitle.setText(title);
				}
				String caption = iInfo.getCaption();
				if (caption != null && caption.isEmpty() == false) {
					mTextCaption.setText(caption);
				}
				if (mImageIndicator != null) {
					mImageIndicator.setCurrentindex(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Returns false so the pager still receives every event and can swipe; the scale detector
		// is fed first, so mScaleOperation is already set when the scroll listener checks it for
		// the same event.
		mImagePager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mImageScaleGestureDetector.onTouchEvent(event);
				mImageGestureDetector.onTouchEvent(event);
				mImageTouchGestureDetector.onTouchEvent(event);
				return false;
			}
		});

		// サウンド再生開始
		String soundFileName = mImageItem.getPlaySoundFileInFullScreen();
		// Sound and slideshow start are queued as messages instead of run here, so they run on the
		// main thread after onCreate returns.
		if (soundFileName != null && soundFileName.isEmpty() == false) {
			mAutoStartProcessHandler.sendEmptyMessage(0);
		}

		// 自動スライド開始
		if (mImageItem.isAutoPlaySlide()) {
			mAutoStartProcessHandler.sendEmptyMessage(1);
		}

		return true;
	}

	/** 自動開始処理Handler */
	private Handler mAutoStartProcessHandler = new Handler() {
		// what 0 starts the sound and what 1 starts the slideshow; the Handler is created with the
		// activity on the main thread, so both run there.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// サウンド再生開始
			case 0:
				String soundFileName = mImageItem
						.getPlaySoundFileInFullScreen();
				if (soundFileName != null && soundFileName.isEmpty() == false) {
					// The name is resolved against the chapter directory, e.g. name a.mp3 in
					// directory dir/ch1 becomes dir/ch1/a.mp3.
					soundFileName = mImageItem.getParentPage()
							.getParentChapter().getChapterDirectory() + "/"
							+ soundFileName;
					// 音声再生設定(再生中だったら停止)
					stopSound();
					// stopSound first releases any player left by this or an earlier instance, so
					// only one plays at a time.
					mMediaPlayer = new MediaPlayer();
					try {
						mMediaPlayer.setDataSource(soundFileName);
						mMediaPlayer.setLooping(mImageItem
								.isPlaySoundRepeatInFullScreen());
						// prepare is synchronous and has to finish before seekTo and start.
						mMediaPlayer.prepare();
						// Activity再生成時は前回の再生位置から
						if (mCurrentPlayPosition != -1) {
							mMediaPlayer.seekTo(mCurrentPlayPosition);
						}
						mMediaPlayer.start();
					} catch (IllegalArgumentException e) {
						// Any setup failure is logged and leaves the switch before the completion
						// listener is attached.
						e.printStackTrace();
						break;
					} catch (SecurityException e) {
						e.printStackTrace();
						break;
					} catch (IllegalStateException e) {
						e.printStackTrace();
						break;
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
				// (非ループ時の)サウンド終了時リスナー設定
				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// Fires only for non-looping sound; the player is released, and
								// clearing the reference makes a later stopSound do nothing.
								mp.release();
								mMediaPlayer = null;
							}
						});
				break;
			// 自動スライド開始
			case 1:
				// 自動スライド開始
				stopSlide();
				// stopSlide first cancels any timer from an earlier instance, so ticks are never
				// doubled.
				mImageSlideTimer = new Timer();
				// スライド間隔
				int imageSildeInterval = mImageItem
						.getAutoFeedSecondsInSlideShow();
				// Seconds become milliseconds: 5 gives a first advance after 5000 ms and then one
				// every 5000 ms. Timer needs a positive period, so the value must be at least 1.
				imageSildeInterval = imageSildeInterval * 1000;
				mImageSlideTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The timer thread must not touch views, so each tick posts to
						// mImageSlideProcessHandler on the main thread.
						mImageSlideProcessHandler.sendEmptyMessage(0);
					}
				}, imageSildeInterval, imageSildeInterval);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * ツールバーの初期化
	 */
	private boolean initializeToolBar() {
		if (mToolbarTop == null || mToolbarBottom == null
				|| mButtonBack == null || mButtonGallery == null
				|| mIndicatorPlace == null) {
			return false;
		}
		// 戻るボタン押下時イベントハンドリング
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sound and slideshow live in static fields, so they are stopped here or they
				// would carry on into the next screen.
				stopSlide();
				stopSound();
				int currentImageIndex = mImagePager.getCurrentItem();
				// If this screen was not opened from the gallery, the current index goes back as
				// the result. If it was, CLEAR_TOP with SINGLE_TOP returns to an existing contents
				// page in the task, removes the screens above it, and hands it the index.
				if (mViaGallery == false) {
					// サムネイルギャラリーから遷移してきてない場合は選択ページインデックスを返して終了
					Intent intent = new Intent();
					intent.putExtra("current_image_index", currentImageIndex);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// サムネイルギャラリーから遷移時は目次画面へ
					Intent intent_contents_page = new Intent(
							ImageActivity.this, ContentsPageActivity.class);
					intent_contents_page
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent_contents_page
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent_contents_page.putExtra("current_image_index",
							currentImageIndex);
					startActivity(intent_contents_page);
				}
			}
		});
		// ギャラリーボタン押下時イベントハンドリング
		if (mViaGallery || mShowGallery) {
			// When opened from the gallery, finishing reveals the gallery that started this
			// screen; otherwise a gallery opens on top with the item and the same lock mode.
			mButtonGallery.setVisibility(View.VISIBLE);
			mButtonGallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mViaGallery) {
						stopSlide();
						stopSound();
						// ギャラリーから遷移してきている場合は自分自身を終了してギャラリーに戻る
						finish();
					} else {
						stopSlide();
						stopSound();
						// ギャラリーから遷移してきていない場合は自分自身を終了せずにギャラリーに遷移
						Intent intent_image = new Intent(ImageActivity.this,
								ImageGalleryActivity.class);
						intent_image.putExtra("image_item", mImageItem);
						intent_image.putExtra("display_lock_mode",
								mDisplayLockMode);
						startActivity(intent_image);
					}
				}
			});
		}

		// インジケータを表示
		// (指定されていない場合【表示しない】、
		// 「表示にはしたが、枚数が1枚の場合」を除く)
		if (mImageItem.isShowNavBarInFullScreen() == false) {
			// With the nav bar off, the bottom bar reference is dropped, so toggleToolbar never
			// changes its visibility after this.
			mToolbarBottom = null;
		} else {
			int imageSize = mImageItem.getImageList().size();
			// A single image gets no indicator.
			if (imageSize > 1) {
				mIndicatorPlace.setVisibility(View.VISIBLE);
				// 画像枚数が10枚を超える場合はインジケータの色を白とする
				// ＜適当指定値＞
				float spaceRatio = 1.5f;
				boolean opaque = true;
				int indexBaseColor = 0;
				int indexActiveColor = 0;

				// Up to 10 images use the item's colors; above that both colors are white, e.g. 12
				// images give a white base and a white active color.
				if (imageSize <= 10) {
					indexBaseColor = mImageItem.getIndexBaseColor();
				} else {
					indexBaseColor = Color.WHITE;
				}
				if (imageSize <= 10) {
					indexActiveColor = mImageItem.getIndexActiveColor();
				} else {
					indexActiveColor = Color.WHITE;
				}

				mImageIndicator = new ImageIndicator(this, imageSize,
						spaceRatio, opaque, indexBaseColor, indexActiveColor);
				mIndicatorPlace.addView(mImageIndicator);
				int selectIndex = mImageItem.getSelectImageIndex();
				// Starts at the same index the pager opened on.
				mImageIndicator.setCurrentindex(selectIndex);
			}
		}
		// Flips whatever visibility the layout gave the top bar, and gives the bottom bar the same
		// state.
		toggleToolbar();
		return true;
	}

	/**
	 * ツールバーの表示切替
	 */
	private void toggleToolbar() {
		// The bottom bar takes the top bar's new state instead of flipping its own, so the two
		// stay in step; bars that are shown are brought to the front above the pager.
		if (mToolbarTop == null) {
			return;
		}
		int visibility = View.VISIBLE;
		if (mToolbarTop.getVisibility() != View.GONE) {
			visibility = View.GONE;
		}
		mToolbarTop.setVisibility(visibility);
		if (mToolbarBottom != null) {
			mToolbarBottom.setVisibility(visibility);
		}
		if (visibility != View.GONE) {
			mToolbarTop.bringToFront();
			if (mToolbarBottom != null) {
				mToolbarBottom.bringToFront();
			}
		}
	}

	/**
	 * サウンドの停止
	 */
	private void stopSound() {
		// stop is called only while playing; release and null follow in every case, so the next
		// start builds a fresh player.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * スライドの停止
	 */
	private void stopSlide() {
		if (mImageSlideTimer != null) {
			mImageSlideTimer.cancel();
			mImageSlideTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 回転時は保持している値を残す
		int change = getChangingConfigurations();
		// During a rotation CONFIG_ORIENTATION is set in the changing configurations, so the
		// position, player and timer stay for the new instance; any other destroy clears them.
		if ((change & ActivityInfo.CONFIG_ORIENTATION) == 0) {
			// 回転以外での破棄時は保持していた値を消す
			mCurrentPlayPosition = -1;
			// the shared player and timer stop with the screen, also when the system back key closes it
			stopSlide();
			stopSound();
		}
	}

	/** 画像用Detector(Scrollイベント処理用) */
	private GestureDetector mImageGestureDetector = null;

	/** 画像用Gestureリスナー(Scrollイベント処理用) */
	class ImageGestureListener implements GestureDetector.OnGestureListener {
		public ImageGestureListener() {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// nop
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// nop
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// nop
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// 拡大表示中かつスケーリング操作中でない場合のみ、開始地点からの移動量でスクロール
			if (mImageAdapter.getImageScaling() == 1.0f || mScaleOperation) {
				return false;
			}
			// 左方向を-とするため符号反転
			float offsetX = e1.getRawX() - e2.getRawX();
			offsetX = -offsetX;
			// 上方向を-とするため符号反転
			float offsetY = e1.getRawY() - e2.getRawY();
			offsetY = -offsetY;
			mImageAdapter.setImageScrollOffsetX(offsetX);
			mImageAdapter.setImageScrollOffsetY(offsetY);
			mImageAdapter.notifyDataSetChanged();
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			// nop
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// nop
			return false;
		}
	}

	/** 画像用TapDetector(SingleTap処理用) */
	private GestureDetector mImageTouchGestureDetector = null;

	/** 画像用Tapリスナー(ToolbarTop/ToolbarBottomの表示切替用) */
	class ImageTapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Toolbar表示のトグル化
			toggleToolbar();
			return true;
		}
	}

	/** 画像用Scaleリスナー(Pinch操作イベント処理用) */
	class ImageScaleGestureListner
			implements ScaleGestureDetector.OnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning false when zoom is off makes the detector ignore the rest of this pinch,
			// so mScaleOperation stays false and panning rules are unaffected.
			boolean result = mImageItem.isShowZoomInFullScreen();
			if (result) {
				mScaleOperation = true;
			}
			return result;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Returning false lets the detector keep accumulating the factor until an event is
			// handled; only whether it is above or below 1 matters here.
			processPinchInOut(detector);
			return false;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			mScaleOperation = false;
		}

		private void processPinchInOut(ScaleGestureDetector detector) {
			// Each scale event moves the zoom by 0.2 in the pinch direction, clamped to 1 through
			// 3: 1.5 shrinks to 1.3, 1.1 to 1.0, and 2.9 grows to 3.0. Clamping sets exactly 1.0f
			// or 3.0f, so the equality checks at the limits hold. A factor of exactly 1 changes
			// nothing.
			float scaleRatio = mImageAdapter.getImageScaling();
			float scaleFactor = detector.getScaleFactor();
			if (scaleFactor < 1.0f) {
				if (scaleRatio == 1.0f) {
					return;
				}
				// リサイズの方向に応じて拡大率を減らす
				scaleRatio -= 0.1f;
				scaleRatio -= 0.1f;
				// 最小は1倍
				if (scaleRatio < 1.0f) {
					scaleRatio = 1.0f;
				}
			} else if (scaleFactor > 1.0f) {
				// 上限に達していなければ
				if (scaleRatio == 3.0f) {
					return;
				}
				// 拡大率を上げる
				scaleRatio += 0.1f;
				scaleRatio += 0.1f;
				// 最大は3倍
				if (scaleRatio > 3.0f) {
					scaleRatio = 3.0f;
				}
			} else {
				return;
			}

			mImageAdapter.setImageScaling(scaleRatio);
			mImageAdapter.notifyDataSetChanged();
		}
	}

	/** 画像用Scaleイベント用detector */
	private ScaleGestureDetector mImageScaleGestureDetector = null;

	/** スケーリング中かどうか */
	private boolean mScaleOperation = false;

	/** 画像用スライドショー処理Handler */
	private Handler mImageSlideProcessHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Wraps from the last image to the first: with 4 images, index 3 goes to 0.
			// setCurrentItem without smooth scroll jumps directly, and onPageSelected then updates
			// the labels and indicator.
			int currentImageIndex = mImagePager.getCurrentItem();
			if (currentImageIndex == mImageItem.getImageList().size() - 1) {
				currentImageIndex = 0;
			} else {
				currentImageIndex++;
			}
			mImageItem.setSelectImageIndex(currentImageIndex);
			mImagePager.setCurrentItem(currentImageIndex, false);
		}
	};
}
