/*
 * Collects the names the SDK shares with the back end and with the prefs. These are the request
 * actions, the query kind, the holder of a parsed answer, and each prefs key as a getter that
 * returns a fixed string.
 */
package renbedor.LiCore.communication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

import renbedor.LiCore.LiErrorHandler;

/**
 * The back end's request actions and answers, and the keys of the SDK's prefs
 */
public class LiRequestConst {

	public enum RequestAction {
		/**
		 * UPDATE and UPDATE_ACTION_BUNDLE_VERSION are the only actions that LiObjRequest keeps in
		 * the DB when their send fails.
		 */
		REGISTER, GET_RECORD, GET_ALL_RECORDS, UPDATE, UPDATE_ACTION_BUNDLE_VERSION, GET_SERVER_TIME
	}

	// LIGHT answers carry no records
	public enum QueryKind {
		LIGHT, FULL
	}

	/**
	 * LiObjRequest.send fills this holder. LiRespTime stays null when the answer has no time, and
	 * LiRespRecord or LiRespRecords stays null when the answer lacks it.
	 */
	public static class LiObjResponse {
		public LiErrorHandler.RenbedorResponse LiRespType;
		public String LiRespMsg;
		public Calendar LiRespTime;
		public JSONObject LiRespRecord;
		public JSONArray LiRespRecords;
	}

	/**
	 * LiSharedPrefrences uses this file name for every call that takes no file name.
	 */
	public static String getPrefsName() {
		return "RenbedorPrefs";
	}

	public static String getUserProfilePrefs() {
		return "RenbedorUserProfile";
	}

	public static String getSpInnerSchemaVersion() {
		return "InnerSchemaVersion";
	}

	/**
	 * This returns a key name. registerDevice stores true under it after a successful
	 * registration.
	 */
	public static String isNotFirstRegistration() {
		return "NotFirstRegistration";
	}

	public static String gameAppVersion() {
		return "GameAppVersion";
	}

	public static String getSpSessionUdid() {
		return "SessionUdid";
	}

	public static String getDeviceToken() {
		return "DeviceToken";
	}

	public static String getSpUniqueDeviceId() {
		return "UniqueDeviceId";
	}

	public static String getSpDeviceDidRegistered() {
		return "DeviceDidRegistered";
	}

	public static String getSpRenbedorUserId() {
		return "RenbedorUserId";
	}

	public static String getSpRenbedorUserName() {
		return "RenbedorUserName";
	}

	public static String getSpRegisterDate() {
		return "RegisterDate";
	}

	public static String getSpIsTablet() {
		return "IsTablet";
	}

	public static String getSpLocalizedLang() {
		return "LocalizedLang";
	}
}
