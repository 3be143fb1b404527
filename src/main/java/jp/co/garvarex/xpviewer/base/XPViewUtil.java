/*
 * Reports a device as a tablet whenever TelephonyManager gives PHONE_TYPE_NONE, so any device
 * without a telephony radio counts as one.
 */
package jp.co.garvarex.xpviewer.base;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * ユーティリティ class
 * 共通的なメソッドが記述される
 */
public class XPViewUtil {

    /** 端末がタブレットかどうかメソッド */
    public static boolean isTablet(Context context){
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
    }
}
