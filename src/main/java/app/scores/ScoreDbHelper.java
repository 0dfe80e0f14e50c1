/*
 * Opens the SQLite database that stores scores in one SCORES table of account, score text and word
 * count, and creates that table on first open.
 */
package app.scores;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.Serializable;

public class ScoreDbHelper extends SQLiteOpenHelper {

	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " 
			+ "SCORES" + " ( " 
			+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,  " 
			+ "user_account" + " TEXT,  "
			+ "score" + " TEXT,  "
			+ "words_count" + " INTEGER ); ";
	
	public static class DbInfo implements Serializable {
		public String databaseName = "LETTRISSCORESDB";
	}
	
	public static DbInfo current = new DbInfo();

	static {
		// After the class loads, current.databaseName is "LETTRISDB_SCORE", not the field's
		// default.
		current.databaseName = "LETTRISDB_SCORE";
	}

	public ScoreDbHelper(Context context, String databaseName) {
		// Schema version 2: a database stored with a lower version triggers onUpgrade, which drops
		// the table and loses every stored score before recreating it.
		super(context, databaseName, null, 2);
	}

	public static String TAG = ScoreDbHelper.class.getName();
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
						+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS SCORES");
		db.execSQL(CREATE_TABLE_SQL);
	}
}
