/*
 * Each put commits its edit and then stores a SHA-256 of the file's other entries under
 * LiSignature. verifySignSharedPref computes that hash again, so a change made outside this helper
 * is found, and the file is then cleared. Reads don't check the signature. Most methods use the
 * file named by getPrefsName, while verify and the three-argument string put take a file name.
 */
package renbedor.LiCore;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import renbedor.LiCore.communication.LiRequestConst;
import renbedor.LiJson.LiJSONObject;

/**
 * The SDK's prefs. Each write through this helper signs the file's entries, so that a change made behind it is found.
 */
public class LiSharedPrefrences {

	private static final String SIGNATURE = "LiSignature";
	private final Context context;

	public LiSharedPrefrences(Context context) {
		this.context = context;
	}

	private SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private SharedPreferences prefs() {
		return prefs(LiRequestConst.getPrefsName());
	}

	private static String sign(SharedPreferences prefs) {
		// The TreeMap sorts the keys, so the text hashed doesn't depend on the order getAll
		// returns. The signature is removed so that it doesn't hash itself.
		Map<String, Object> entries = new TreeMap<String, Object>(prefs.getAll());
		entries.remove(SIGNATURE);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(entries.toString().getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the number positive. toString(16) drops leading zeros, so the hex can
			// be shorter than 64 characters, which is the same on both the writing and the
			// checking side.
			return new BigInteger(1, digest).toString(16);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// one write at a time, so that each signature covers the entries as they stand
	private static synchronized void save(SharedPreferences prefs, SharedPreferences.Editor editor) {
		// The entries are committed first, so sign sees the new value. Holding the class lock
		// keeps another write from landing between the two commits.
		editor.commit();
		prefs.edit().putString(SIGNATURE, sign(prefs)).commit();
	}

	/**
	 * @return <code>false</code> when the file's entries don't match their signature; the file is then cleared
	 */
	public boolean verifySignSharedPref(String name) {
		SharedPreferences prefs = prefs(name);
		synchronized (LiSharedPrefrences.class) {
			// An empty file counts as valid. A file with entries but no signature compares against
			// null and is cleared.
			if (prefs.getAll().isEmpty() || sign(prefs).equals(prefs.getString(SIGNATURE, null))) {
				return true;
			}
			prefs.edit().clear().commit();
			return false;
		}
	}

	public String getStringValueFromSharedPref(String key) {
		return prefs().getString(key, null);
	}

	public void putStringValueToSharedPref(String key, String value) {
		putStringValueToSharedPref(key, value, LiRequestConst.getPrefsName());
	}

	public void putStringValueToSharedPref(String key, String value, String prefsName) {
		SharedPreferences prefs = prefs(prefsName);
		save(prefs, prefs.edit().putString(key, value));
	}

	public boolean getBoolValueFromSharedPref(String key) {
		return prefs().getBoolean(key, false);
	}

	public void putBoolValueToSharedPref(String key, boolean value) {
		save(prefs(), prefs().edit().putBoolean(key, value));
	}

	public double getDoubleValueFromSharedPref(String key) {
		// The double is kept as its long bits, so no precision is lost. A missing key gives -1,
		// which can't be told apart from a stored -1.
		return prefs().contains(key) ? Double.longBitsToDouble(prefs().getLong(key, 0)) : -1;
	}

	public void putDoubleValueToSharedPref(String key, double value) {
		save(prefs(), prefs().edit().putLong(key, Double.doubleToLongBits(value)));
	}

	public long getLongValueFromSharedPref(String key) {
		// A missing key gives 0.
		return prefs().getLong(key, 0);
	}

	public void putLongValueToSharedPref(String key, long value) {
		save(prefs(), prefs().edit().putLong(key, value));
	}

	public void putMapValueToSharedPref(LiJSONObject map) {
		SharedPreferences.Editor editor = prefs().edit();
		for (Iterator<String> keys = map.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = map.opt(key);
			// Booleans stay booleans. Every other value, numbers included, is stored as its
			// String.valueOf text, so getLong on such a key throws ClassCastException.
			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else {
				editor.putString(key, String.valueOf(value));
			}
		}
		save(prefs(), editor);
	}
}
