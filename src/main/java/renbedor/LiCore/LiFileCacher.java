/*
 * Writes JSON text, either the in-app store's items or the back end's promotion records, to named
 * files under the app's files dir. Both cache methods go through write, which skips null data and
 * keeps an existing file unless overwrite is true.
 */
package renbedor.LiCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import renbedor.LiCore.communication.LiObjRequest;
import renbedor.LiCore.communication.LiRequestConst.RequestAction;
import renbedor.kit.IAP.managers.LiIAPmanagerInterface;

/**
 * Caches the in-app store's items and the back end's promotions as JSON files in the app's files dir
 */
class LiFileCacher {

	static final String IAP_FILE = "RenbedorIAP.json";
	static final String PROMOTION_FILE = "RenbedorPromotions.json";

	/**
	 * @param overwrite <code>false</code> keeps a file that is already cached
	 */
	static void cahceIAP(boolean overwrite) {
		write(IAP_FILE, LiIAPmanagerInterface.getInstance().storeItems, overwrite);
	}

	static void cahcePromotion(boolean overwrite) {
		try {
			// The static startSync throws on an error answer, and the catch then only logs. When
			// the answer has no records, LiRespRecords is null and write stores nothing.
			write(PROMOTION_FILE, LiObjRequest.startSync(RequestAction.GET_ALL_RECORDS, "Promotion", null, null).LiRespRecords, overwrite);
		} catch (LiErrorHandler e) {
			LiLogger.logWarning("LiFileCacher", "Promotions not cached: " + e.getMessage());
		}
	}

	private static void write(String name, Object json, boolean overwrite) {
		// The file's path needs LiCoreManager.mContext to be set.
		File file = new File(LiCoreManager.mContext.getFilesDir(), name);
		// The json == null check runs first, so the file is never touched when there is no data.
		if (json == null || (file.exists() && !overwrite)) {
			return;
		}
		// FileOutputStream empties an existing file before writing. The text is written as UTF-8
		// bytes of the object's toString.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(json.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			LiLogger.logError("LiFileCacher", "Failed caching " + name + ": " + e.getMessage());
		}
	}
}
