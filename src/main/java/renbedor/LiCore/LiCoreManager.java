/*
 * Holds the static state that the SDK's parts read and write, and the steps of the init that fill
 * it. Those steps mark the first session of the day and month, find the screen size, load the user
 * from prefs, register the device with the back end, and send the requests kept while offline.
 * registerDevice sends deviceUID, localized, isTablet, the current user's name and
 * LiGeoManager.location as they stand, so isTablet stays false until setDeviceSize has run.
 * mContext must be set before any prefs, network or file step is used.
 */
package renbedor.LiCore;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import org.json.JSONObject;

import java.util.Calendar;

import renbedor.LiCore.communication.LiObjRequest;
import renbedor.LiCore.communication.LiRequestConst;
import renbedor.LiCore.communication.LiRequestConst.LiObjResponse;
import renbedor.LiCore.sqlDB.database.LiCoreDBmanager;
import renbedor.LiJson.LiJSONException;
import renbedor.LiJson.LiJSONObject;
import renbedor.kit.IAP.Callbacks.LiCallbackIAPInitialize;
import renbedor.kit.facebook.LiFBmanager;

import com.renbedor.User.User;

/**
 * The state that LiCore and the SDK's parts share, and the steps of the initialization that work on it
 */
public class LiCoreManager {

	private static final String TAG = "LiCoreManager: ";
	static final String LAST_SESSION_DATE = "LastSessionDate";

	public static Context mContext;
	protected static Context mActivityContext;
	public static User currentUser;
	public static String RENBEDOR_APPLICATION_KEY;
	public static boolean RENBEDOR_DEBUG = false;
	public static String C2DM_ID;
	protected static LiCallbackInitialize LiInitCallBack;
	protected static LiCallbackIAPInitialize mLiCallbackIAPInitialize;
	protected static LiFBmanager fbManager;
	protected static int kGameBundleCode;
	protected static double kGameBundleVersionName;
	protected static String mSessionUdid, deviceUID, localized;
	protected static boolean isIAPenabled, didInnerSchemaChanged, isProcessing, dbInitialized, isRegistered, didregister, lodaing,
			isInitialized, isTablet, isDevelopmentMode, allowInternetConnection, isFirstSessionForDay, isFirstSessionForThisMonth;
	/**
	 * Computed once, when the class loads, from the build's fingerprint, model and product
	 * strings.
	 */
	protected static boolean inEmulator = Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
			|| Build.PRODUCT.startsWith("sdk");

	/**
	 * These are per instance, unlike the static state. returnToOnline both reads and deletes
	 * through the writer, so setDatasourceWriter has to be called first.
	 */
	private LiCoreDBmanager datasource, datasourceWriter;

	public static LiSharedPrefrences getSharedPrefrences() {
		// Each call wraps mContext in a new helper. While mContext is null, the helper's reads and
		// writes throw NullPointerException.
		return new LiSharedPrefrences(mContext);
	}

	public static User getCurrentUser() {
		return currentUser;
	}

	public static User userFromRecord(JSONObject record) {
		User user = new User();
		// optString with a null fallback leaves a field null when the record has no such field.
		user.UserID = record.optString("UserID", null);
		user.UserName = record.optString("UserName", null);
		return user;
	}

	protected static boolean isOnline() {
		NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// This is false whenever allowInternetConnection is off, even with a connected network,
		// and also when the device has no active network.
		return allowInternetConnection && network != null && network.isConnected();
	}

	/**
	 * Sends the requests that were kept while the back end could not be reached, in order; each one sent is deleted
	 */
	protected void returnToOnline() {
		// The rows come oldest first, and a row is deleted only after its send returns. The first
		// failure therefore stops the loop and leaves that row and every later one for the next
		// call. send throws only when the back end can't be reached or read, so a row the back end
		// answers with an error type is still deleted.
		Cursor kept = getDatasourceWriter().getKeptRequests();
		try {
			while (kept.moveToNext()) {
				LiObjRequest.send(kept.getString(1));
				getDatasourceWriter().deleteRequest(kept.getLong(0));
			}
		} catch (LiErrorHandler e) {
			LiLogger.logWarning(TAG + "returnToOnline", "Kept requests not sent: " + e.getMessage());
		} finally {
			// The finally block closes the cursor on success and on failure alike.
			kept.close();
		}
	}

	/**
	 * Registers this device with the back end, which answers with the device's user
	 * @param anonymous <code>true</code> sends no user name
	 * @param storeLocaly <code>true</code> keeps the user's id and name in prefs
	 */
	protected static LiObjResponse registerDevice(boolean anonymous, boolean storeLocaly) throws LiErrorHandler {
		LiJSONObject device = new LiJSONObject();
		try {
			device.put("UDID", deviceUID);
			device.put("DeviceModel", Build.MODEL);
			device.put("OSVersion", Build.VERSION.RELEASE);
			device.put("Language", localized);
			device.put("IsTablet", isTablet);
			if (!anonymous && currentUser != null) {
				device.put("UserName", currentUser.UserName);
			}
			// Coordinates are sent only once a fix is known, and LiGeoManager's constructor sets
			// that fix.
			if (LiGeoManager.location != null) {
				device.put("Latitude", LiGeoManager.location.getLatitude());
				device.put("Longitude", LiGeoManager.location.getLongitude());
			}
		} catch (LiJSONException e) {
			// A JSON failure becomes a BAD_REQUEST before anything is sent.
			throw new LiErrorHandler(LiErrorHandler.RenbedorResponse.BAD_REQUEST, e.getMessage());
		}
		LiObjRequest request = new LiObjRequest();
		request.setAction(LiRequestConst.RequestAction.REGISTER);
		request.setClassName("User");
		request.setParametersArrayValue(device);
		// The instance startSync throws only on a communication failure. A REGISTER request that
		// fails is not kept in the DB.
		LiObjResponse response = request.startSync();
		// Any answer type other than success is handed back as it came, with currentUser, the
		// prefs and isInitialized left unchanged.
		if (response.LiRespType == LiErrorHandler.RenbedorResponse.RESPONSE_SUCCESSFUL) {
			// The back end's record replaces currentUser whole. When storeLocaly is false, only
			// this in-memory user holds the new id.
			currentUser = userFromRecord(response.LiRespRecord);
			if (storeLocaly) {
				getSharedPrefrences().putStringValueToSharedPref(LiRequestConst.getSpRenbedorUserId(), currentUser.UserID);
				getSharedPrefrences().putStringValueToSharedPref(LiRequestConst.getSpRenbedorUserName(), currentUser.UserName);
			}
			getSharedPrefrences().putBoolValueToSharedPref(LiRequestConst.getSpDeviceDidRegistered(), true);
			getSharedPrefrences().putBoolValueToSharedPref(LiRequestConst.isNotFirstRegistration(), true);
			isInitialized = true;
		}
		return response;
	}

	protected static void CheckFirstSessionOfADay() {
		Calendar last = Calendar.getInstance();
		// A missing date reads as 0, which is the epoch, so on the first run both flags come out
		// true.
		last.setTimeInMillis(getSharedPrefrences().getLongValueFromSharedPref(LAST_SESSION_DATE));
		Calendar now = Calendar.getInstance();
		// The year is compared as well as the month, so the same month in a different year still
		// counts as new. For example, day 31 of one month and day 1 of the next differ in month,
		// so both flags are true. The same day and month later in the same year gives only
		// isFirstSessionForDay.
		isFirstSessionForThisMonth = last.get(Calendar.YEAR) != now.get(Calendar.YEAR) || last.get(Calendar.MONTH) != now.get(Calendar.MONTH);
		isFirstSessionForDay = isFirstSessionForThisMonth || last.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH);
		// Saving now means a second call on the same day sets both flags false.
		getSharedPrefrences().putLongValueToSharedPref(LAST_SESSION_DATE, now.getTimeInMillis());
	}

	protected static void setDeviceSize() {
		// The mask keeps only the size bits of screenLayout.
		int size = mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// SCREENLAYOUT_SIZE_LARGE and XLARGE count as a tablet. An undefined size (0), SMALL and
		// NORMAL do not.
		isTablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The local profile: the user as the prefs keep it, without an id before the first registration
	 */
	protected static void loadUserProfileLocaly() {
		// A new User replaces the current one. A field that was never stored reads as null, so the
		// id stays null until a registration with storeLocaly has run.
		currentUser = new User();
		currentUser.UserID = getSharedPrefrences().getStringValueFromSharedPref(LiRequestConst.getSpRenbedorUserId());
		currentUser.UserName = getSharedPrefrences().getStringValueFromSharedPref(LiRequestConst.getSpRenbedorUserName());
	}

	public LiCoreDBmanager getDatasource() {
		return datasource;
	}

	public void setDatasource(LiCoreDBmanager datasource) {
		this.datasource = datasource;
	}

	public LiCoreDBmanager getDatasourceWriter() {
		return datasourceWriter;
	}

	public void setDatasourceWriter(LiCoreDBmanager datasourceWriter) {
		this.datasourceWriter = datasourceWriter;
	}
}
