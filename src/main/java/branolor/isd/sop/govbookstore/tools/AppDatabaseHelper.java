/*
 * Opens the app's SQLite database through SQLiteOpenHelper, which calls onCreate the first time to
 * make the setting table. update_Setting then writes one name and value pair through a database
 * handle that the caller passes in and that this class never closes.
 */
package branolor.isd.sop.govbookstore.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's settings database: one table of name and value pairs.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "govbookstore.db";
	
	private static final int DATABASE_VERSION = 1;
	
	private static final String TABLE_SETTING = "setting";
	
	public AppDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**************************************
	 Function Name : onCreate(SQLiteDatabase)
	 Modification : Create the setting table
	***************************************/	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// name is the primary key, so each setting has at most one row.
		db.execSQL("CREATE TABLE " + TABLE_SETTING + " (name TEXT PRIMARY KEY, value TEXT)");
	}
	
	/**************************************
	 Function Name : onUpgrade(SQLiteDatabase, int, int)
	 Modification : Nothing to upgrade, there is only version 1
	***************************************/	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**************************************
	 Function Name : update_Setting(SQLiteDatabase, String, String)
	 Modification : Store the value of a setting, adding the row if it is not there yet
	***************************************/	
	public void update_Setting(SQLiteDatabase db, String name, String value) {
		// INSERT OR REPLACE deletes any row with the same name and inserts the new one, so one
		// call both adds and overwrites. The values are bound as arguments rather than joined into
		// the SQL.
		db.execSQL("INSERT OR REPLACE INTO " + TABLE_SETTING + " (name, value) VALUES (?, ?)",
				new Object[] { name, value });
	}
}
