package renbedor.LiCore.communication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Scanner;

import renbedor.LiCore.LiConfigInner;
import renbedor.LiCore.LiCoreManager;
import renbedor.LiCore.LiErrorHandler;
import renbedor.LiCore.LiErrorHandler.RenbedorResponse;
import renbedor.LiCore.LiLogger;
import renbedor.LiCore.communication.LiRequestConst.LiObjResponse;
import renbedor.LiCore.communication.LiRequestConst.QueryKind;
import renbedor.LiCore.communication.LiRequestConst.RequestAction;
import renbedor.LiCore.sqlDB.database.LiCoreDBmanager;

/**
 * One request to the Renbedor back end, as JSON posted to the config's ServerURL:
 * {"action", "className", "recordID", "parameters", "query", "appKey"}, answered by
 * {"type", "message", "time" (epoch ms), "record" or "records"}.
 * An update that can't reach the back end is kept in the DB until LiCoreManager.returnToOnline sends it.
 */
public class LiObjRequest {

	private RequestAction action;
	private String recordID;
	private String className;
	private JSONObject parameters;
	private QueryKind get = QueryKind.FULL;

	public void setAction(RequestAction action) {
		this.action = action;
	}

	public void setRecordID(String recordID) {
		this.recordID = recordID;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setParametersArrayValue(JSONObject parameters) {
		this.parameters = parameters;
	}

	public void setGet(QueryKind get) {
		this.get = get;
	}

	public LiObjResponse startSync() throws LiErrorHandler {
		String body;
		try {
			body = new JSONObject().put("action", action).put("className", className).put("recordID", recordID)
					.put("parameters", parameters).put("query", get).put("appKey", LiCoreManager.RENBEDOR_APPLICATION_KEY).toString();
		} catch (JSONException e) {
			throw new LiErrorHandler(RenbedorResponse.BAD_REQUEST, e.getMessage());
		}
		try {
			return send(body);
		} catch (LiErrorHandler e) {
			if (action == RequestAction.UPDATE || action == RequestAction.UPDATE_ACTION_BUNDLE_VERSION) {
				LiCoreDBmanager.getLiCoreDBmanager(LiCoreManager.mContext).keepRequest(body);
			}
			throw e;
		}
	}

	/**
	 * Sends one request and returns its answer when successful; an error answer is thrown with its type
	 */
	public static LiObjResponse startSync(RequestAction action, String className, String recordID, JSONObject parameters) throws LiErrorHandler {
		LiObjRequest request = new LiObjRequest();
		request.setAction(action);
		request.setClassName(className);
		request.setRecordID(recordID);
		request.setParametersArrayValue(parameters);
		LiObjResponse response = request.startSync();
		if (response.LiRespType != RenbedorResponse.RESPONSE_SUCCESSFUL) {
			throw new LiErrorHandler(response.LiRespType, response.LiRespMsg);
		}
		return response;
	}

	/**
	 * @throws LiErrorHandler COMMUNICATION_ERROR when the back end can't be reached or its answer can't be read
	 */
	public static LiObjResponse send(String body) throws LiErrorHandler {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(LiConfigInner.getServerURL()).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			JSONObject answer;
			try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
				answer = new JSONObject(in.hasNext() ? in.next() : "");
			}
			LiObjResponse response = new LiObjResponse();
			response.LiRespType = RenbedorResponse.valueOf(answer.getString("type"));
			response.LiRespMsg = answer.optString("message");
			if (answer.has("time")) {
				response.LiRespTime = Calendar.getInstance();
				response.LiRespTime.setTimeInMillis(answer.getLong("time"));
			}
			response.LiRespRecord = answer.optJSONObject("record");
			response.LiRespRecords = answer.optJSONArray("records");
			return response;
		} catch (IOException | JSONException | IllegalArgumentException e) {
			throw new LiErrorHandler(RenbedorResponse.COMMUNICATION_ERROR, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Makes the back end's record of this user the current user; a failure is only logged
	 */
	public static void loadCurrentUser(String userID) {
		try {
			LiCoreManager.currentUser = LiCoreManager.userFromRecord(startSync(RequestAction.GET_RECORD, "User", userID, null).LiRespRecord);
		} catch (LiErrorHandler e) {
			LiLogger.logError("LiObjRequest: loadCurrentUser", "Failed loading user " + userID + ": " + e.getMessage());
		}
	}
}
