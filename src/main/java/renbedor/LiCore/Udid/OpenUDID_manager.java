package renbedor.LiCore.Udid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * A stable id of the device: its ANDROID_ID, else one made once and kept in the app's prefs
 */
public class OpenUDID_manager {

	public interface RenbedorUdid {
		void onReceivedUDID(String udid);
	}

	public static void sync(Context context, RenbedorUdid callback) {
		String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (udid == null) {
			SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
			udid = prefs.getString("openudid", null);
			if (udid == null) {
				udid = UUID.randomUUID().toString();
				prefs.edit().putString("openudid", udid).commit();
			}
		}
		callback.onReceivedUDID(udid);
	}
}
