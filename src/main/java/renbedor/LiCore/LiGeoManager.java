/*
 * Keeps the device's location in a static field that registerDevice reads. The constructor checks
 * the permissions, seeds the field with the network provider's last known fix and then asks for
 * updates. Only when no other listener is passed does onLocationChanged keep the field current.
 */
package renbedor.LiCore;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Keeps the device's newest location, which the device registration sends to the back end
 */
public class LiGeoManager implements LocationListener {

	static Location location;

	/**
	 * @param listener hears the location updates; null for this manager
	 */
	public LiGeoManager(LocationListener listener) throws LiErrorHandler {
		Context context = LiCoreManager.mContext;
		// Either fine or coarse permission is enough. With neither one granted, it throws before
		// any location call is made.
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			throw new LiErrorHandler(LiErrorHandler.RenbedorResponse.MISSING_LOCATION_PERMISSION);
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// This is null when the provider knows no fix yet.
		location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// The updates come at most every 60000 ms, with a 0 m minimum distance, and are delivered
		// on the main looper. The constructor therefore does not need a looper on the calling
		// thread.
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0, listener != null ? listener : this, Looper.getMainLooper());
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		location = newLocation;
	}
}
