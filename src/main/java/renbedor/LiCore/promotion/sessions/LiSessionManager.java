package renbedor.LiCore.promotion.sessions;

import android.content.Context;

import renbedor.LiCore.LiCoreManager;
import renbedor.LiCore.LiSharedPrefrences;

/**
 * The app's sessions: the start time of the current one and the count of all, in prefs
 */
public class LiSessionManager {

	public static final String SESSION_START = "SessionStart";
	public static final String SESSION_COUNT = "SessionCount";

	public static void resetSession() {
		LiCoreManager.getSharedPrefrences().putLongValueToSharedPref(SESSION_START, 0);
	}

	public static void sessionStart(Context context) {
		LiSharedPrefrences prefs = new LiSharedPrefrences(context);
		prefs.putLongValueToSharedPref(SESSION_START, System.currentTimeMillis());
		prefs.putLongValueToSharedPref(SESSION_COUNT, prefs.getLongValueFromSharedPref(SESSION_COUNT) + 1);
	}
}
