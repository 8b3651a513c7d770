package renbedor.kit.facebook;

/**
 * The SDK's one Facebook manager, made when Facebook is enabled
 */
public class LiFBmanager {

	private static LiFBmanager instance;

	private LiFBmanager() {
	}

	public static synchronized LiFBmanager getInstance() {
		if (instance == null) {
			instance = new LiFBmanager();
		}
		return instance;
	}
}
