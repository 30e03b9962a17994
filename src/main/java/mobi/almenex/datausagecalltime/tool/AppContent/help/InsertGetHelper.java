/*
 * Copies new call-log and SMS rows from the system content providers into the app's own database.
 * It then reads totals back for today, the week and the month, and stores them with end-of-period
 * forecasts in ConfigProperties. insertAndGet is the entry point: each insert runs before its
 * matching read, so the totals include the rows just copied, and traffic totals come last before
 * the database is closed. The methods share static fields (dbHelper, cursor, lastDate and the two
 * millisecond spans), so each step overwrites what the previous one left, and dbHelper must be set
 * before any other method runs. Week starts come from the first space-separated field of the bill
 * limit setting, and month starts from the second.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.help;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;

import java.util.Calendar;

import mobi.almenex.datausagecalltime.tool.AppContent.db.Calls;
import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.AppContent.db.DatabaseManager;
import mobi.almenex.datausagecalltime.tool.AppContent.db.DbHelper;
import mobi.almenex.datausagecalltime.tool.AppContent.db.Msg;

public class InsertGetHelper {

    static ConnectivityManager connMgr;
    static NetworkInfo info;
    static DbHelper dbHelper;
    static Cursor cursor;
    /**
     * Time elapsed in the current period and time left to its end, in milliseconds. Every forecast
     * step reassigns both, so a value holds only until the next forecast.
     */
    static long millisSincePeriodStart, millisToPeriodEnd;
    /**
     * Date of the newest row already stored in a table, as a string. It is used to build the
     * "date>" selection, and when empty the whole provider table is read.
     */
    static String lastDate = "";

    /**
     * ConfigProperties.init runs first because the reads, the forecasts and isRoaming all go
     * through it, and a new DbHelper is built on each call. The two insert steps catch their own
     * exceptions, while those from the read steps reach the caller.
     */
    public static void insertAndGet(Context context) throws Exception {
        ConfigProperties.init(context);
        dbHelper = new DbHelper(context);

        insertCalls(context);
        getAllCalls();

        insertSMS(context);
        getAllMsg();

        getAllTraffic(context);
        DatabaseManager.getInstance(dbHelper).closeDatabase();
    }

    /*For messages*/
    private static void insertSMS(Context context) {

        try {
            // An empty lastDate reads every SMS row. Otherwise only rows strictly newer than the
            // last stored date are read, so messages copied on an earlier run are not queried
            // again.
            lastDate =  dbHelper.getLastDate("msg");
            Uri smsMessage = Uri.parse("content://sms/");
            // The order of this projection fixes the column indexes read below: 0 address, 1 date,
            // 2 type, 3 body.
            String[] projection = { "address", "date", "type", "body" };
            if(lastDate.equalsIgnoreCase("")){
                cursor = context.getContentResolver()
                        .query(smsMessage, projection, null, null, "_id ASC");
            } else{
                cursor = context.getContentResolver()
                        .query(smsMessage, projection, "date>"+lastDate, null, "_id ASC");
            }
            // Moves to the first row before the do-while so its first pass reads row 0, and the
            // getCount check skips the loop when the query returned nothing.
            cursor.moveToNext();

            if (cursor.getCount() != 0) {
                do {
                    int sms_type = cursor.getInt(cursor.getColumnIndex(projection[2]));
                    // Only inbox and sent messages are stored, so drafts, outbox, failed and
                    // queued messages are skipped.
                    if ((sms_type == Telephony.Sms.MESSAGE_TYPE_INBOX) || (sms_type == Telephony.Sms.MESSAGE_TYPE_SENT)) {
                        Msg message = new Msg();
                        message.setNumber(cursor.getString(0));
                        message.setDatetime(cursor.getLong(1));
                        if (sms_type == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                            message.setDirection("in");
                        } else if (sms_type == Telephony.Sms.MESSAGE_TYPE_SENT) {
                            message.setDirection("out");
                        }

                        // The part count assumes 161 characters per part. For example, 160
                        // characters gives 1 part, 161 gives 2, and 400 gives 3; no body gives 1.
                        int msg_length = cursor.isNull(3) ? 0 : cursor.getString(3).length();
                        message.setParts((msg_length / 161) + 1);
                        // The roaming state is taken from the connection at the time of this run,
                        // not at the time the message was sent. It decides whether getAllMsg later
                        // counts the row as "sms" or as "SMSROAMING".
                        if (isRoaming(context)) {
                            message.setType("SMSROAMING");
                        } else {
                            message.setType("sms");
                        }
                        dbHelper.addNote(message);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally closes the cursor whether the copy finished or an exception was caught
            // above.
            if (cursor != null)
                cursor.close();
        }
    }

    /*For calls*/
    @SuppressLint("MissingPermission")
    private static void insertCalls(Context context) {
        try {

            // Clears the shared cursor so that nothing left by an earlier step is used for the
            // call-log query.
            cursor = null;
            lastDate = "";
            String[] projection = {"number", "date", "type", "duration"};
            lastDate = dbHelper.getLastDate("calls");
            if (lastDate.equalsIgnoreCase("")) {
                // Call-log rows are read in ascending date order, so rows are stored oldest first.
                cursor = context.getContentResolver().query(Uri.parse("content://call_log/calls"), projection, null, null, "date ASC");
            } else {
                cursor = context.getContentResolver().query(Uri.parse("content://call_log/calls"), projection, "date>" + lastDate, null, "date ASC");
            }
            cursor.moveToNext();
            if (cursor.getCount() != 0) {

                do {
                    Calls call = new Calls();
                    // Types other than outgoing, incoming and missed, such as rejected or
                    // voicemail calls, match no case, so the row is stored with its type left
                    // unset.
                    int call_type = cursor.getInt(2);
                    switch (call_type) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            if (!isRoaming(context))
                                call.setType("out");
                            else
                                call.setType("outRoaming");
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            if (!isRoaming(context))
                                call.setType("in");
                            else
                                call.setType("inRoaming");
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            if (!isRoaming(context))
                                call.setType("missed");
                            else
                                call.setType("missedRoaming");
                            break;
                    }

                    call.setNumber(cursor.getString( 0));
                    call.setDatetime(cursor.getLong(1));
                    // The provider gives the duration in seconds, which is stored here as a
                    // decimal string.
                    call.setDuration(String.valueOf(cursor.getLong(3)));
                    dbHelper.addNote(call);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {

        }
    }

    /*For traffic*/
    private static void getAllTraffic(Context context) throws Exception {


        /*Cellular roaming*/
        cursor = dbHelper.getTraffic(" AND type like 'mobileroaming'", HelperUtils.getStartMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis());
        // The cursor is read at column 0 without being moved, so getTraffic has to return it
        // already on its single row. Here that value is the roaming mobile total since the start
        // of the billing month.
        ConfigProperties.setCellRoamingMonth(cursor.getLong(0));
        cursor.close();

        /*Cellular*/
        cursor = dbHelper.getTraffic(" AND type like 'mobile'", HelperUtils.getStartMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis());
        // LIKE without wildcards matches the whole value, so 'mobile' matches 'mobile' but not
        // 'mobileroaming'. Roaming traffic therefore stays out of these totals.
        ConfigProperties.setCellMonth(cursor.getLong(0));
        cursor.close();
        cursor = dbHelper.getTraffic(" AND type like 'mobile'", HelperUtils.getStartWeek(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[0])).getTimeInMillis());
        ConfigProperties.setCellWeek(cursor.getLong(0));
        cursor.close();
        cursor = dbHelper.getTraffic(" AND type like 'mobile'", HelperUtils.getStartDay().getTimeInMillis());//Traffic today
        ConfigProperties.setCellToday(cursor.getLong(0));
        cursor.close();
        // The third field of the cell limit setting picks the forecast period: "0" is the month,
        // "1" is the week, and any other value is the day.
        if (ConfigProperties.getCellLimit().split(" ")[2].equalsIgnoreCase("0")) {
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime < HelperUtils.getStartMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis())//Installed before the month started: count from the month start, otherwise from the install time
                millisSincePeriodStart = Calendar.getInstance().getTimeInMillis() - HelperUtils.getStartMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis();
            else
                millisSincePeriodStart = (Calendar.getInstance().getTimeInMillis() - context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime);
            // When less than a day has passed, the span is doubled, which halves the rate used for
            // extrapolation. For example, 100 MB used in 6 hours is projected as if it had taken
            // 12 hours.
            if (millisSincePeriodStart < (24 * 60 * 60 * 1000))
                millisSincePeriodStart = millisSincePeriodStart * 2;
            millisToPeriodEnd = HelperUtils.getEndMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            // The forecast is the usage so far plus the same rate over the time left. For example,
            // 300 MB after 10 days with 20 days left gives 300*20/10 + 300 = 900 MB. A zero span,
            // when now equals the period start, gives a forecast of 0.
            if (millisSincePeriodStart != 0)
                ConfigProperties.setCellForecast((millisToPeriodEnd * ConfigProperties.getCellMonth() / millisSincePeriodStart) + ConfigProperties.getCellMonth());
            else
                ConfigProperties.setCellForecast(0);
        } else if (ConfigProperties.getCellLimit().split(" ")[2].equalsIgnoreCase("1")) {
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime < HelperUtils.getStartWeek(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[0])).getTimeInMillis())//Installed before the week started: count from the week start, otherwise from the install time
                millisSincePeriodStart = Calendar.getInstance().getTimeInMillis() - HelperUtils.getStartWeek(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[0])).getTimeInMillis();
            else
                millisSincePeriodStart = (Calendar.getInstance().getTimeInMillis() - context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime);
            // The weekly forecast uses the same one-day threshold for doubling as the monthly one.
            if (millisSincePeriodStart < (24 * 60 * 60 * 1000))
                millisSincePeriodStart = millisSincePeriodStart * 2;
            millisToPeriodEnd = HelperUtils.getEndWeek(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[0])).getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            if (millisSincePeriodStart != 0)
                ConfigProperties.setCellForecast((millisToPeriodEnd * ConfigProperties.getCellWeek() / millisSincePeriodStart) + ConfigProperties.getCellWeek());
            else
                ConfigProperties.setCellForecast(0);
        } else {
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime < HelperUtils.getStartDay().getTimeInMillis())//Installed before the day started: count from the day start, otherwise from the install time
                millisSincePeriodStart = Calendar.getInstance().getTimeInMillis() - HelperUtils.getStartDay().getTimeInMillis();
            else
                millisSincePeriodStart = (Calendar.getInstance().getTimeInMillis() - context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime);
            // For the daily period the threshold is one hour, so a span under 60 minutes is
            // doubled.
            if (millisSincePeriodStart < (60 * 60 * 1000))
                millisSincePeriodStart = millisSincePeriodStart * 2;
            millisToPeriodEnd = HelperUtils.getEndDay().getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            if (millisSincePeriodStart != 0)
                ConfigProperties.setCellForecast((millisToPeriodEnd * ConfigProperties.getCellToday() / millisSincePeriodStart) + ConfigProperties.getCellToday());
            else
                ConfigProperties.setCellForecast(0);
        }

        /*Wifi tethering*/
        cursor = dbHelper.getTraffic(" AND type like 'wifitether'", HelperUtils.getStartMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis());
        // Wifi tethering is only totalled for the billing month and gets no forecast.
        ConfigProperties.setWifiTetheringMonth(cursor.getLong(0));
        cursor.close();

        /*Wifi*/
        cursor = dbHelper.getTraffic(" AND type like 'wifi'", HelperUtils.getStartMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis());
        // As with mobile traffic, 'wifi' matches only rows typed exactly "wifi", not "wifitether".
        ConfigProperties.setWifiMonth(cursor.getLong(0));
        cursor.close();
        cursor = dbHelper.getTraffic(" AND type like 'wifi'", HelperUtils.getStartWeek(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[0])).getTimeInMillis());
        ConfigProperties.setWifiWeek(cursor.getLong(0));
        cursor.close();
        cursor = dbHelper.getTraffic(" AND type like 'wifi'", HelperUtils.getStartDay().getTimeInMillis());//Traffic today
        ConfigProperties.setWifiToday(cursor.getLong(0));
        cursor.close();
        //!Wifi forecast based in data counting from install/start month
        if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime < HelperUtils.getStartMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis())//Installed before the month started: count from the month start, otherwise from the install time
            millisSincePeriodStart = Calendar.getInstance().getTimeInMillis() - HelperUtils.getStartMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis();
        else
            millisSincePeriodStart = (Calendar.getInstance().getTimeInMillis() - context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        // The wifi forecast is always monthly, with a one-day doubling threshold, whatever period
        // the cell limit selects.
        if (millisSincePeriodStart < (24 * 60 * 60 * 1000))
            millisSincePeriodStart = millisSincePeriodStart * 2;
        millisToPeriodEnd = HelperUtils.getEndMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        if (millisSincePeriodStart != 0)
            ConfigProperties.setWifiForecast((millisToPeriodEnd * ConfigProperties.getWifiMonth() / millisSincePeriodStart) + ConfigProperties.getWifiMonth());
        else
            ConfigProperties.setWifiForecast(0);
    }

    /*For calls*/
    private static void getAllCalls() throws Exception {


        //Calls today
        cursor = dbHelper.getCalls("type like 'out'", HelperUtils.getStartDay().getTimeInMillis());
        // Only rows typed "out" count, so incoming, missed and roaming calls are left out.
        // getInt(0) reads the single value on the row getCalls returns.
        ConfigProperties.setCallsToday(cursor.getInt(0));
        cursor.close();
        //Calls for week
        cursor = dbHelper.getCalls("type like 'out'", HelperUtils.getStartWeek(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[0])).getTimeInMillis());
        ConfigProperties.setCallsWeek(cursor.getInt(0));
        cursor.close();
        //Calls for month
        cursor = dbHelper.getCalls("type like 'out'", HelperUtils.getStartMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis());
        ConfigProperties.setCallsMonth(cursor.getInt(0));
        cursor.close();
        //Calls for month (roaming)
        cursor = dbHelper.getCalls("type like 'outRoaming'", HelperUtils.getStartMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis());
        // Outgoing calls made while roaming are totalled apart from the normal monthly count.
        ConfigProperties.setCallsRoamingMonth(cursor.getInt(0));
        cursor.close();
        // The third field of the call limit setting picks the period. Unlike the traffic forecast,
        // the elapsed time here counts from the period start regardless of install time, and is
        // never doubled.
        if (ConfigProperties.getCallLimit().split(" ")[2].equalsIgnoreCase("0")) {
            millisSincePeriodStart = Calendar.getInstance().getTimeInMillis() - HelperUtils.getStartMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis();
            millisToPeriodEnd = HelperUtils.getEndMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            // For example, 50 after 5 days of a 30-day month gives 50*25/5 + 50 = 300. The result
            // is cut to an int.
            if (millisSincePeriodStart != 0)
                ConfigProperties.setCallsForecast((int) ((millisToPeriodEnd * ConfigProperties.getCallsMonth() / millisSincePeriodStart) + ConfigProperties.getCallsMonth()));
            else
                ConfigProperties.setCallsForecast(0);
        } else if (ConfigProperties.getCallLimit().split(" ")[2].equalsIgnoreCase("1")) {
            millisSincePeriodStart = Calendar.getInstance().getTimeInMillis() - HelperUtils.getStartWeek(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[0])).getTimeInMillis();
            millisToPeriodEnd = HelperUtils.getEndWeek(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[0])).getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            if (millisSincePeriodStart != 0)
                ConfigProperties.setCallsForecast((int) ((millisToPeriodEnd * ConfigProperties.getCallsWeek() / millisSincePeriodStart) + ConfigProperties.getCallsWeek()));
            else
                ConfigProperties.setCallsForecast(0);

        } else {
            millisSincePeriodStart = Calendar.getInstance().getTimeInMillis() - HelperUtils.getStartDay().getTimeInMillis();
            millisToPeriodEnd = HelperUtils.getEndDay().getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            if (millisSincePeriodStart != 0)
                ConfigProperties.setCallsForecast((int) ((millisToPeriodEnd * ConfigProperties.getCallsToday() / millisSincePeriodStart) + ConfigProperties.getCallsToday()));
            else
                ConfigProperties.setCallsForecast(0);
        }

    }

    /*For Msg*/
    private static void getAllMsg() throws Exception {


        //All messages count today
        cursor = dbHelper.getMsg(" AND type like 'sms'", HelperUtils.getStartDay().getTimeInMillis());//Msg today
        // Only rows typed "sms" are counted here, so roaming messages are kept out of today's, the
        // week's and the month's totals.
        ConfigProperties.setMsgToday(cursor.getInt(0));
        cursor.close();
        //All messages count for week
        cursor = dbHelper.getMsg(" AND type like 'sms'", HelperUtils.getStartWeek(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[0])).getTimeInMillis());//Msg for week
        ConfigProperties.setMsgWeek(cursor.getInt(0));
        cursor.close();
        //All messages count for month
        cursor = dbHelper.getMsg(" AND type like 'sms'", HelperUtils.getStartMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis());//Msg for month
        ConfigProperties.setMsgMonth(cursor.getInt(0));
        cursor.close();
        //All messages count (roaming) for month
        cursor = dbHelper.getMsg(" AND type like 'SMSROAMING'", HelperUtils.getStartMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis());//Msg roaming for month
        ConfigProperties.setMsgRoamingMonth(cursor.getInt(0));
        cursor.close();
        //Msg forecast based on the period chosen for the message limit
        if (ConfigProperties.getMsgLimit().split(" ")[1].equalsIgnoreCase("0")) {
            millisSincePeriodStart = Calendar.getInstance().getTimeInMillis() - HelperUtils.getStartMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis();
            millisToPeriodEnd = HelperUtils.getEndMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1])).getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            // For example, 40 messages with 10 days elapsed and 20 left gives 40*20/10 + 40 = 120.
            if (millisSincePeriodStart != 0)
                ConfigProperties.setMsgForecast((int) ((millisToPeriodEnd * ConfigProperties.getMsgMonth() / millisSincePeriodStart) + ConfigProperties.getMsgMonth()));
            else
                ConfigProperties.setMsgForecast(0);
        } else if (ConfigProperties.getMsgLimit().split(" ")[1].equalsIgnoreCase("1")) {
            millisSincePeriodStart = Calendar.getInstance().getTimeInMillis() - HelperUtils.getStartWeek(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[0])).getTimeInMillis();
            millisToPeriodEnd = HelperUtils.getEndWeek(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[0])).getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            if (millisSincePeriodStart != 0)
                ConfigProperties.setMsgForecast((int) ((millisToPeriodEnd * ConfigProperties.getMsgWeek() / millisSincePeriodStart) + ConfigProperties.getMsgWeek()));
            else
                ConfigProperties.setMsgForecast(0);
        } else {
            millisSincePeriodStart = Calendar.getInstance().getTimeInMillis() - HelperUtils.getStartDay().getTimeInMillis();
            millisToPeriodEnd = HelperUtils.getEndDay().getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            if (millisSincePeriodStart != 0)
                ConfigProperties.setMsgForecast((int) ((millisToPeriodEnd * ConfigProperties.getMsgToday() / millisSincePeriodStart) + ConfigProperties.getMsgToday()));
            else
                ConfigProperties.setMsgForecast(0);
        }

    }

    /**
     * Saves the active network's roaming flag when there is one. With no active network,
     * getActiveNetworkInfo returns null and the last saved flag is returned instead.
     */
    @SuppressLint("WrongConstant")
    public static boolean isRoaming(Context context) {

        connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        info = connMgr.getActiveNetworkInfo();
        if (info != null)
            ConfigProperties.setLastRoamingStatus(info.isRoaming());
        return ConfigProperties.getLastRoamingStatus();

    }
}
