/*
 * Wraps Log.d so debug output can be switched off in one place through DebugOptions.ENABLE_LOG; a
 * null tag or message is dropped.
 */
package jp.co.garvarex.xpviewer.debug;

import android.util.Log;

/**
 * Debug log, written only when DebugOptions.ENABLE_LOG is on.
 */
public class ALog {
    public static void d(String tag, String msg) {
        if (DebugOptions.ENABLE_LOG && tag != null && msg != null) {
            Log.d(tag, msg);
        }
    }
}
