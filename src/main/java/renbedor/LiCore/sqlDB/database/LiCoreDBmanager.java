/*
 * An SQLite file of schema version 1 with one table, requests. keepRequest appends a body,
 * getKeptRequests lists the rows by ascending _id, and deleteRequest removes one row by its id.
 * One instance is shared for as long as the same Context object is passed.
 */
package renbedor.LiCore.sqlDB.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database; its table keeps, in order, the requests that could not reach the back end
 */
public class LiCoreDBmanager extends SQLiteOpenHelper {

	private static LiCoreDBmanager instance;
	private final Context context;

	private LiCoreDBmanager(Context context) {
		super(context, "LiCore.db", null, 1);
		this.context = context;
	}

	public static synchronized LiCoreDBmanager getLiCoreDBmanager(Context context) {
		// The check compares Context objects, so another context, even of the same app, replaces
		// the shared instance. LiObjRequest always passes LiCoreManager.mContext.
		if (instance == null || instance.context != context) {
			instance = new LiCoreDBmanager(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT never reuses an _id, so _id order stays insertion order even after
		// deletes.
		db.execSQL("CREATE TABLE requests (_id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase openWritable() {
		return getWritableDatabase();
	}

	public SQLiteDatabase openReadable() {
		return getReadableDatabase();
	}

	public void keepRequest(String body) {
		ContentValues values = new ContentValues();
		values.put("body", body);
		getWritableDatabase().insert("requests", null, values);
	}

	/**
	 * @return the kept requests' _id and body, oldest first
	 */
	public Cursor getKeptRequests() {
		// The columns are projected in this order, so index 0 is _id and index 1 is body, which
		// returnToOnline relies on.
		return getReadableDatabase().query("requests", new String[] { "_id", "body" }, null, null, null, null, "_id");
	}

	public void deleteRequest(long id) {
		// The id is bound as an argument. An id with no row deletes nothing.
		getWritableDatabase().delete("requests", "_id = ?", new String[] { String.valueOf(id) });
	}
}
