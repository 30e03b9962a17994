/*
 * Stores app settings and running usage counters in one private SharedPreferences file, reached
 * through static getter and setter pairs. init must run with a Context before any other method,
 * because every accessor dereferences the static prefs field and would throw NullPointerException
 * while it is null. Each setter writes with commit(), which persists synchronously and blocks the
 * caller until the write finishes. Getters fall back to a per-key default when nothing was stored,
 * so a fresh install reads zero counters, default limit strings and a 300000 ms update interval.
 * Some keys are built at runtime from an int (a uid or a widget id), so the one file can hold any
 * number of such entries.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.db;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigProperties {
	/**
	 * Shared by every caller in the process; it stays null until the first init call.
	 */
	private static SharedPreferences prefs;
	
	/**
	 * Changing the file name or any key string below makes later reads miss the stored entries and
	 * return the defaults instead.
	 */
	private static final String CONFIG_FILE = "com.spflow";
	private static final String FIRST_TIME = "first_time";
	
	/**
	 * Fixed keys contain no digits, while runtime keys are a letter prefix followed by
	 * String.valueOf(id), which always contains a digit, so the two kinds can never collide. Each
	 * fixed key must stay unique, or two settings would overwrite each other.
	 */
	private static final String CELL_MONTH = "cm";
	private static final String CELL_ROAMING_MONTH = "crm";
	private static final String CELL_TODAY = "ct";
	private static final String CELL_WEEK = "cw";
	private static final String CELL_FORECAST = "cf";
	
	private static final String WIFI_MONTH = "wm";
	private static final String WIFI_TETHERING_MONTH = "wmte";
	private static final String WIFI_TODAY = "wt";
	private static final String WIFI_WEEK = "ww";
	private static final String WIFI_FORECAST = "wf";
	
	private static final String ALL_CALLS_MONTH = "cam";
	private static final String ALL_CALLS_ROAMING_MONTH = "carm";
	private static final String ALL_CALLS_TODAY = "cat";
	private static final String ALL_CALLS_WEEK = "caw";
	private static final String ALL_CALLS_FORECAST = "caf";
	
	private static final String MSG_MONTH = "mm";
	private static final String MSG_ROAMING_MONTH = "mrm";
	private static final String MSG_TODAY = "mt";
	private static final String MSG_WEEK = "mw";
	private static final String MSG_FORECAST = "mf";
	
	private static final String CELL_LIMIT = "cell_limit";
	private static final String CALL_LIMIT = "call_limit";
	private static final String MSG_LIMIT = "msg_limit";
	private static final String BILL_LIMIT = "bill_limit";
	private static final String ALERT_LIMIT = "alert_limit";
	
	private static final String MOB_REC = "mob_rec";
	private static final String MOB_TR = "mob_tr";
	
	private static final String WIFI_REC = "wifi_rec";
	private static final String WIFI_TR = "wifi_tr";
	
	private static final String APPFLOOD_ADD = "adds";
	
	private static final String LAST_NETWORK_CONNECTION = "last_net_conn";
	private static final String SERVICE_UPDATE_INTERVAL = "service_update_interval";
	private static final String LAST_ROAMING_STATUS = "last_roam_status";
	
	public static SharedPreferences getPrefs() {
		return prefs;
	}

	/**
	 * Only the first call creates the preferences; later calls return at once and ignore their
	 * Context.
	 */
	public static void init(Context context) {
		if (prefs == null){
			prefs = context.getSharedPreferences(CONFIG_FILE,Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * Reads true until setFirstTime(false) has been committed.
	 */
	public static boolean getFirstTime() {
		return prefs.getBoolean(FIRST_TIME, true);
	}

	public static void setFirstTime(boolean firstTime) {
		prefs.edit().putBoolean(FIRST_TIME, firstTime).commit();
	}
	
	/**
	 * Cell and wifi counters are stored as long. Reading a key with a type other than the one it
	 * was written with makes SharedPreferences throw ClassCastException, so a getter and its
	 * setter must keep the same type.
	 */
	public static long getCellMonth() {
		return prefs.getLong(CELL_MONTH, 0);
	}

	public static void setCellMonth(long cellmonth) {
		prefs.edit().putLong(CELL_MONTH, cellmonth).commit();
	}
	
	public static long getCellRoamingMonth() {
		return prefs.getLong(CELL_ROAMING_MONTH, 0);
	}

	public static void setCellRoamingMonth(long cellroamingmonth) {
		prefs.edit().putLong(CELL_ROAMING_MONTH, cellroamingmonth).commit();
	}
	
	public static long getCellToday() {
		return prefs.getLong(CELL_TODAY, 0);
	}

	public static void setCellToday(long celltoday) {
		prefs.edit().putLong(CELL_TODAY, celltoday).commit();
	}
	
	public static long getCellWeek() {
		return prefs.getLong(CELL_WEEK, 0);
	}

	public static void setCellWeek(long cellweek) {
		prefs.edit().putLong(CELL_WEEK, cellweek).commit();
	}
	
	public static long getCellForecast() {
		return prefs.getLong(CELL_FORECAST, 0);
	}

	public static void setCellForecast(long cellforecast) {
		prefs.edit().putLong(CELL_FORECAST, cellforecast).commit();
	}
	
	public static long getWifiMonth() {
		return prefs.getLong(WIFI_MONTH, 0);
	}

	public static void setWifiMonth(long wifimonth) {
		prefs.edit().putLong(WIFI_MONTH, wifimonth).commit();
	}
	
	public static long getWifiTetheringMonth() {
		return prefs.getLong(WIFI_TETHERING_MONTH, 0);
	}

	public static void setWifiTetheringMonth(long wifitetheringmonth) {
		prefs.edit().putLong(WIFI_TETHERING_MONTH, wifitetheringmonth).commit();
	}
	
	public static long getWifiToday() {
		return prefs.getLong(WIFI_TODAY, 0);
	}

	public static void setWifiToday(long wifitoday) {
		prefs.edit().putLong(WIFI_TODAY, wifitoday).commit();
	}
	
	public static long getWifiWeek() {
		return prefs.getLong(WIFI_WEEK, 0);
	}

	public static void setWifiWeek(long wifiweek) {
		prefs.edit().putLong(WIFI_WEEK, wifiweek).commit();
	}
	
	public static long getWifiForecast() {
		return prefs.getLong(WIFI_FORECAST, 0);
	}

	public static void setWifiForecast(long wififorecast) {
		prefs.edit().putLong(WIFI_FORECAST, wififorecast).commit();
	}
	
	
	/**
	 * Call and message counters use int, unlike the long cell and wifi counters above.
	 */
	public static int getCallsMonth() {
		return prefs.getInt(ALL_CALLS_MONTH, 0);
	}

	public static void setCallsMonth(int allcallsmonth) {
		prefs.edit().putInt(ALL_CALLS_MONTH, allcallsmonth).commit();
	}
	
	public static int getCallsRoamingMonth() {
		return prefs.getInt(ALL_CALLS_ROAMING_MONTH, 0);
	}

	public static void setCallsRoamingMonth(int allcallsroamingmonth) {
		prefs.edit().putInt(ALL_CALLS_ROAMING_MONTH, allcallsroamingmonth).commit();
	}
	
	public static int getCallsToday() {
		return prefs.getInt(ALL_CALLS_TODAY, 0);
	}

	public static void setCallsToday(int allcallstoday) {
		prefs.edit().putInt(ALL_CALLS_TODAY, allcallstoday).commit();
	}
	
	public static int getCallsWeek() {
		return prefs.getInt(ALL_CALLS_WEEK, 0);
	}

	public static void setCallsWeek(int allcallsweek) {
		prefs.edit().putInt(ALL_CALLS_WEEK, allcallsweek).commit();
	}
	
	public static int getCallsForecast() {
		return prefs.getInt(ALL_CALLS_FORECAST, 0);
	}

	public static void setCallsForecast(int allcallsforecast) {
		prefs.edit().putInt(ALL_CALLS_FORECAST, allcallsforecast).commit();
	}
	
	
	public static int getMsgMonth() {
		return prefs.getInt(MSG_MONTH, 0);
	}

	public static void setMsgMonth(int msgmonth) {
		prefs.edit().putInt(MSG_MONTH, msgmonth).commit();
	}
	
	public static int getMsgRoamingMonth() {
		return prefs.getInt(MSG_ROAMING_MONTH, 0);
	}

	public static void setMsgRoamingMonth(int msgroamingmonth) {
		prefs.edit().putInt(MSG_ROAMING_MONTH, msgroamingmonth).commit();
	}
	
	public static int getMsgToday() {
		return prefs.getInt(MSG_TODAY, 0);
	}

	public static void setMsgToday(int msgtoday) {
		prefs.edit().putInt(MSG_TODAY, msgtoday).commit();
	}
	
	public static int getMsgWeek() {
		return prefs.getInt(MSG_WEEK, 0);
	}

	public static void setMsgWeek(int msgweek) {
		prefs.edit().putInt(MSG_WEEK, msgweek).commit();
	}
	
	public static int getMsgForecast() {
		return prefs.getInt(MSG_FORECAST, 0);
	}

	public static void setMsgForecast(int msgforecast) {
		prefs.edit().putInt(MSG_FORECAST, msgforecast).commit();
	}
	
	
	/**
	 * Limits are stored as space-separated strings. When nothing is stored, the defaults give
	 * three fields for cell and call limits, two for messages, "0 1" for the bill and one field
	 * for the alert, so code that splits them should expect those counts.
	 */
	public static String getCellLimit() {
		return prefs.getString(CELL_LIMIT, "0 0 0");
	}

	public static void setCellLimit(String celllimit) {
		prefs.edit().putString(CELL_LIMIT, celllimit).commit();
	}
	
	public static String getCallLimit() {
		return prefs.getString(CALL_LIMIT, "0 0 0");
	}

	public static void setCallLimit(String calllimit) {
		prefs.edit().putString(CALL_LIMIT, calllimit).commit();
	}
	
	public static String getMsgLimit() {
		return prefs.getString(MSG_LIMIT, "0 0");
	}

	public static void setMsgLimit(String msglimit) {
		prefs.edit().putString(MSG_LIMIT, msglimit).commit();
	}
	
	public static String getBillLimit() {
		return prefs.getString(BILL_LIMIT, "0 1");
	}

	public static void setBillLimit(String billlimit) {
		prefs.edit().putString(BILL_LIMIT, billlimit).commit();
	}
	
	public static String getAlertLimit() {
		return prefs.getString(ALERT_LIMIT, "0");
	}

	public static void setAlertLimit(String alertlimit) {
		prefs.edit().putString(ALERT_LIMIT, alertlimit).commit();
	}
	
	
	/**
	 * One entry per uid, keyed as the prefix plus the decimal uid; for example, uid 10057 gives
	 * key "r10057". This class never removes these entries.
	 */
	public static long getUidR(int uid) {
		return prefs.getLong("r" + String.valueOf(uid), 0);
	}

	public static void setUidR(int uid, long r) {
		prefs.edit().putLong("r" + String.valueOf(uid), r).commit();
	}
	
	public static long getUidT(int uid) {
		return prefs.getLong("t" + String.valueOf(uid), 0);
	}

	public static void setUidT(int uid, long t) {
		prefs.edit().putLong("t" + String.valueOf(uid), t).commit();
	}
	
	/**
	 * The second letter of "rm", "tm", "rw" and "tw" is not a digit, so these keys never clash
	 * with the "r" and "t" keys; for example, "rm10057" cannot equal "r" followed by any uid.
	 */
	public static long getUidRM(int uid) {
		return prefs.getLong("rm" + String.valueOf(uid), 0);
	}

	public static void setUidRM(int uid, long rm) {
		prefs.edit().putLong("rm" + String.valueOf(uid), rm).commit();
	}
	
	public static long getUidTM(int uid) {
		return prefs.getLong("tm" + String.valueOf(uid), 0);
	}

	public static void setUidTM(int uid, long tm) {
		prefs.edit().putLong("tm" + String.valueOf(uid), tm).commit();
	}
	
	public static long getUidRW(int uid) {
		return prefs.getLong("rw" + String.valueOf(uid), 0);
	}

	public static void setUidRW(int uid, long rw) {
		prefs.edit().putLong("rw" + String.valueOf(uid), rw).commit();
	}
	
	public static long getUidTW(int uid) {
		return prefs.getLong("tw" + String.valueOf(uid), 0);
	}

	public static void setUidTW(int uid, long tw) {
		prefs.edit().putLong("tw" + String.valueOf(uid), tw).commit();
	}
	
	
	/**
	 * Defaults to -2, unlike the 0 default of the other counters, so a never-stored value can be
	 * told apart from a stored zero.
	 */
	public static long getMobRec() {
		return prefs.getLong(MOB_REC, -2);
	}
	
	public static void setMobRec(long mobrec) {
		prefs.edit().putLong(MOB_REC, mobrec).commit();
	}
	
	public static long getMobTr() {
		return prefs.getLong(MOB_TR, 0);
	}
	
	public static void setMobTr(long mobtr) {
		prefs.edit().putLong(MOB_TR, mobtr).commit();
	}

	public static long getWifiRec() {
		return prefs.getLong(WIFI_REC, 0);
	}
	
	public static void setWifiRec(long wifirec) {
		prefs.edit().putLong(WIFI_REC, wifirec).commit();
	}
	
	public static long getWifiTr() {
		return prefs.getLong(WIFI_TR, 0);
	}
	
	public static void setWifiTr(long wifitr) {
		prefs.edit().putLong(WIFI_TR, wifitr).commit();
	}
	
	public static long getLastNetworkConnection() {
		// Defaults to -1 when no value has been stored yet.
		return prefs.getLong(LAST_NETWORK_CONNECTION, -1);
	}

	public static void setLastNetworkConnection(long lastNetworkConnection) {
		prefs.edit().putLong(LAST_NETWORK_CONNECTION, lastNetworkConnection).commit();
	}
	
	public static long getServiceUpdateInterval() {
		// 5 minutes
		return prefs.getLong(SERVICE_UPDATE_INTERVAL, 300000);
	}

	/**
	 * Takes milliseconds, the same unit as the 300000 default (5 × 60 × 1000).
	 */
	public static void setServiceUpdateInterval(long serviceUpdateInterval) {
		prefs.edit().putLong(SERVICE_UPDATE_INTERVAL, serviceUpdateInterval).commit();
	}
	
	/**
	 * Defaults to true, so the flag is on until it is explicitly set to false.
	 */
	public static boolean getAds() {
		return prefs.getBoolean(APPFLOOD_ADD, true);
	}

	public static void setAds(boolean ads) {
		prefs.edit().putBoolean(APPFLOOD_ADD, ads).commit();
	}
	
	/**
	 * Keyed as "wi" plus the widget id; for example, widget 42 uses "wi42", and an unknown widget
	 * reads type 0.
	 */
	public static int getWidgetType(int widgetId) {
		return prefs.getInt("wi" + widgetId, 0);
	}

	public static void setWidgetType(int widgetId, int type) {
		prefs.edit().putInt("wi" + widgetId, type).commit();
	}
	
	/**
	 * Defaults to false until a status is first stored.
	 */
	public static boolean getLastRoamingStatus() {
		return prefs.getBoolean(LAST_ROAMING_STATUS, false);
	}

	public static void setLastRoamingStatus(boolean lastRoamingStatus) {
		prefs.edit().putBoolean(LAST_ROAMING_STATUS, lastRoamingStatus).commit();
	}
}
