package renbedor.LiCore.communication;

import android.os.StrictMode;

public class LiUtility {

	/**
	 * Logs what the calling thread does that may block it
	 */
	public static void turnOnStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
	}
}
