/*
 * Runs InsertGetHelper.insertAndGet off the main thread while holding Lock, then redraws the app's
 * home-screen widgets from the values ConfigProperties returns. Each id in appWidgetIds gets the
 * full widget: data, call and SMS texts plus progress bars, with the period (month, week or today)
 * picked by a token of the stored limit string. Each bar reads static totals and limits from
 * HelperUtils directly after the obraboti call for the same kind and period, so that pairing must
 * stay in order. When sid is not -1, one small widget is then drawn for the kind that
 * getWidgetType(sid) returns.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.rec;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import mobi.almenex.datausagecalltime.tool.AppContent.act.MainActivity;
import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.AppContent.help.HelperUtils;
import mobi.almenex.datausagecalltime.tool.AppContent.help.InsertGetHelper;
import mobi.almenex.datausagecalltime.tool.R;

public class InsertGetAsyncTask extends AsyncTask<Void, Void, Void> {
    AppWidgetManager appWidgetManager;
    int[] appWidgetIds;
    Context context;
    /**
     * Id of the single small widget to redraw, or -1 for none.
     */
    int sid;
    /**
     * Public so other code can synchronize on the same object; being a string literal it is
     * interned, so any lock on the literal "dblock" shares this monitor.
     */
    public static final String Lock= "dblock";
    /**
     * appWidgetManager may be null, in which case the task only runs the insert and draws nothing.
     */
    public InsertGetAsyncTask(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int sid){
        this.context = context;
        this.appWidgetManager=appWidgetManager;
        this.appWidgetIds=appWidgetIds;
        this.sid=sid;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        // Any exception from the insert is dropped and the method still returns normally, so
        // onPostExecute runs and draws whatever ConfigProperties holds.
        try{
            synchronized (Lock) {
                InsertGetHelper.insertAndGet(context);
            }
        }catch (Exception ignored){}
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        if(appWidgetManager != null){
            // Runs on the main thread and loads stored settings before any getter below is read.
            ConfigProperties.init(context);
            for (int appWidgetId : appWidgetIds) {
                // Request code 0 and flags 0 with the same intent, so a tap on any widget opens
                // MainActivity through an equal PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, 0, new Intent(context,
                                MainActivity.class), 0);
                RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
                updateViews.setOnClickPendingIntent(R.id.llwidget, pendingIntent);
                // The cell limit is split on spaces, and its third token chooses the period: "0"
                // is month, "1" is week, anything else is today. A string with fewer than three
                // tokens throws ArrayIndexOutOfBoundsException here.
                if(ConfigProperties.getCellLimit().split(" ")[2].equalsIgnoreCase("0")){
                    // Must run before the bar below, which reads HelperUtils.totalTr and limTr;
                    // for example, totalTr 750 and limTr 1000 give (int) (75000.0 / 1000) = 75
                    // percent, and a zero limit shows an empty bar.
                    HelperUtils.obrabotiTrLimit(ConfigProperties.getCellLimit().split(" "), ConfigProperties.getCellMonth(), 0);
                    updateViews.setTextViewText(R.id.dataUse, HelperUtils.obrabotiTt(ConfigProperties.getCellMonth()));
                } else if(ConfigProperties.getCellLimit().split(" ")[2].equalsIgnoreCase("1")){
                    HelperUtils.obrabotiTrLimit(ConfigProperties.getCellLimit().split(" "), ConfigProperties.getCellWeek(), 0);
                    updateViews.setTextViewText(R.id.dataUse, HelperUtils.obrabotiTt(ConfigProperties.getCellWeek()));
                } else {
                    HelperUtils.obrabotiTrLimit(ConfigProperties.getCellLimit().split(" "), ConfigProperties.getCellToday(), 0);
                    updateViews.setTextViewText(R.id.dataUse, HelperUtils.obrabotiTt(ConfigProperties.getCellToday()));
                } if(HelperUtils.limTr != 0)
                    updateViews.setProgressBar(R.id.pbData, 100, (int) ((HelperUtils.totalTr *100.0) / HelperUtils.limTr), false);
                else updateViews.setProgressBar(R.id.pbData, 100, 0,false);

                // Calls follow the same third-token rule, and their text comes from
                // obrabotiDuration instead of obrabotiTt.
                if(ConfigProperties.getCallLimit().split(" ")[2].equalsIgnoreCase("0")){
                    HelperUtils.obrabotiCallsLimit(ConfigProperties.getCallLimit().split(" "), ConfigProperties.getCallsMonth());
                    updateViews.setTextViewText(R.id.callUse, HelperUtils.obrabotiDuration(ConfigProperties.getCallsMonth()));
                } else if(ConfigProperties.getCallLimit().split(" ")[2].equalsIgnoreCase("1")){
                    HelperUtils.obrabotiCallsLimit(ConfigProperties.getCallLimit().split(" "), ConfigProperties.getCallsWeek());
                    updateViews.setTextViewText(R.id.callUse, HelperUtils.obrabotiDuration(ConfigProperties.getCallsWeek()));
                } else {
                    HelperUtils.obrabotiCallsLimit(ConfigProperties.getCallLimit().split(" "), ConfigProperties.getCallsToday());
                    updateViews.setTextViewText(R.id.callUse, HelperUtils.obrabotiDuration(ConfigProperties.getCallsToday()));
                }
                // Same percentage as the data bar, computed from totalCa and limCa; a zero limit
                // leaves the bar empty.
                if(HelperUtils.limCa != 0)
                    updateViews.setProgressBar(R.id.pbCall, 100, (int) ((HelperUtils.totalCa *100.0) / HelperUtils.limCa), false);
                else updateViews.setProgressBar(R.id.pbCall, 100, 0, false);

                // The message limit picks its period from the second token, index 1, so it needs
                // only two tokens; the shown text is the raw count followed by " sms".
                if(ConfigProperties.getMsgLimit().split(" ")[1].equalsIgnoreCase("0")){
                    HelperUtils.obrabotiMsg(ConfigProperties.getMsgLimit().split(" "), ConfigProperties.getMsgMonth());
                    updateViews.setTextViewText(R.id.smsUse, ConfigProperties.getMsgMonth() + " sms");
                } else if(ConfigProperties.getMsgLimit().split(" ")[1].equalsIgnoreCase("1")){
                    HelperUtils.obrabotiMsg(ConfigProperties.getMsgLimit().split(" "), ConfigProperties.getMsgWeek());
                    updateViews.setTextViewText(R.id.smsUse, ConfigProperties.getMsgWeek() + " sms");
                } else {
                    HelperUtils.obrabotiMsg(ConfigProperties.getMsgLimit().split(" "), ConfigProperties.getMsgToday());
                    updateViews.setTextViewText(R.id.smsUse, ConfigProperties.getMsgToday() + " sms");
                }
                // For example, totalSMS 5 over limSMS 20 gives (int) (500.0 / 20) = 25.
                if(HelperUtils.limSMS != 0)
                    updateViews.setProgressBar(R.id.pbSMS, 100, (int) ((HelperUtils.totalSMS *100.0) / HelperUtils.limSMS), false);
                else updateViews.setProgressBar(R.id.pbSMS, 100, 0, false);

                // Each id receives an equal RemoteViews built from the same stored values.
                appWidgetManager.updateAppWidget(appWidgetId, updateViews);
            }

            // The small widget is drawn once, after the loop, and only while appWidgetManager is
            // non-null; every kind shares its single bar, spbData.
            if(sid!=-1){
                RemoteViews smallWidget = new RemoteViews(context.getPackageName(), R.layout.small_widget);
                // By the titles set, type 1 is data, 2 Wi-Fi, 3 calls and 4 SMS; any other type
                // leaves the title and text unset, yet the widget is still pushed below.
                if(ConfigProperties.getWidgetType(sid)==1){
                    smallWidget.setTextViewText(R.id.sTitle, context.getString(R.string.data));
                    if(ConfigProperties.getCellLimit().split(" ")[2].equalsIgnoreCase("0")){
                        HelperUtils.obrabotiTrLimit(ConfigProperties.getCellLimit().split(" "), ConfigProperties.getCellMonth(), 0);
                        smallWidget.setTextViewText(R.id.sUse, HelperUtils.obrabotiTt(ConfigProperties.getCellMonth()));
                    } else if(ConfigProperties.getCellLimit().split(" ")[2].equalsIgnoreCase("1")){
                        HelperUtils.obrabotiTrLimit(ConfigProperties.getCellLimit().split(" "), ConfigProperties.getCellWeek(), 0);
                        smallWidget.setTextViewText(R.id.sUse, HelperUtils.obrabotiTt(ConfigProperties.getCellWeek()));
                    } else {
                        HelperUtils.obrabotiTrLimit(ConfigProperties.getCellLimit().split(" "), ConfigProperties.getCellToday(), 0);
                        smallWidget.setTextViewText(R.id.sUse, HelperUtils.obrabotiTt(ConfigProperties.getCellToday()));
                    }
                    if(HelperUtils.limTr != 0)
                        smallWidget.setProgressBar(R.id.spbData, 100, (int) ((HelperUtils.totalTr *100.0) / HelperUtils.limTr), false);
                    else smallWidget.setProgressBar(R.id.spbData, 100, 0, false);
                }else if(ConfigProperties.getWidgetType(sid)==2){
                    smallWidget.setTextViewText(R.id.sTitle, context.getString(R.string.wifi));
                    // Wi-Fi always shows the month total and has no limit, so the bar is hidden
                    // rather than set.
                    smallWidget.setTextViewText(R.id.sUse, HelperUtils.obrabotiTt(ConfigProperties.getWifiMonth())); 
                    smallWidget.setViewVisibility(R.id.spbData, View.GONE);
                }else if(ConfigProperties.getWidgetType(sid)==3){
                    smallWidget.setTextViewText(R.id.sTitle, context.getString(R.string.call));
                    // Same third-token rule as in the full widget, written into sUse and spbData.
                    if(ConfigProperties.getCallLimit().split(" ")[2].equalsIgnoreCase("0")){
                        HelperUtils.obrabotiCallsLimit(ConfigProperties.getCallLimit().split(" "), ConfigProperties.getCallsMonth());
                        smallWidget.setTextViewText(R.id.sUse, HelperUtils.obrabotiDuration(ConfigProperties.getCallsMonth()));
                    } else if(ConfigProperties.getCallLimit().split(" ")[2].equalsIgnoreCase("1")){
                        HelperUtils.obrabotiCallsLimit(ConfigProperties.getCallLimit().split(" "), ConfigProperties.getCallsWeek());
                        smallWidget.setTextViewText(R.id.sUse, HelperUtils.obrabotiDuration(ConfigProperties.getCallsWeek())); 
                    } else {
                        HelperUtils.obrabotiCallsLimit(ConfigProperties.getCallLimit().split(" "), ConfigProperties.getCallsToday());
                        smallWidget.setTextViewText(R.id.sUse, HelperUtils.obrabotiDuration(ConfigProperties.getCallsToday())); 
                    } if(HelperUtils.limCa != 0)
                        smallWidget.setProgressBar(R.id.spbData, 100, (int) ((HelperUtils.totalCa *100.0) / HelperUtils.limCa), false);
                    else smallWidget.setProgressBar(R.id.spbData, 100, 0, false);
                }else if(ConfigProperties.getWidgetType(sid)==4){
                    smallWidget.setTextViewText(R.id.sTitle, context.getString(R.string.sms));
                    // SMS uses the second token here too.
                    if(ConfigProperties.getMsgLimit().split(" ")[1].equalsIgnoreCase("0")){
                        HelperUtils.obrabotiMsg(ConfigProperties.getMsgLimit().split(" "), ConfigProperties.getMsgMonth());
                        smallWidget.setTextViewText(R.id.sUse, ConfigProperties.getMsgMonth() + " sms"); 
                    } else if(ConfigProperties.getMsgLimit().split(" ")[1].equalsIgnoreCase("1")){
                        HelperUtils.obrabotiMsg(ConfigProperties.getMsgLimit().split(" "), ConfigProperties.getMsgWeek());
                        smallWidget.setTextViewText(R.id.sUse, ConfigProperties.getMsgWeek() + " sms"); 
                    } else {
                        HelperUtils.obrabotiMsg(ConfigProperties.getMsgLimit().split(" "), ConfigProperties.getMsgToday());
                        smallWidget.setTextViewText(R.id.sUse, ConfigProperties.getMsgToday() + " sms"); 
                    } if(HelperUtils.limSMS != 0)
                        smallWidget.setProgressBar(R.id.spbData, 100, (int) ((HelperUtils.totalSMS *100.0) / HelperUtils.limSMS), false);
                    else smallWidget.setProgressBar(R.id.spbData, 100, 0, false);
                }
                // Keyed by sid, not by any id in appWidgetIds.
                appWidgetManager.updateAppWidget(sid, smallWidget);
            }
        }
    }
}
