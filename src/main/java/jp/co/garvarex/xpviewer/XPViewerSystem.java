/*
 * Keeps app-wide settings in static fields. load(context) fills them from the package version, the
 * application meta-data and the default shared preferences, and the getters return the defaults
 * shown until load has run. load returns false if either package lookup fails, and in that case it
 * stops partway, so a version name read earlier stays set.
 */
package jp.co.garvarex.xpviewer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class XPViewerSystem {

	private static int mAppEdition = 0; // 0:store, 1:standalone
	private static int mStartupView = 1;
	private static String mVersionName = null;
	/**
	 * ARGB colours: opaque white for on and opaque grey for off.
	 */
	public static int mImgControlOnColor = 0xffffffff;
	public static int mImgControlOffColor = 0xff888888;
	public static boolean mTocWindowFull = false;


	public static int getAppEdition() {
		return mAppEdition;
	}

	public static int getStartupView() {
		return mStartupView;
	}

	public static String getVersionName() {
		return mVersionName;
	}

	public static boolean isTocWindowFull() {
		return mTocWindowFull;
	}

	public static boolean load(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		mVersionName = packageInfo.versionName;

		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		if(appInfo == null)
			return false;

		String edition = appInfo.metaData.getString("edition");
		// Any edition value other than these two leaves mAppEdition at its current value.
		if(edition.equals("store"))
			mAppEdition = 0;
		else if(edition.equals("standalone"))
			mAppEdition = 1;
		mTocWindowFull = appInfo.metaData.getBoolean("TocWindowFull", false);

		// The preference is stored as a string and parsed to an int; an empty value keeps the
		// default of 1.
		String value = PreferenceManager.getDefaultSharedPreferences(context).getString("startup_view", "");
		if(value != null && !value.isEmpty()) {
			mStartupView = Integer.parseInt(value);
		}

		return true;
	}
}
