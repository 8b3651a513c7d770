/*
 * JSONException subtype holding only a message; LiJSONObject rethrows put failures as it.
 */
package renbedor.LiJson;

import org.json.JSONException;

public class LiJSONException extends JSONException {

	public LiJSONException(String message) {
		super(message);
	}
}
