package renbedor.kit.IAP.Callbacks;

import renbedor.LiCore.LiErrorHandler;

/**
 * Hears that the in-app store could not be initialized
 */
public interface LiCallbackIAPInitialize {
	void errorReceiver(String message, LiErrorHandler error);
}
