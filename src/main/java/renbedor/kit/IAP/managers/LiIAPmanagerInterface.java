/*
 * Keeps the in-app store's data on one lazily created shared instance. initStore stores the
 * records that a GET_ALL_RECORDS request for StoreItem returns. getCurrentUserInventory stores the
 * Inventory record fetched by the current user's ID. When its request throws LiErrorHandler,
 * either method leaves its field as it was, because the assignment never runs.
 */
package renbedor.kit.IAP.managers;

import org.json.JSONArray;
import org.json.JSONObject;

import renbedor.LiCore.LiCoreManager;
import renbedor.LiCore.LiErrorHandler;
import renbedor.LiCore.communication.LiObjRequest;
import renbedor.LiCore.communication.LiRequestConst.RequestAction;

/**
 * The in-app store: its items (the back end's StoreItem records) and the current user's Inventory record
 */
public class LiIAPmanagerInterface {

	private static LiIAPmanagerInterface instance;
	public JSONArray storeItems;
	public JSONObject inventory;

	public static synchronized LiIAPmanagerInterface getInstance() {
		if (instance == null) {
			instance = new LiIAPmanagerInterface();
		}
		return instance;
	}

	public static void initStore() throws LiErrorHandler {
		getInstance().storeItems = LiObjRequest.startSync(RequestAction.GET_ALL_RECORDS, "StoreItem", null, null).LiRespRecords;
	}

	public static void getCurrentUserInventory() throws LiErrorHandler {
		getInstance().inventory = LiObjRequest.startSync(RequestAction.GET_RECORD, "Inventory", LiCoreManager.getCurrentUser().getUserID(), null).LiRespRecord;
	}
}
