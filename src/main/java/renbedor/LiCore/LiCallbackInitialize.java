package renbedor.LiCore;

/**
 * The app's callback for the end of the Renbedor SDK's initialization
 */
public interface LiCallbackInitialize {
	void onCompleteInitialize();

	void onFailure(LiErrorHandler error);
}
