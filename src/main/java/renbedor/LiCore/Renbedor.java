package renbedor.LiCore;

import android.content.Context;

import renbedor.LiCore.communication.LiObjRequest;
import renbedor.LiCore.communication.LiRequestConst;
import renbedor.LiJson.LiJSONException;
import renbedor.LiJson.LiJSONObject;
import renbedor.kit.IAP.Callbacks.LiCallbackIAPInitialize;

/**
 * The public side of LiCore: the SDK's start, the app's lifecycle and push registration
 */
public class Renbedor {

	private static final String TAG = "Renbedor: ";

	public static void initialize(Context context, LiCallbackInitialize callback, LiCallbackIAPInitialize iapInitialize) throws LiErrorHandler {
		LiCoreManager.LiInitCallBack = callback;
		// getLiCore loads the config, which holds the app key, through mContext
		LiCoreManager.mContext = context.getApplicationContext();
		LiCore.getLiCore();
		LiCore.initializeLiCore(context, LiConfigInner.getAppKey(), iapInitialize);
	}

	public static void onStart(Context context) {
		LiCore.onStart(context);
	}

	public static void onResume(Context context) {
		LiCore.onResume(context);
	}

	public static void onPause() {
		LiCore.onPause();
	}

	public static void onStop() {
		LiCore.onStop();
	}

	public static void onDestroy() {
		LiCore.onDestroy();
	}

	public static boolean onBackPressed() {
		return LiCore.onBackPressed();
	}

	/**
	 * Gets a token from the push client (Google Cloud Messaging, reached by reflection), stores it and sends it
	 * to the back end on the current user's record
	 */
	public static void registerToGCM() {
		try {
			Class<?> client = Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
			Object gcm = client.getMethod("getInstance", Context.class).invoke(null, LiCoreManager.mContext);
			String token = (String) client.getMethod("register", String[].class).invoke(gcm, (Object) new String[] { LiConfigInner.getPushSenderID() });
			LiCoreManager.C2DM_ID = token;
			LiCoreManager.getSharedPrefrences().putStringValueToSharedPref(LiRequestConst.getDeviceToken(), token);
			LiObjRequest.startSync(LiRequestConst.RequestAction.UPDATE, "User", LiCoreManager.getCurrentUser().getUserID(),
					new LiJSONObject().put("DeviceToken", token));
		} catch (ReflectiveOperationException | LiErrorHandler | LiJSONException e) {
			LiLogger.logWarning(TAG + "registerToGCM", "Push registration failed: " + e);
		}
	}
}
