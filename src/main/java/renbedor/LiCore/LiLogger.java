/*
 * Wraps android.util.Log by level. log and logDebug read RENBEDOR_DEBUG on each call, so a change
 * to the flag takes effect at once, while the other three always write.
 */
package renbedor.LiCore;

import android.util.Log;

/**
 * The SDK's log; log and logDebug write only with RENBEDOR_DEBUG on
 */
public class LiLogger {

	public static void log(String tag, String message) {
		if (LiCoreManager.RENBEDOR_DEBUG) Log.i(tag, message);
	}

	public static void logDebug(String tag, String message) {
		if (LiCoreManager.RENBEDOR_DEBUG) Log.d(tag, message);
	}

	public static void logInfo(String tag, String message) {
		Log.i(tag, message);
	}

	public static void logWarning(String tag, String message) {
		Log.w(tag, message);
	}

	public static void logError(String tag, String message) {
		Log.e(tag, message);
	}
}
