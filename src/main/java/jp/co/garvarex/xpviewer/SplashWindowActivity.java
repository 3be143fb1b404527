/*
 * Startup screen that shows a scaled logo, loads the app settings and, after one second, chooses
 * which screen to open. For edition 0 it picks a screen from the startup view setting, runs a
 * contents update check, and opens that screen when the check reports back. For any other edition
 * it prepares a contents directory under the external cache. It copies from a Download/<package>
 * folder if one exists, and otherwise copies from the assets unless valid contents already exist.
 * It then expands packages and opens the contents page. Each background step reports to a Handler,
 * where a what of -1 closes the activity.
 */
package jp.co.garvarex.xpviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;

import jp.co.garvarex.xpviewer.activities.EditBookActivity;
import jp.co.garvarex.xpviewer.base.ContentsUtil;
import jp.co.garvarex.xpviewer.config.DatabaseTransactions;
import jp.co.garvarex.xpviewer.download.ListBookOnClientActivity;
import jp.co.garvarex.xpviewer.download.ListBooksOnServerActivity;
import jp.co.garvarex.xpviewer.model.Ebooks;

public class SplashWindowActivity extends Activity {

	/**
	 * Copied from XPViewerSystem in onCreate and read later by mDelayFunc.
	 */
	private int mAppEdition = 0;
	private int mStartupView = 1;
	/** contentsディレクトリパス */
	private String mContentsDirPath = null;
	/** 外部contentsディレクトリ(Download配下)パス */
	private String mExternalContentsDirPath = null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The display size changes with orientation, so the logo's fitted size has to be worked
		// out again.
		super.onConfigurationChanged(newConfig);
		// 画面の向きが変わったら、ロゴ画像を再設定
		setLogoImage();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_window);
		setLogoImage();
		File wkFile;
		
		wkFile = getFilesDir();
		// Grants execute permission on the app's private files directory to all users, not only
		// the owner.
		wkFile.setExecutable(true, false);	// 全ユーザー実行権限

		//########## アプリケーション動作環境設定ファイルロード
		if (!XPViewerSystem.load(this)) {
			// If the settings cannot be loaded the activity closes before the delayed step is
			// scheduled, so mDelayFunc never runs with unloaded values.
			finish();
			return;
		}
		
		Handler handler;
		this.mAppEdition = XPViewerSystem.getAppEdition();
		this.mStartupView = XPViewerSystem.getStartupView();

		//########## 1秒スリープさせる
		handler = new Handler();
		// mDelayFunc runs on the main thread after 1000 ms, using the edition and startup view
		// copied just above.
		handler.postDelayed(mDelayFunc, 1000);
	}

	/**
	 * 1秒スリープ後、起動画面の表示またはcontentsディレクトリ解凍処理を実行する
	 */
	private final Runnable mDelayFunc = new Runnable() {
		@Override
		public void run() {
			Intent intent = null;		// 表示する画面
			String rootDirPath;
			File rootDir;
			boolean existContentsDir;
			
			if (mAppEdition == 0) {
				// Freeﾊﾞｰｼﾞｮﾝ
				if (mStartupView == 1) {
					// In this edition a startup view of 1 is turned into 2, so it opens the
					// bookstand list.
					mStartupView = 2;
				}
				if (mStartupView == 2) {
					//########## ブックスタンド表示
					intent = new Intent(SplashWindowActivity.this, 
							ListBookOnClientActivity.class);
				} else if (mStartupView == 3){
					//########## 最近読んだドキュメント表示
					Ebooks contents = ContentsUtil.getRecentReadingBook(SplashWindowActivity.this);
					if (contents == null) {
						// 取得できない時
						new Intent(SplashWindowActivity.this, 
								ListBooksOnServerActivity.class);
						// With no recent book available, the local bookstand list is opened
						// instead.
						intent = new Intent(SplashWindowActivity.this, 
								ListBookOnClientActivity.class);
					} else {
						// 取得できた時
						intent = new Intent(SplashWindowActivity.this, ContentsPageActivity.class);
						
						// Passes the book ID together with the last read page, which is stored in
						// the "pref_last_read_page" preferences under that same ID and defaults to
						// 0.
						intent.putExtra("CHAPTER_ID", contents.getBookID());

						SharedPreferences settings = getSharedPreferences(
								"pref_last_read_page", Context.MODE_PRIVATE);
						int lastReadPageNo = settings.getInt(contents.getBookID(), 0);
						intent.putExtra("OPEN_PAGE_NUMBER", lastReadPageNo);
					}
				} else if (mStartupView == 4){
					//########## ﾌﾞｯｸｽﾀﾝﾄﾞ編集画面表示
					intent = new Intent(SplashWindowActivity.this, 
							EditBookActivity.class);
					// A static field on the target activity, set before it is started.
					EditBookActivity.mode = 0;
				} else {
					//########## サーバ表示
					intent = new Intent(SplashWindowActivity.this, 
							ListBooksOnServerActivity.class);
				}
				if (intent != null) {
					final Intent fintent = intent;
					if (mStartupView == 1) {
						startActivity(fintent);
						finish();
					} else {
						// The update check runs first, and the chosen screen starts only in its
						// callback, whatever result the callback receives.
						ContentsUtil.checkContentsUpdate(SplashWindowActivity.this,
								new ContentsUtil.OnProcessCompletedListener() {
							@Override
							public void OnCompleted(boolean result) {
								startActivity(fintent);
								finish();
							}
						});
					}
				}
			} else {
				// Homeﾊﾞｰｼﾞｮﾝ
				rootDir = getExternalCacheDir();
				// For the other edition, any failure to obtain a usable cache path closes the app.
				if (rootDir == null) {
					finish();
					return;
				}
				rootDirPath = rootDir.getPath();
				if (rootDirPath == null || rootDirPath.isEmpty()) {
					finish();
					return;
				}
				// The path ends with "/", so "contents.xml" can be appended directly below.
				mContentsDirPath = rootDirPath.concat("/contents/");
				File contentsDir = new File(mContentsDirPath);
				
				// contentsフォルダがあるか？
				existContentsDir 
					= contentsDir.exists();
				File downloadDir = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS);
				if (downloadDir == null) {
					finish();	// ダウンロードディレクトリが無い
					return;
				}
				// For example, package "a.b" gives "<Download dir>/a.b/".
				mExternalContentsDirPath 
					= downloadDir.getPath().concat("/")
					.concat(getPackageName()).concat("/");
				
				// An external folder takes precedence over the assets: any existing contents
				// directory is deleted, then refilled from that folder.
				if (new File(mExternalContentsDirPath).exists()) {	// ストレージにDownloads/パッケージフォルダがあるか
					if (existContentsDir) {
						// 既存のcontentsフォルダを削除する
						if (!AndroidUtil.deleteDirAndFile(contentsDir)) {
							// ストレージアクセスエラー
							finish();
							return;
						}
					}
					
					// Downloads/パッケージフォルダをcontentsフォルダへコピーする
					if (!contentsDir.mkdir()) {
						// ストレージアクセスエラー
						finish();
						return;
					}

					// On completion the copy task reports to
					// mHandlerExternalContentsCopyCompleted, which starts the package expansion.
					new DirCopyTask(SplashWindowActivity.this,
							mExternalContentsDirPath,
							mContentsDirPath,
							mHandlerExternalContentsCopyCompleted,
							true,
							false).execute();
				} else {
					// Assetsフォルダのcontentsフォルダをcontentsフォルダへコピーする
					// -既にcontentsが存在する場合は何もしない。
					if (existContentsDir) {
						// contents.xmlが存在し、contentsがDBに登録されてれば問題なし
						String contentsInfoFilePath = mContentsDirPath.concat("contents.xml");
						boolean existContentsInfo = new File(contentsInfoFilePath).exists();
						DatabaseTransactions trans = DatabaseTransactions.getInstance(SplashWindowActivity.this);
						Ebooks contentsInfo = trans.getEbook("contents");
						// Both contents.xml on disk and a "contents" record in the database are
						// needed to open the page directly; if either is missing, the assets are
						// copied again.
						if (existContentsInfo && contentsInfo != null) {
							intent = new Intent(SplashWindowActivity.this, 
									ContentsPageActivity.class);
							intent.putExtra("CHAPTER_ID", "contents");
							startActivity(intent);
							finish();
							return;
						}
					}
					// On completion the asset copy reports to mHandlerAssetContentsCopyCompleted.
					AssetCopyTask task = new AssetCopyTask(SplashWindowActivity.this,
							"contents", mContentsDirPath, mHandlerAssetContentsCopyCompleted, true);
					task.execute();
				}
			}
		}
	};
	
	/**
	 * Downloadフォルダcontentsのコピー完了ハンドラ
	 */
	private Handler mHandlerExternalContentsCopyCompleted = new Handler() {        
		@Override
		public void dispatchMessage(Message msg) {
			// A what of -1 marks a failed copy, and any other value goes on to expansion.
			if (msg.what == -1) {
				// ファイル操作エラーは、素直にアプリ停了
				finish();
			} else {
				// contentsコピーが完了したので、パッケージ解凍処理へ
				new ContentsExpandTask(SplashWindowActivity.this,
						mHandlerExpandCompleted, 
						1).execute(mContentsDirPath);
			}
		}
	};
	
	/**
	 * Assetsフォルダcontentsのコピー完了ハンドラ
	 */
	private Handler mHandlerAssetContentsCopyCompleted = new Handler() {        
		@Override
		public void dispatchMessage(Message msg) {
			// Same as the external copy handler, but it passes 2 rather than 1 to the expansion
			// task.
			if (msg.what == -1) {
				// ファイル操作エラーは、素直にアプリ停了
				finish();
			} else {
				// リソースのcontentsコピーが完了したので、パッケージ解凍処理へ
				new ContentsExpandTask(SplashWindowActivity.this,
						mHandlerExpandCompleted, 
						2).execute(mContentsDirPath);
			}
		}
	};
	
	/**
	 * パッケージ解凍完了ハンドラ
	 */
	private Handler mHandlerExpandCompleted = new Handler() {        
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == -1) {
				// パッケージ解凍エラーは、素直にアプリ停了
				finish();
			} else {
				// Only a what of 1 removes the Download/<package> folder; any other value that is
				// not -1 leaves it in place and opens the contents.
				if (msg.what == 1) {
					// 外部contentsディレクトリを削除する
					File externalContentsDir 
						= new File(mExternalContentsDirPath);
					AndroidUtil.deleteDirAndFile(externalContentsDir);
				}
				//ｺﾝﾃﾝﾂを表示
				Intent intent = new Intent(SplashWindowActivity.this, 
						ContentsPageActivity.class);

				intent.putExtra("CHAPTER_ID", 
						"contents");
				startActivity(intent);
				finish();
			}
		}
	};
	
	/**
	 * ロゴ画像をリサイズしてセット
	 */
	private void setLogoImage() {
		ImageView imageView; 
		imageView
			= (ImageView)findViewById(
				R.id.image_logo_splash_window_activity);
		BitmapFactory.Options options;
		options = new BitmapFactory.Options();
		// Reads only the width and height, with no pixel data loaded.
		options.inJustDecodeBounds = true;	// 画像読み込みなし、サイズ取得のみ
		BitmapFactory.decodeResource(getResources(), R.drawable.splash, options);
		int imageOrigWidth = options.outWidth;
		int imageOrigHeight = options.outHeight;
		Point goodSize = AndroidUtil.getDisplayFitImageSize(this, imageOrigWidth, imageOrigHeight, 0);
		// Without a fitted size the logo cannot be shown, so the activity closes.
		if (goodSize == null) {
			finish();
			return;
		}
		
		// BitmapをImageViewに読み込む
		Bitmap bitmapOriginal
			= BitmapFactory.decodeResource(getResources(), R.drawable.splash);
		if (bitmapOriginal == null) {
			finish();
			return;
		}
		Bitmap bitmapScaled 
			= Bitmap.createScaledBitmap(bitmapOriginal, goodSize.x, goodSize.y, true);
		if (bitmapScaled == null) {
			finish();
			return;
		}
		imageView.setImageBitmap(bitmapScaled);
		// Only the unscaled bitmap is released. The scaled one stays with the ImageView, and is the
		// same bitmap when the size didn't change.
		if (bitmapScaled != bitmapOriginal) {
			bitmapOriginal.recycle();
		}
	}
	
}
