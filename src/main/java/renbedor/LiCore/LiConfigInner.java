/*
 * Looks up settings by key in LiCore.configurationMap and falls back to a fixed default when the
 * map is null or has no such key. The flags go through Boolean.parseBoolean, so only a
 * case-insensitive "true" turns one on, and a missing or other value leaves it off.
 */
package renbedor.LiCore;

import java.util.Map;

/**
 * The settings of the app's RenbedorConfig.xml (LiCore.configurationMap), with defaults where it has none
 */
public class LiConfigInner {

	public static boolean isUnity = false;

	private static String get(String key, String defaultValue) {
		Map<String, String> map = LiCore.configurationMap;
		// containsKey decides whether the map's value or the default is used, so a key the plist
		// holds always wins over the default.
		return map != null && map.containsKey(key) ? map.get(key) : defaultValue;
	}

	private static boolean isOn(String key) {
		return Boolean.parseBoolean(get(key, "false"));
	}

	public static String getServerURL() {
		// A server URL missing from the config falls back to a local address.
		return get("ServerURL", "http://localhost:8080/");
	}

	static String getAppKey() {
		// This returns null when the config has no AppKey, and Renbedor.initialize passes that
		// null on to LiCore.initializeLiCore.
		return get("AppKey", null);
	}

	static String getPushSenderID() {
		return get("PushSenderID", null);
	}

	static double getSDKVersion() {
		// A value that is not a number throws NumberFormatException here. A missing key parses the
		// default "3.0".
		return Double.parseDouble(get("SDKVersion", "3.0"));
	}

	static double getFrameworkVersion() {
		return Double.parseDouble(get("FrameworkVersion", "3.0"));
	}

	static boolean isSandbox() {
		return isOn("Sandbox");
	}

	static boolean isRenbedorDebugEnabled() {
		return isOn("RenbedorDebug");
	}

	static boolean isIAPEnabled() {
		return isOn("IAPEnabled");
	}

	static boolean isPushEnabled() {
		return isOn("PushEnabled");
	}

	static boolean isLocationServiceEnabled() {
		return isOn("LocationEnabled");
	}

	static boolean isFacebookEnabled() {
		return isOn("FacebookEnabled");
	}

	static boolean isChartboostEnabled() {
		return isOn("ChartboostEnabled");
	}
}
