/*
 * Opens a SQLite database with four tables (traffic samples, per-app traffic, calls and messages)
 * and offers write methods plus aggregate queries over time windows. Traffic and per-app writes
 * add to a matching row when one exists, while call and message writes always insert a new row.
 * Every method gets its database handle from DatabaseManager, which the constructor registers with
 * this helper. Each call overwrites the shared fields db, cursor, values and id. Query methods
 * return their open cursor without closing it, and on SQLException they log and return null.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade on databases that already exist.
	 */
	private static final String DB_NAME = "dflow.db";
	private static final int DB_VERSION = 1;
	/**
	 * Overwritten by each addNote call; addNote(Traffic) returns it as the id of the row it
	 * updated or inserted.
	 */
	private long id;
	private ContentValues values;
	private SQLiteDatabase db;
	private Cursor cursor;

	/**
	 * Column names for the traffic table; onCreate declares every column except id as TEXT.
	 */
	private static class TrafficTable {
		private static final String NAME = "traffic";
		private static final String ID = "id";
		private static final String TYPE = "type";
		private static final String DATETIME = "datetime";
		private static final String DURATION = "duration";
		private static final String RX = "rx";
		private static final String TX = "tx";
	}

	/**
	 * Shares the rx, tx and id column names with the traffic table, so any query that joins the
	 * two must qualify those three columns with the table name.
	 */
	private static class AppTrafficTable {
		private static final String NAME = "apptraffic";
		private static final String ID = "id";
		private static final String APP = "app";
		private static final String RX = "rx";
		private static final String TX = "tx";
		/**
		 * Holds the id of a traffic row; getAppTrafficMonth joins on tid = traffic.id to date each
		 * per-app entry.
		 */
		private static final String TID = "tid"; 
	}

	private static class CallsTable {
		private static final String NAME = "calls";
		private static final String ID = "id";
		private static final String NUMBER = "number";
		private static final String DATETIME = "datetime";
		private static final String TYPE = "type";
		private static final String DURATION = "duration";
	}

	private static class MsgTable {
		private static final String NAME = "msg";
		private static final String ID = "id";
		private static final String NUMBER = "number";
		private static final String DATETIME = "datetime";
		private static final String TYPE = "type";
		private static final String PARTS = "parts";
		private static final String DIRECTION = "direction";
	}

	/**
	 * Registers this helper with DatabaseManager at construction, before any method asks
	 * DatabaseManager.getInstance(this) for a database.
	 */
	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		DatabaseManager.initializeInstance(this);
	}

	/**
	 * Runs only when the database file does not exist yet. Values inserted into the TEXT columns
	 * are stored as text; SUM converts them back to numbers, and comparing datetime with a numeric
	 * literal is done as text, which matches numeric order only while both sides are millisecond
	 * timestamps with the same number of digits.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(String
				.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
						TrafficTable.NAME, TrafficTable.ID, TrafficTable.TYPE,
						TrafficTable.DATETIME, TrafficTable.DURATION,
						TrafficTable.RX, TrafficTable.TX));

		db.execSQL(String
				.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
						AppTrafficTable.NAME, AppTrafficTable.ID, AppTrafficTable.APP,
						AppTrafficTable.RX, AppTrafficTable.TX, AppTrafficTable.TID));

		db.execSQL(String
				.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
						CallsTable.NAME, CallsTable.ID, CallsTable.NUMBER,
						CallsTable.DATETIME, CallsTable.TYPE,
						CallsTable.DURATION));

		db.execSQL(String
				.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
						MsgTable.NAME, MsgTable.ID, MsgTable.NUMBER,
						MsgTable.DATETIME, MsgTable.TYPE, MsgTable.PARTS,
						MsgTable.DIRECTION));

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getDB() {
		return db;
	}

	/**
	 * Merges a sample into today's row of the same type. If a row of this type has a datetime
	 * after today's cutoff, the new duration, rx and tx are added to the stored ones and the row
	 * is updated; otherwise a new row is inserted. Example: a stored row with rx 500 and tx 200
	 * plus a sample with rx 100 and tx 50 becomes rx 600 and tx 250. The update also overwrites
	 * the row's datetime with the sample's datetime.
	 */
	@SuppressLint("WrongConstant")
	public long addNote(Traffic traffic) {
		values = new ContentValues();
		values.put(TrafficTable.TYPE, traffic.getType());
		values.put(TrafficTable.DATETIME, traffic.getDatetime());
		values.put(TrafficTable.DURATION, traffic.getDuration());
		values.put(TrafficTable.RX, traffic.getRx());
		values.put(TrafficTable.TX, traffic.getTx());
		
		try {
			db = DatabaseManager.getInstance(this).openDatabase();
			// The cutoff is one second after local midnight today, so rows from earlier days are
			// never merged into.
			Calendar tDate = Calendar.getInstance();
			tDate.set(Calendar.HOUR_OF_DAY, 0);
			tDate.set(Calendar.MINUTE, 0);
			tDate.set(Calendar.SECOND, 1);
			// The type is bound as a parameter and compared with LIKE, which without wildcards
			// matches the whole value, ignoring ASCII case.
			cursor = db.rawQuery("SELECT " + TrafficTable.ID + ", " + TrafficTable.RX + ", "
					+ TrafficTable.TX + ", " + TrafficTable.DURATION + " FROM "
					+ TrafficTable.NAME + " WHERE " + TrafficTable.DATETIME
					+ ">" + tDate.getTimeInMillis() + " and "
					+ TrafficTable.TYPE + " like ?",
					new String[] { String.valueOf(traffic.getType()) });
			// If several rows match, only the first one the cursor returns is updated.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				id = cursor.getLong(0);
				values.put(TrafficTable.DURATION,
						traffic.getDuration() + cursor.getLong(3));
				values.put(TrafficTable.RX, traffic.getRx() + cursor.getLong(1));
				values.put(TrafficTable.TX, traffic.getTx() + cursor.getLong(2));
				db.update(TrafficTable.NAME, values, TrafficTable.ID + " = "
						+ id, null);
			} else {
				id = db.insert(TrafficTable.NAME, null, values);
			}
			cursor.close();
		} catch (SQLException e) {
			Log.d("DBHelperEX", "SQLite exception: " + e.getLocalizedMessage());
		}
		return id;
	}

	/**
	 * Merges by the pair of traffic row id and app name, with no date check, because the tid
	 * already ties the entry to one dated traffic row. Example: stored rx 300 plus new rx 20
	 * updates that row to rx 320; with no match, a new row is inserted.
	 */
	public void addNote(AppTraffic appTraffic) {
		values = new ContentValues();
		values.put(AppTrafficTable.APP, appTraffic.getApp());
		values.put(AppTrafficTable.RX, appTraffic.getRx());
		values.put(AppTrafficTable.TX, appTraffic.getTx());
		values.put(AppTrafficTable.TID, appTraffic.getTid());
		
		try {
			db = DatabaseManager.getInstance(this).openDatabase();
			cursor = db.rawQuery("SELECT " + AppTrafficTable.ID + ", " + AppTrafficTable.RX + ", "
					+ AppTrafficTable.TX + " FROM "
					+ AppTrafficTable.NAME + " WHERE " + AppTrafficTable.TID
					+ "=" + appTraffic.getTid() + " AND "
					+ AppTrafficTable.APP + " like ?",
					new String[] { String.valueOf(appTraffic.getApp()) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				id = cursor.getLong(0);
				values.put(AppTrafficTable.RX, appTraffic.getRx() + cursor.getLong(1));
				values.put(AppTrafficTable.TX, appTraffic.getTx() + cursor.getLong(2));
				db.update(AppTrafficTable.NAME, values, AppTrafficTable.ID + " = "
						+ id, null);
			} else {
				db.insert(AppTrafficTable.NAME, null, values);
			}
			cursor.close();
		} catch (SQLException e) {
			Log.d("DBHelperEX", "SQLite exception: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Calls are never merged: each call adds its own row.
	 */
	public void addNote(Calls calls) {
		values = new ContentValues();
		values.put(CallsTable.TYPE, calls.getType());
		values.put(CallsTable.NUMBER, calls.getNumber());
		values.put(CallsTable.DATETIME, calls.getDatetime());
		values.put(CallsTable.DURATION, calls.getDuration());
		try {
			db = DatabaseManager.getInstance(this).openDatabase();
			db.insert(CallsTable.NAME, null, values);
		} catch (SQLException e) {
			Log.d("DBHelperEX", "SQLite exception: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Each message adds its own row, including its part count and direction.
	 */
	public void addNote(Msg msg) {
		values = new ContentValues();
		values.put(MsgTable.TYPE, msg.getType());
		values.put(MsgTable.NUMBER, msg.getNumber());
		values.put(MsgTable.DATETIME, msg.getDatetime());
		values.put(MsgTable.PARTS, msg.getParts());
		values.put(MsgTable.DIRECTION, msg.getDirection());
		try {
			db = DatabaseManager.getInstance(this).openDatabase();
			db.insert(MsgTable.NAME, null, values);
		} catch (SQLException e) {
			Log.d("DBHelperEX", "SQLite exception: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Returns the datetime of the row with the highest id in the named table, or "" when the table
	 * is empty or the query fails. "constants" in the query is a table alias. Only tables with a
	 * datetime column work here (traffic, calls, msg); apptraffic has no such column, so its query
	 * fails and "" is returned.
	 */
	public String getLastDate(String table) {
		String pTime = "";
		try {
			db = DatabaseManager.getInstance(this).openDatabase();
			cursor = db.rawQuery(
					"SELECT " + TrafficTable.DATETIME + " FROM " + table
							+ " constants ORDER BY ID desc limit 1", null);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				pTime = cursor.getString(0);
			}
			cursor.close();
		} catch (SQLException e) {
			Log.d("DBHelperEX", "SQLite exception: " + e.getLocalizedMessage());
		}
		return pTime;
	}

	/**
	 * Returns one row holding SUM(rx + tx) for traffic after day. typ is appended as-is to the
	 * WHERE clause, so it must be "" or begin with a space and a conjunction such as " AND ...".
	 * When no rows match, the sum is NULL.
	 */
	public Cursor getTraffic(String typ, long day) {
		try {
			db = DatabaseManager.getInstance(this).openDatabase();
			cursor = db.rawQuery("SELECT sum(" + TrafficTable.RX + "+"
					+ TrafficTable.TX + ") FROM " + TrafficTable.NAME
					+ " WHERE " + TrafficTable.DATETIME + ">" + day + typ, null);
			cursor.moveToFirst();
			return cursor;
		} catch (SQLException e) {
			Log.d("DBHelperEX", "SQLite exception: " + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Joins per-app rows to their traffic rows, keeps traffic strictly between time0 and time1,
	 * and groups by app. The columns are app, r, t and s = r + t; "order by 4" sorts by s, largest
	 * first. Unlike the single-value queries, the cursor is returned before its first row, so the
	 * reader must move it first.
	 */
	public Cursor getAppTrafficMonth(String typ, Calendar time0, Calendar time1) {
		try {
			db = DatabaseManager.getInstance(this).openDatabase();
			cursor = db.rawQuery("SELECT "+ AppTrafficTable.APP +", SUM("+ AppTrafficTable.NAME +"."+ AppTrafficTable.RX +") r, "
					+ "SUM("+ AppTrafficTable.NAME +"."+ AppTrafficTable.TX +") t, "
					+ "(SUM("+ AppTrafficTable.NAME +"."+ AppTrafficTable.RX +")+SUM("+ AppTrafficTable.NAME +"."+ AppTrafficTable.TX +")) s FROM "
					+ AppTrafficTable.NAME + ", " + TrafficTable.NAME + " WHERE " + TrafficTable.DATETIME + ">" + time0.getTimeInMillis() + " AND "
					+ TrafficTable.DATETIME + "<" + time1.getTimeInMillis() + typ + " AND "
					+ AppTrafficTable.TID + " = " + TrafficTable.NAME + "." + TrafficTable.ID + " "
							+ "group by "+ AppTrafficTable.APP +" order by 4 desc", null);
			return cursor;
		} catch (SQLException e) {
			Log.d("DBHelperEX", "SQLite exception: " + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Returns one row with separate rx and tx sums; both ends of the time window are excluded.
	 */
	public Cursor getTimeT(String typ, long time0, long time1) {
		try {
			db = DatabaseManager.getInstance(this).openDatabase();
			cursor = db.rawQuery("SELECT sum(" + TrafficTable.RX + "), sum("
					+ TrafficTable.TX + ") FROM " + TrafficTable.NAME
					+ " WHERE " + TrafficTable.DATETIME + ">" + time0 + " AND "
					+ TrafficTable.DATETIME + "<" + time1 + typ, null);
			cursor.moveToFirst();
			return cursor;
		} catch (SQLException e) {
			Log.d("DBHelperEX", "SQLite exception: " + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Sums message parts after day, counting outgoing messages only; typ adds further conditions
	 * in the same way as in getTraffic.
	 */
	public Cursor getMsg(String typ, long day) {
		try {
			db = DatabaseManager.getInstance(this).openDatabase();
			cursor = db.rawQuery("SELECT SUM(" + MsgTable.PARTS + ") FROM "
					+ MsgTable.NAME + " WHERE " + MsgTable.DATETIME + ">" + day
					+ " and " + MsgTable.DIRECTION + " like 'out'" + typ, null);
			cursor.moveToFirst();
			return cursor;
		} catch (SQLException e) {
			Log.d("DBHelperEX", "SQLite exception: " + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * type is placed first in the WHERE clause, so it must be a complete condition rather than an
	 * " AND ..." suffix. The result row is SUM(duration), then COUNT(*).
	 */
	public Cursor getCalls(String type, long day) {
		try {
			db = DatabaseManager.getInstance(this).openDatabase();
			cursor = db.rawQuery("SELECT SUM (" + CallsTable.DURATION
					+ "), COUNT(*) FROM " + CallsTable.NAME + " WHERE " + type
					+ " and " + CallsTable.DATETIME + ">" + day, null);
			cursor.moveToFirst();
			return cursor;
		} catch (SQLException e) {
			Log.d("DBHelperEX", "SQLite exception: " + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Totals call duration per number. 'in%' and 'out%' also match the roaming types used in
	 * getTimeCallsRoaming, so roaming calls are counted here. "order by 3" puts the largest
	 * outgoing total first.
	 */
	public Cursor getUserCallsDurationMonth(Calendar time0, Calendar time1) {
		try {
			db = DatabaseManager.getInstance(this).openDatabase();
			cursor = db.rawQuery("SELECT "+ CallsTable.NUMBER +", SUM(CASE WHEN " + CallsTable.TYPE + " like 'in%' THEN "
					+ CallsTable.DURATION + " ELSE 0 END) as indur,"
					+ "sum(CASE WHEN " + CallsTable.TYPE + " like 'out%' THEN "
					+ CallsTable.DURATION + " ELSE 0 END) as outdur"
					+ " FROM " + CallsTable.NAME + " WHERE "
					+ CallsTable.DATETIME + ">" + time0.getTimeInMillis()
					+ " AND " + CallsTable.DATETIME + "<"
					+ time1.getTimeInMillis() + " group by "+ CallsTable.NUMBER +" order by 3 desc", null);
			return cursor;
		} catch (SQLException e) {
			Log.d("DBHelperEX", "SQLite exception: " + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Cross-joins two single-row subqueries, so the result is exactly one row of incoming and
	 * outgoing sums; either sum is NULL when no calls fall in its window. LIKE 'in' with no
	 * wildcard matches only the exact type, so roaming calls are left out here.
	 */
	public Cursor getTimeCalls(long time0, long time1) {
		try {
			db = DatabaseManager.getInstance(this).openDatabase();
			cursor = db.rawQuery("SELECT INC.indur, OUT.outdur FROM " + "(SELECT SUM("
					+ CallsTable.DURATION + ") indur FROM " + CallsTable.NAME
					+ " WHERE " + CallsTable.DATETIME + ">" + time0 + " AND "
					+ CallsTable.DATETIME + "<" + time1 + " and "
					+ CallsTable.TYPE + " like 'in') INC, " + "(SELECT SUM("
					+ CallsTable.DURATION + ") outdur FROM " + CallsTable.NAME
					+ " WHERE " + CallsTable.DATETIME + ">" + time0 + " AND "
					+ CallsTable.DATETIME + "<" + time1 + " and "
					+ CallsTable.TYPE + " like 'out') OUT", null);
			cursor.moveToFirst();
			return cursor;
		} catch (SQLException e) {
			Log.d("DBHelperEX", "SQLite exception: " + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Same shape as getTimeCalls, restricted to the 'inroaming' and 'outroaming' types.
	 */
	public Cursor getTimeCallsRoaming(long time0, long time1) {
		try {
			db = DatabaseManager.getInstance(this).openDatabase();
			cursor = db.rawQuery("SELECT INC.indur, OUT.outdur FROM " + "(SELECT SUM("
					+ CallsTable.DURATION + ") indur FROM " + CallsTable.NAME
					+ " WHERE " + CallsTable.DATETIME + ">" + time0 + " AND "
					+ CallsTable.DATETIME + "<" + time1 + " and "
					+ CallsTable.TYPE + " like 'inroaming') INC, " + "(SELECT SUM("
					+ CallsTable.DURATION + ") outdur FROM " + CallsTable.NAME
					+ " WHERE " + CallsTable.DATETIME + ">" + time0 + " AND "
					+ CallsTable.DATETIME + "<" + time1 + " and "
					+ CallsTable.TYPE + " like 'outroaming') OUT", null);
			cursor.moveToFirst();
			return cursor;
		} catch (SQLException e) {
			Log.d("DBHelperEX", "SQLite exception: " + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Totals message parts per number by direction, largest outgoing total first; the columns are
	 * named indur and outdur as in the call query.
	 */
	public Cursor getUserMsgsMonth(Calendar time0, Calendar time1) {
		try {
			db = DatabaseManager.getInstance(this).openDatabase();
			cursor = db.rawQuery("SELECT "+ MsgTable.NUMBER + ", SUM(CASE WHEN " + MsgTable.DIRECTION + " like 'in' THEN "
					+ MsgTable.PARTS + " ELSE 0 END) as indur,"
					+ "sum(CASE WHEN " + MsgTable.DIRECTION + " like 'out' THEN "
					+ MsgTable.PARTS + " ELSE 0 END) as outdur"
					+ " from " + MsgTable.NAME + " WHERE "
					+ MsgTable.DATETIME + ">" + time0.getTimeInMillis()
					+ " AND " + MsgTable.DATETIME + "<"
					+ time1.getTimeInMillis() + " group by "+ MsgTable.NUMBER + " order by 3 desc", null);
			return cursor;
		} catch (SQLException e) {
			Log.d("DBHelperEX", "SQLite exception: " + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * typ is appended to both subqueries, so the incoming and outgoing sums share the same extra
	 * filter; it must be "" or begin with a space and a conjunction.
	 */
	public Cursor getTimeMsg(long time0, long time1, String typ) {
		try {
			db = DatabaseManager.getInstance(this).openDatabase();
			cursor = db.rawQuery("SELECT INC.indur, OUT.outdur FROM " + "(SELECT SUM("
					+ MsgTable.PARTS + ") indur FROM " + MsgTable.NAME
					+ " WHERE " + MsgTable.DATETIME + ">" + time0 + " AND "
					+ MsgTable.DATETIME + "<" + time1 + " and "
					+ MsgTable.DIRECTION + " like 'in'" + typ
					+ ") INC, " + "(SELECT SUM(" + MsgTable.PARTS
					+ ") outdur FROM " + MsgTable.NAME + " WHERE "
					+ MsgTable.DATETIME + ">" + time0 + " AND "
					+ MsgTable.DATETIME + "<" + time1 + " and "
					+ MsgTable.DIRECTION + " like 'out'" + typ
					+ ") OUT", null);
			cursor.moveToFirst();
			return cursor;
		} catch (SQLException e) {
			Log.d("DBHelperEX", "SQLite exception: " + e.getLocalizedMessage());
		}
		return null;
	}
}
