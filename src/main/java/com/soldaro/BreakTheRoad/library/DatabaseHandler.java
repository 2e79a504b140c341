package com.soldaro.BreakTheRoad.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The local table of the signed-in user, which sign-in fills. */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "btr";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Nothing here limits the table to one row; getId reads only the first.
		db.execSQL("CREATE TABLE login (id TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The signed-in user's id, or null when nobody is signed in. */
	public String getId() {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM login", null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// Closed in finally so the cursor is released even when getString throws.
			cursor.close();
		}
	}
}
