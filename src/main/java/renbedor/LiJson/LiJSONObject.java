/*
 * Makes JSONObject's put overloads for double, boolean and Object return LiJSONObject and fail
 * with LiJSONException; the double and boolean forms box their value and pass through the Object
 * form.
 */
package renbedor.LiJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android's JSONObject, whose puts throw LiJSONException
 */
public class LiJSONObject extends JSONObject {

	@Override
	public LiJSONObject put(String name, double value) throws LiJSONException {
		return put(name, (Object) value);
	}

	@Override
	public LiJSONObject put(String name, boolean value) throws LiJSONException {
		return put(name, (Object) value);
	}

	@Override
	public LiJSONObject put(String name, Object value) throws LiJSONException {
		try {
			super.put(name, value);
			return this;
		} catch (JSONException e) {
			// Only the message is kept from the caught exception.
			throw new LiJSONException(e.getMessage());
		}
	}
}
