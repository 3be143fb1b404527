/*
 * Preference screen built from R.xml.view_preferences; PreferenceActivity itself saves each
 * change, so the activity only loads the resource.
 */
package jp.co.garvarex.xpviewer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 設定画面
 * startup_view (start screen at the next launch) and flip_animation (page-flip animation in the
 * reader), kept in the default SharedPreferences.
 */
public class ViewPreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.view_preferences);
	}
}
