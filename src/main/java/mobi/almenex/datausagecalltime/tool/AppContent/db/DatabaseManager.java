package mobi.almenex.datausagecalltime.tool.AppContent.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one database between every DbHelper and thread. Each openDatabase is matched by a
 * closeDatabase; the database is closed when the open count falls back to 0.
 */
public class DatabaseManager {

	private static DatabaseManager instance;
	private static SQLiteOpenHelper helper;
	private int openCounter;
	private SQLiteDatabase database;

	public static synchronized void initializeInstance(SQLiteOpenHelper openHelper) {
		if (instance == null) {
			instance = new DatabaseManager();
			helper = openHelper;
		}
	}

	public static synchronized DatabaseManager getInstance(SQLiteOpenHelper openHelper) {
		initializeInstance(openHelper);
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		openCounter++;
		if (database == null || !database.isOpen()) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		openCounter--;
		if (openCounter == 0) {
			database.close();
		}
	}
}
