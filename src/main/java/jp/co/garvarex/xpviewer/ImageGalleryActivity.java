/*
 * Shows the item's images as a thumbnail grid with a top bar and a back button. onCreate locks the
 * orientation with the same rules as ImageActivity, reads the item and the views from the intent
 * and layout, and closes if any is missing. initializeImage then fills the grid from
 * ImageGalleryAdapter, and initializeToolBar wires the back button. Tapping a cell records it as
 * the item's selection and opens ImageActivity marked as coming from the gallery.
 */
package jp.co.garvarex.xpviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

public class ImageGalleryActivity extends Activity {
	/** 画像オブジェクト */
	private ImageItem mImageItem = null;

	/** 画像表示用Grid */
	private GridView mImageGrid = null;
	/** 画像用アダプタ */
	private ImagePagerAdapter mImageAdapter = null;
	/** タイトルバー */
	private View mToolbarTop = null;
	/** 戻るボタン */
	private Button mButtonBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Amazon Fire Tab対応処理
		int displayOrientation_detail = AndroidUtil.getDisplayOrientation(this);
		// Same rules as ImageActivity: Amazon devices swap the two landscape values, mode 1 locks
		// landscape and mode 2 portrait, and the reverse variant is kept only if the device is
		// already in it.
		if (Build.MANUFACTURER.equals("Amazon")) {
			if (displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				displayOrientation_detail = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else if (displayOrientation_detail == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				displayOrientation_detail = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
		}
		// ロック指定によるActivity回転処理(1:横固定、2:縦固定)
		int displayLockMode = getIntent().getIntExtra("display_lock_mode", 0);
		switch (displayLockMode) {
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
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_image_gallery);

		// 画像情報を取得
		mImageItem = (ImageItem) getIntent().getSerializableExtra("image_item");
		// Each missing input or view closes the screen, so later code can use these fields without
		// null checks.
		if (mImageItem == null) {
			finish();
			return;
		}

		// 各種View取得
		mImageGrid = (GridView) findViewById(R.id.gridview_image_gallery_activity);
		if (mImageGrid == null) {
			finish();
			return;
		}
		mToolbarTop = findViewById(R.id.toolbar_top_image_gallery_activity);
		if (mToolbarTop == null) {
			finish();
			return;
		}
		mButtonBack = (Button) findViewById(R.id.btn_back_image_gallery_activity);
		if (mButtonBack == null) {
			finish();
			return;
		}

		// 画像情報を初期化
		if (initializeImage() == false) {
			finish();
			return;
		}

		// ツールバー状態を初期化
		if (initializeToolBar() == false) {
			finish();
			return;
		}
	}

	/**
	 * 画像情報を初期化
	 */
	private boolean initializeImage() {
		if (mImageItem == null || mImageGrid == null) {
			return false;
		}
		// 画像Adapter生成
		ImageGalleryAdapter imageAdapter = new ImageGalleryAdapter(this,
				mImageItem);
		mImageGrid.setAdapter(imageAdapter);
		mImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The selection is set before the item goes into the intent, so ImageActivity
				// opens at the tapped cell.
				mImageItem.setSelectImageIndex(position);
				// 選択画像ページへ遷移
				// (サムネイルギャラリーからの遷移であることを示す)
				Intent intent_image = new Intent(ImageGalleryActivity.this,
						ImageActivity.class);
				intent_image.putExtra("image_item", mImageItem);
				// via_gallery makes ImageActivity's back button go to the contents page and its
				// gallery button finish back to this grid.
				intent_image.putExtra("via_gallery", true);
				startActivityForResult(intent_image, 2);
			}
		});
		return true;
	}

	/**
	 * ツールバーの初期化
	 */
	private boolean initializeToolBar() {
		if (mToolbarTop == null || mButtonBack == null) {
			return false;
		}
		// 戻るボタン押下時イベントハンドリング
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only closes the grid.
				finish();
			}
		});
		// Flips the visibility the layout gave the top bar, once.
		toggleToolbar();
		return true;
	}

	/**
	 * ツールバーの表示切替
	 */
	private void toggleToolbar() {
		if (mToolbarTop == null) {
			return;
		}
		int visibility = View.VISIBLE;
		if (mToolbarTop.getVisibility() != View.GONE) {
			visibility = View.GONE;
		}
		mToolbarTop.setVisibility(visibility);
		if (visibility != View.GONE) {
			mToolbarTop.bringToFront();
		}
	}
}
