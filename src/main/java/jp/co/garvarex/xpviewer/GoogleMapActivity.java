/*
 * Shows a Google Map in a full-screen WebView filled from an HTML template in the assets, with top
 * and bottom toolbars that toggle together and a button to jump to the current location. onCreate
 * fixes the orientation, reads the MapInfo extra and finds the views. It then runs initializeMap,
 * which fills the template and wires the JavaScript bridge and link handling, and
 * initializeToolBar, which wires the buttons and the toggle handler. onResume and onPause start
 * and stop location updates, and the latest fix is kept in two fields. A pageMove link ends the
 * activity with a page index as its result.
 */
package jp.co.garvarex.xpviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;

public class GoogleMapActivity extends Activity implements LocationListener {

	private MapInfo mMapInfo = null;
	
	private WebView mMapWebView = null;
	
	// ツールバー
	private View mToolbarTop = null;
	private TextView mTextTitle = null;
	private View mToolbarBottom = null;
	private TextView mTextCaption = null;
	private Button mButtonBack = null;
	private Button mButtonMyLocation = null;
	
	// ツールバー表示／非表示用
	private Handler mHandlerToolbarToggle = null;
	
	// 位置情報
	private LocationManager mLocationManager = null;
	private double mCurrntLatitude = -1;
	private double mCurrntLongitude = -1;
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// アクティビティの初期化が終了する前に画面の向きを固定する
		int displayOrientation = AndroidUtil.getDisplayOrientation(this);
		// Amazon製の端末では横向きの向きを逆にする
		if (Build.MANUFACTURER.equals("Amazon")) {
			if (displayOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				displayOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else if (displayOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				displayOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
		}
		
		// display_lock_mode 1 locks landscape and 2 locks portrait, each keeping whichever
		// 180-degree side is current; any other value, including the default 0 when the extra is
		// absent, leaves rotation free.
		int displayLockMode = getIntent().getIntExtra("display_lock_mode", 0);
		switch (displayLockMode) {
		case 1:
			// 横向き
			// 現在の向きに合わせる、180度回転も可
			if (displayOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		case 2:
			// 縦画面
			// 現在の向きに合わせる、180度回転も可
			if (displayOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		default:
			// 特に何もしない
			break;
		}
		
		// タイトルバーを非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// requestWindowFeature has to run before setContentView, because window features must be
		// requested before content is added or the call throws.
		setContentView(R.layout.activity_google_map);
		
		// Without a MapInfo there is nothing to draw, so the activity closes at once; each
		// required view below is handled the same way.
		mMapInfo = (MapInfo)getIntent().getSerializableExtra("map_info");
		if (mMapInfo == null) {
			finish();
			return;
		}
		
		mMapWebView = (WebView)findViewById(R.id.map);
		if (mMapWebView == null) {
			// TODO: 表示エラー
			finish();
			return;
		}
		
		mToolbarTop = findViewById(R.id.toolbar_top_map_activity);
		if (mToolbarTop == null) {
			finish();
			return;
		}
		
		mTextTitle = (TextView)findViewById(R.id.txt_navbar_title_map_activity);
		if (mTextTitle == null) {
			finish();
			return;
		}
		
		mToolbarBottom = findViewById(R.id.toolbar_bottom_map_activity);
		if (mToolbarBottom == null) {
			finish();
			return;
		}
		
		mTextCaption = (TextView)findViewById(R.id.navbar_cation_map_activity);
		if (mTextCaption == null) {
			finish();
			return;
		}
		
		mButtonBack = (Button)findViewById(R.id.btn_back_map_activity);
		if (mButtonBack == null) {
			finish();
			return;
		}
		
		mButtonMyLocation = (Button)findViewById(R.id.btn_mylocation_map_activity);
		if (mButtonBack == null) {
			finish();
			return;
		}
		
		// The manager is only fetched here; onResume registers for updates and onPause removes
		// them.
		mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		if (!initializeMap()) {
			finish();
			return;
		}
		if (!initializeToolBar()) {
			finish();
			return;
		}
	}
	
	/**
	 * Google Map に関する初期化処理を行う
	 * @return 処理に成功した場合は true、失敗した場合は false
	 */
	private boolean initializeMap() {
		// マップのURL用の設定を行う
		if (mMapWebView != null) {
			AssetManager asset = getResources().getAssets();
			InputStream inputStream;
			try {
				inputStream = asset.open("map.html");
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			String html = AndroidUtil.convertString(inputStream);
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// Each placeholder is filled at its first occurrence with a number or a fixed type
			// name, so no regex quoting is applied to these values.
			html = html.replaceFirst("@@map_width@@", String.valueOf(displayMetrics.widthPixels));
			html = html.replaceFirst("@@map_height@@", String.valueOf(displayMetrics.heightPixels));
			html = html.replaceFirst("@@center_lat@@", String.valueOf(mMapInfo.getCenterLatitude()));
			html = html.replaceFirst("@@center_lng@@", String.valueOf(mMapInfo.getCenterLongitude()));
			html = html.replaceFirst("@@default_zoom@@", String.valueOf(mMapInfo.getDefaultZoom()));
			String mapTypeId = getGoogleMapTypeId(mMapInfo.getMapType());
			html = html.replaceFirst("@@map_type@@", mapTypeId);
			// String.valueOf on a boolean gives true or false, which the page reads as a
			// JavaScript literal; replaceAll fills every occurrence of this placeholder, not just
			// the first.
			String showUIController = String.valueOf(mMapInfo.isShowMapControl()).toLowerCase();
			html = html.replaceAll("@@show_controller@@", showUIController);
			
			// ピン情報
			StringBuilder sb = new StringBuilder();
			for (PinInfo pin : mMapInfo.getPinInfoList()) {
				double pinLatitude = pin.getLatitude();
				double pinLongitude = pin.getLongitude();
				// Each pin becomes a call such as addMarker('35.0','139.0','','','<info>'); the
				// coordinates are passed as quoted strings, with two empty arguments before the
				// info HTML.
				sb.append("addMarker(");
				sb.append("'");
				sb.append(String.valueOf(pinLatitude));
				sb.append("',");
				sb.append("'");
				sb.append(String.valueOf(pinLongitude));
				sb.append("',");
				sb.append("'','',");
				sb.append("'");
				String pinInfoHtml = pin.getInfoHtml();
				// The pattern matches a backslash followed by a single quote, and the replacement
				// writes two backslashes before that quote.
				pinInfoHtml = pinInfoHtml.replaceAll("\\\\'", "\\\\\\\\'");
				sb.append(pinInfoHtml);
				sb.append("');");
			}
			String markerAddCode = sb.toString();
			// quoteReplacement keeps any $ or backslash in the generated code literal, so
			// replaceFirst does not read it as a group reference or an escape.
			html = html.replaceFirst("@@marker_add_code@@", Matcher.quoteReplacement(markerAddCode));
			
			mMapWebView.getSettings().setLoadWithOverviewMode(true);
			mMapWebView.getSettings().setUseWideViewPort(true);
			mMapWebView.getSettings().setJavaScriptEnabled(true);
			
			// Clicks the page reports through the XPViewer bridge send a message to the toggle
			// handler. initializeToolBar creates that handler later, so the null check covers
			// clicks that arrive before then.
			JavaScriptInterface jsInterface = new JavaScriptInterface();
			jsInterface.setOnClickEventListener(new JavaScriptInterface.OnClickEventListener() {
				@Override
				public void OnClickByJS() {
					if (mHandlerToolbarToggle != null) {
						mHandlerToolbarToggle.sendEmptyMessage(0);
					}
				}
			});
			mMapWebView.addJavascriptInterface(jsInterface, "XPViewer");
			
			// 現在の画面の向きでマップを表示
			mMapWebView.loadData(html, "text/html; charset=utf-8", "UTF-8");
			// initialize() is called through a javascript: URL after the template has been handed
			// to the WebView.
			mMapWebView.loadUrl("javascript:initialize()");
			
			mMapWebView.setWebViewClient(new WebViewClient() {
				@Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.indexOf("map-api://") != -1) {
						// map-api://XXXXのURLを受け取った場合はアプリ内での処理を実行する
						int command = url.indexOf("pageMove");
						if (command != -1) {
							// The substring skips the eight letters of pageMove plus one separator
							// and drops the last character. For a URL ending in pageMove/3/ it
							// yields 3, so page index 2 is returned as the activity result.
							String movePageNoString = url.substring(command + 9, url.length() - 1);
							int movePageIndex = Integer.parseInt(movePageNoString) - 1;
							Intent intent = new Intent();
							intent.putExtra("move_page_index", movePageIndex);
							setResult(RESULT_OK, intent);
							finish();
						}
						
					} else {
						// それ以外のURLはアプリ外部の標準ブラウザで開く
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
					
					return true;
				}
			});
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * ツールバーの初期化を行う
	 * @return true 成功、false 失敗
	 */
	private boolean initializeToolBar() {
		boolean initialized = false;
		
		if (mToolbarTop == null || mToolbarBottom == null || mButtonBack == null || mButtonMyLocation == null) {
			return false;
		}
		
		mTextTitle.setText(mMapInfo.getNavBarTitle());
		mTextCaption.setText(mMapInfo.getNavBarCaption());
		
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 画面を閉じる
				finish();
			}
		});
		mButtonMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GoogleMapActivity.this);
				alertDialogBuilder.setTitle(R.string.title_dialog_get_location);
				alertDialogBuilder.setMessage(R.string.dialog_get_location_messger);
				// ダイアログ以外をタッチしても閉じることがで来ないように指定する
				alertDialogBuilder.setCancelable(false);
				// The yes choice, placed on the negative button, moves the map only once a fix has
				// arrived; until onLocationChanged runs, both fields stay at -1.
				alertDialogBuilder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (mCurrntLatitude != -1 && mCurrntLongitude != -1) {
							String jsString = "javascript:moveTo('" + String.valueOf(mCurrntLatitude) + "','" + String.valueOf(mCurrntLongitude) + "')";
							mMapWebView.loadUrl(jsString);
						}
					}
				});
				alertDialogBuilder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// キャンセルだった場合は特に何もしない
					}
				});

				// ダイアログを作成して表示
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
		
		if (mHandlerToolbarToggle == null) {
			// A Handler built without a Looper binds to the thread creating it, here the UI
			// thread, so toggles sent from the JavaScript bridge run there. dispatchMessage
			// ignores the message content and toggles on every message.
			mHandlerToolbarToggle = new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					toggleToolbar();
				}
			};
		}
		
		// ツールバーの表示／非表示を切り替える
		toggleToolbar();
		
		initialized = true;
		return initialized;
	}
	
	/**
	 * ツールバーの表示／非表示を切り替える
	 */
	private void toggleToolbar() {
		if (mToolbarTop != null && mToolbarBottom != null) {
			// The new state comes from the top bar alone and is applied to both, so the pair
			// always moves together. The first call from initializeToolBar flips whatever the
			// layout set: a GONE top bar is shown at start, and any other state hides both bars.
			int visibility = (mToolbarTop.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			mToolbarTop.setVisibility(visibility);
			mToolbarBottom.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				// ツールバーを表示するときにツールバーを前面に持ってくる
				mToolbarTop.bringToFront();
				// bringToFront draws the shown toolbars above their sibling views, such as the
				// map.
				mToolbarBottom.bringToFront();
			}
		}
	}
	
	/**
	 * マップのタイプを文字列に変換する
	 * @param mapType
	 * @return
	 */
	private String getGoogleMapTypeId(int mapType) {
		String mapTypeId = null;
		// Values 0 to 3 map to the Google Maps type names that go into the @@map_type@@
		// placeholder.
		switch (mapType) {
		case 0:
			mapTypeId = "ROADMAP";
			break;
		case 1:
			mapTypeId = "SATELLITE";
			break;
		case 2:
			mapTypeId = "HYBRID";
			break;
		case 3:
			mapTypeId = "TERRAIN";
			break;
		}
		return mapTypeId;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// The network provider is preferred over GPS. With neither enabled, no updates are
		// requested and the location fields keep their last values, which start at -1.
		if (mLocationManager != null) {
			String providerName = null;
			// 位置情報を取得するように登録
			if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				providerName = LocationManager.NETWORK_PROVIDER;
			} else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				providerName = LocationManager.GPS_PROVIDER;
			}
			// Updates come at most every 600000 ms, which is ten minutes, with a minimum distance
			// of 0, and are delivered to onLocationChanged on this activity.
			if (providerName != null) {
				// 10分に1回取得するように設定
				mLocationManager.requestLocationUpdates(providerName, 600000, 0, this);
			}
		}
		
		super.onResume();
	}
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Removing updates here pairs with the registration in onResume, so no updates arrive
		// while the activity is not in front.
		if (mLocationManager != null) {
			// 非アクティブ時には位置情報の取得を無効にする
			mLocationManager.removeUpdates(this);
		}
		
		super.onPause();
	}

	/* (非 Javadoc)
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Only the latest fix is kept; the location button reads these fields when the user
		// confirms the dialog.
		mCurrntLatitude = location.getLatitude();
		mCurrntLongitude = location.getLongitude();
	}

	/* (非 Javadoc)
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public void onProviderDisabled(String provider) {
		// 特に何もしない
	}

	/* (非 Javadoc)
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public void onProviderEnabled(String provider) {
		// 特に何もしない
	}

	/* (非 Javadoc)
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// 特に何もしない
	}

}
