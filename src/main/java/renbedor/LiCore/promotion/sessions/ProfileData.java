package renbedor.LiCore.promotion.sessions;

import org.json.JSONException;
import org.json.JSONObject;

import renbedor.LiJson.LiJSONException;

/**
 * The profile settings of the app's ProfileSettings.json
 */
public class ProfileData {

	private static ProfileData instance;
	private JSONObject settings;

	public static synchronized ProfileData getInstance() {
		if (instance == null) {
			instance = new ProfileData();
		}
		return instance;
	}

	/**
	 * @throws LiJSONException when the text is empty or no JSON object
	 */
	public static void setProfileJson(String json) throws LiJSONException {
		try {
			getInstance().settings = new JSONObject(json);
		} catch (JSONException e) {
			throw new LiJSONException(e.getMessage());
		}
	}
}
