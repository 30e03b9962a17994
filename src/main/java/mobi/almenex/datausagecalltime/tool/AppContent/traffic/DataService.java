/*
 * Runs a repeating tick through a main-thread handler. Each tick samples the counters in a
 * background task and then refreshes on the main thread. Every sample saves the raw counters in
 * ConfigProperties, so the next sample stores only the difference. Differences go into the traffic
 * table, one row per network kind, and into apptraffic, one row per app tied to the wifi or mobile
 * row. refresh chains the large widgets, then the small widgets, the call and SMS alerts, and an
 * UpdateMainEvent.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.traffic;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import mobi.almenex.datausagecalltime.tool.AppContent.db.AppTraffic;
import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.AppContent.db.DbHelper;
import mobi.almenex.datausagecalltime.tool.AppContent.db.Traffic;
import mobi.almenex.datausagecalltime.tool.AppContent.events.UpdateMainEvent;
import mobi.almenex.datausagecalltime.tool.AppContent.help.AlertHelper;
import mobi.almenex.datausagecalltime.tool.AppContent.help.InsertGetHelper;
import mobi.almenex.datausagecalltime.tool.AppContent.rec.InsertGetAsyncTask;
import mobi.almenex.datausagecalltime.tool.AppContent.rec.SmallWidgetProvider;
import mobi.almenex.datausagecalltime.tool.AppContent.rec.WidgetProvider;

/**
 * Samples the device's traffic counters every ConfigProperties.getServiceUpdateInterval() ms and
 * stores what was used since the previous sample, then refreshes the totals, widgets and alerts.
 */
public class DataService extends Service {

    /**
     * Ticks and their removal both run on the main thread, so removeCallbacks reliably finds a
     * pending tick.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Time of this instance's previous sample in ms; it stays 0 until the first one, and then
     * duration falls back to the interval.
     */
    private long lastSample;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... unused) {
                    // Other code holding the same lock cannot run alongside this sample's counter
                    // and row writes.
                    synchronized (InsertGetAsyncTask.Lock) {
                        // The data alert runs before the import adds this sample to the totals.
                        AlertHelper.checkMobileLimits(DataService.this, sample());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    refresh();
                }
            }.execute();
            // Re-posted as soon as the sampling task starts rather than when it ends, so ticks
            // keep their spacing. The interval is read each time, so a changed setting applies
            // from the next tick.
            handler.postDelayed(this, ConfigProperties.getServiceUpdateInterval());
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ConfigProperties.init(this);
        // Dropping the pending tick before running one now keeps a single chain of ticks across
        // repeated starts.
        handler.removeCallbacks(tick);
        tick.run();
        // If the system kills the service it recreates it, which calls onStartCommand again and
        // restarts the ticks.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Bytes used since the stored counter; a counter below it means the device restarted.
     */
    static long used(long now, long stored) {
        // With stored 5000 and now 7000, 2000 bytes were used. After a restart, now 300 is below
        // stored 5000, so all 300 bytes count.
        return now < stored ? now : now - stored;
    }

    /**
     * Stores the counters and writes the use since the previous sample; returns the mobile bytes.
     */
    long sample() {
        long mobRx = TrafficStats.getMobileRxBytes();
        long mobTx = TrafficStats.getMobileTxBytes();
        // Wi-Fi is total minus mobile, so all non-mobile traffic counts as Wi-Fi.
        long wifiRx = TrafficStats.getTotalRxBytes() - mobRx;
        long wifiTx = TrafficStats.getTotalTxBytes() - mobTx;
        long tetherRx = TrafficStats.getUidRxBytes(TrafficStats.UID_TETHERING);
        long tetherTx = TrafficStats.getUidTxBytes(TrafficStats.UID_TETHERING);
        long now = System.currentTimeMillis();
        // A stored mobile counter of -2 marks that no counters have been saved yet. Such a sample
        // only records counters, writes no rows and returns 0.
        boolean first = ConfigProperties.getMobRec() == -2;
        long duration = lastSample == 0 ? ConfigProperties.getServiceUpdateInterval() : now - lastSample;
        lastSample = now;
        long mobileRx = used(mobRx, ConfigProperties.getMobRec());
        long mobileTx = used(mobTx, ConfigProperties.getMobTr());
        long usedWifiRx = used(wifiRx, ConfigProperties.getWifiRec());
        long usedWifiTx = used(wifiTx, ConfigProperties.getWifiTr());
        long usedTetherRx = used(tetherRx, ConfigProperties.getUidR(TrafficStats.UID_TETHERING));
        long usedTetherTx = used(tetherTx, ConfigProperties.getUidT(TrafficStats.UID_TETHERING));
        ConfigProperties.setMobRec(mobRx);
        ConfigProperties.setMobTr(mobTx);
        ConfigProperties.setWifiRec(wifiRx);
        ConfigProperties.setWifiTr(wifiTx);
        ConfigProperties.setUidR(TrafficStats.UID_TETHERING, tetherRx);
        ConfigProperties.setUidT(TrafficStats.UID_TETHERING, tetherTx);
        DbHelper dbHelper = new DbHelper(this);
        long mobileId = 0, wifiId = 0;
        if (!first) {
            // Mobile use is written as roaming or home depending on the roaming state at sampling
            // time.
            String mobileType = InsertGetHelper.isRoaming(this) ? "mobileroaming" : "mobile";
            mobileId = addTraffic(dbHelper, mobileType, now, duration, mobileRx, mobileTx);
            wifiId = addTraffic(dbHelper, "wifi", now, duration, usedWifiRx, usedWifiTx);
            addTraffic(dbHelper, "wifitether", now, duration, usedTetherRx, usedTetherTx);
        }
        // App rows belong to the Wi-Fi row when the last connection is 1, otherwise to the mobile
        // row. When that row was not written, tid is 0 and no app rows are added.
        long tid = ConfigProperties.getLastNetworkConnection() == 1 ? wifiId : mobileId;
        // Every installed app's counters are saved each sample, even when no row is written, so
        // the next sample does not count old bytes again.
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            long rx = TrafficStats.getUidRxBytes(app.uid);
            long tx = TrafficStats.getUidTxBytes(app.uid);
            long appRx = used(rx, ConfigProperties.getUidR(app.uid));
            long appTx = used(tx, ConfigProperties.getUidT(app.uid));
            ConfigProperties.setUidR(app.uid, rx);
            ConfigProperties.setUidT(app.uid, tx);
            if (!first && tid != 0 && appRx + appTx > 0) {
                AppTraffic appTraffic = new AppTraffic();
                appTraffic.setApp(app.packageName);
                // Integer division drops the remainder: 1500 bytes become 1 KB, and under 1024
                // bytes become 0.
                appTraffic.setRx(appRx / 1024);
                appTraffic.setTx(appTx / 1024);
                appTraffic.setTid(tid);
                dbHelper.addNote(appTraffic);
            }
        }
        // Whole bytes rather than KB, as the data alert expects.
        return first ? 0 : mobileRx + mobileTx;
    }

    /**
     * Writes one traffic row, in KB, when the kind had traffic; returns its id, or 0.
     */
    private long addTraffic(DbHelper dbHelper, String type, long now, long duration, long rx, long tx) {
        // With rx 2048 and tx 0, the row holds 2 KB received and 0 sent; a kind with no traffic at
        // all writes nothing.
        if (rx + tx <= 0)
            return 0;
        Traffic traffic = new Traffic();
        traffic.setType(type);
        traffic.setDatetime(now);
        traffic.setDuration(duration);
        traffic.setRx(rx / 1024);
        traffic.setTx(tx / 1024);
        return dbHelper.addNote(traffic);
    }

    /**
     * Imports calls and SMS and refreshes the totals, then redraws the widgets, checks the call and
     * SMS limits and has the main screen redraw.
     */
    private void refresh() {
        final AppWidgetManager manager = AppWidgetManager.getInstance(this);
        int[] large = manager.getAppWidgetIds(new ComponentName(this, WidgetProvider.class));
        // The large widgets are redrawn by this task, which also refreshes the totals, so the
        // small widgets and alerts that follow read the new figures.
        new InsertGetAsyncTask(this, manager, large, -1) {
            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // Calling onUpdate directly reuses the provider's loop over the widgets without
                // sending a broadcast.
                new SmallWidgetProvider().onUpdate(DataService.this, manager,
                        manager.getAppWidgetIds(new ComponentName(DataService.this, SmallWidgetProvider.class)));
                AlertHelper.checkCallLimits(DataService.this);
                AlertHelper.checkMsgLimits(DataService.this);
                EventBus.getDefault().post(new UpdateMainEvent("sample"));
            }
        }.execute();
    }
}
