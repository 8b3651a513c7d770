package com.renbedor.RenbedorManager;

import android.content.Context;

import renbedor.LiCore.LiCallbackInitialize;
import renbedor.LiCore.LiErrorHandler;
import renbedor.LiCore.Renbedor;
import renbedor.kit.IAP.Callbacks.LiCallbackIAPInitialize;

/**
 * The app's entry to the Renbedor SDK
 */
public class LiManager {

	/**
	 * Starts the SDK. The callback hears how init ended, and of the in-app store's failure when it is a
	 * LiCallbackIAPInitialize too.
	 */
	public static void initialize(Context context, LiCallbackInitialize callback) {
		try {
			Renbedor.initialize(context, callback, callback instanceof LiCallbackIAPInitialize ? (LiCallbackIAPInitialize) callback : null);
		} catch (LiErrorHandler e) {
			callback.onFailure(e);
		}
	}
}
