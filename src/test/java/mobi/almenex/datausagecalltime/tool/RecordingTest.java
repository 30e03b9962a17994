/*
 * Tests of traffic recording, the import of the call log and SMS, and the limit notifications.
 * Each test starts from a reset state with empty per-uid counters and with fake call log and SMS
 * providers registered. network() sets the active connection and counters() sets the device's byte
 * counters from kilobyte arguments. The data service stores the counters on its first sample, and
 * advancing the main looper by the 300000 ms interval runs the next sample, which stores the
 * differences as traffic rows; sum() reads a stored total back through DbHelper.
 */
package mobi.almenex.datausagecalltime.tool;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.Calendar;

import mobi.almenex.datausagecalltime.tool.AppContent.act.MainActivity;
import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.AppContent.db.DbHelper;
import mobi.almenex.datausagecalltime.tool.AppContent.rec.InsertGetAsyncTask;
import mobi.almenex.datausagecalltime.tool.AppContent.rec.NetworkReceiver;
import mobi.almenex.datausagecalltime.tool.AppContent.traffic.DataService;

import static mobi.almenex.datausagecalltime.tool.TestSupport.DAY;
import static mobi.almenex.datausagecalltime.tool.TestSupport.UidTrafficStats.UIDS;
import static mobi.almenex.datausagecalltime.tool.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 7 and 8: traffic recording, the call log and SMS import, and limit alerts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.UidTrafficStats.class)
public class RecordingTest {

    /**
     * The application returned by the reset, used for system services and the database.
     */
    Application app;
    TestSupport.Store callLog;
    TestSupport.Store smsStore;
    /**
     * Taken when JUnit creates the test instance, which it does for each test method, so every
     * test has its own "now".
     */
    long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        app = TestSupport.fresh(3);
        // UIDS is static and outlives a test, so per-uid counters from an earlier test would
        // otherwise be read.
        UIDS.clear();
        // "call_log" and "sms" are the authorities of Android's call log and SMS providers, so the
        // app's queries of those stores reach these in-memory tables.
        callLog = TestSupport.store(TestSupport.CallLog.class, "call_log");
        smsStore = TestSupport.store(TestSupport.Sms.class, "sms");
    }

    void network(int type, boolean roaming) {
        // A connected NetworkInfo of the given type; once set as active, ConnectivityManager
        // reports it to the receiver and the service.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        info.setRoaming(roaming);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** Sets the device's counters, in KB: mobile, Wi-Fi (total less mobile), tethering, this app. */
    void counters(int mobile, int wifi, int tether, int thisApp) {
        // Arguments are kilobytes turned into bytes, with every transmit counter zero. The total
        // counter is mobile plus Wi-Fi, so Wi-Fi is read as total less mobile; tethering and this
        // app's use go in the per-uid map.
        ShadowTrafficStats.setMobileRxBytes(mobile * 1024);
        ShadowTrafficStats.setMobileTxBytes(0);
        ShadowTrafficStats.setTotalRxBytes((mobile + wifi) * 1024);
        ShadowTrafficStats.setTotalTxBytes(0);
        UIDS.put(TrafficStats.UID_TETHERING, new long[]{tether * 1024L, 0});
        UIDS.put(app.getApplicationInfo().uid, new long[]{thisApp * 1024L, 0});
    }

    long sum(String sql) {
        // The SQL is added to the query as an extra condition, as the " AND type like ..." strings
        // passed in show; column 0 of the returned cursor holds the total.
        return new DbHelper(app).getTraffic(sql, 0).getLong(0);
    }

    @Test
    public void connectivityChangeStartsTheServiceWhoseSamplesStoreTheTraffic() {
        network(ConnectivityManager.TYPE_WIFI, false);
        new NetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 1 is the value of ConnectivityManager.TYPE_WIFI, the type of the network set above.
        assertEquals(1, ConfigProperties.getLastNetworkConnection());
        assertEquals(300000, ConfigProperties.getServiceUpdateInterval());
        // The shadow records services the receiver started; the same intent is reused to build the
        // service below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DataService.class.getName(), started.getComponent().getClassName());

        counters(100, 1000, 10, 50);
        Robolectric.buildService(DataService.class, started).create().startCommand(0, 1);
        idle();
        // The first sample only stores the counters.
        assertEquals(100 * 1024, ConfigProperties.getMobRec());
        assertEquals(0, sum(""));

        // Differences from the first sample: mobile 104 - 100 = 4 KB, Wi-Fi (1114 - 104) - (1100 -
        // 100) = 10 KB, tethering 13 - 10 = 3 KB and this app 58 - 50 = 8 KB.
        counters(104, 1010, 13, 58);
        // Advances the looper clock by one update interval so the service's next scheduled sample
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300000));
        assertEquals(4, sum(" AND type like 'mobile'"));
        assertEquals(10, sum(" AND type like 'wifi'"));
        assertEquals(3, sum(" AND type like 'wifitether'"));
        // The totals are refreshed after the sample.
        assertEquals(4, ConfigProperties.getCellToday());
        assertEquals(10, ConfigProperties.getWifiToday());
        assertEquals(3, ConfigProperties.getWifiTetheringMonth());
        // The app's use hangs under the Wi-Fi row, the network in use.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -1);
        // App rows from yesterday to now under Wi-Fi traffic; column 0 holds the package name and
        // column 3 holds this app's 8 KB.
        Cursor apps = new DbHelper(app).getAppTrafficMonth(" AND type like 'wifi'", from, Calendar.getInstance());
        assertTrue(apps.moveToFirst());
        assertEquals(app.getPackageName(), apps.getString(0));
        assertEquals(8, apps.getLong(3));
    }

    @Test
    public void countersBelowTheStoredOnesMeanARestartAndCountFromZero() {
        // A roaming mobile connection, so the stored type becomes "mobileroaming".
        network(ConnectivityManager.TYPE_MOBILE, true);
        counters(100, 0, 0, 0);
        Robolectric.buildService(DataService.class).create().startCommand(0, 1);
        idle();
        // 7 KB is below the stored 100 KB; instead of a negative 7 - 100 = -93, the whole 7 KB
        // counts as new use.
        counters(7, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300000));
        // While roaming the mobile use is stored as roaming.
        assertEquals(7, sum(" AND type like 'mobileroaming'"));
        assertEquals(0, sum(" AND type like 'mobile'"));
    }

    @Test
    public void importStoresCallsAndMessagesOnceWithTheirTotalsAndForecasts() throws Exception {
        // Call log types follow Android's: 1 incoming, 2 outgoing. Only the 90 s outgoing call of
        // today counts; the 30 s incoming one does not, and the 600 s call 40 days ago lies
        // outside both today and the month.
        TestSupport.call(callLog, "1", now - 1000, 2, 90);
        TestSupport.call(callLog, "2", now - 2000, 1, 30);
        TestSupport.call(callLog, "3", now - 40 * DAY, 2, 600);
        // 200 characters are two parts; received messages and drafts are not counted.
        TestSupport.sms(smsStore, "3", now - 3000, 3, "draft");
        TestSupport.sms(smsStore, "2", now - 2000, 1, "hi");
        TestSupport.sms(smsStore, "1", now - 1000, 2, new String(new char[200]).replace('\0', 'x'));
        ConfigProperties.setCallLimit("10 0 0");

        // The reset made AsyncTasks run on the calling thread, so get() returns after the import;
        // idle then runs the result step posted to the main looper.
        new InsertGetAsyncTask(app, null, null, -1).execute().get();
        idle();
        assertEquals(90, ConfigProperties.getCallsToday());
        assertEquals(90, ConfigProperties.getCallsMonth());
        assertTrue(ConfigProperties.getCallsForecast() >= 90);
        assertEquals(2, ConfigProperties.getMsgToday());
        assertEquals(2, ConfigProperties.getMsgMonth());
        assertTrue(ConfigProperties.getMsgForecast() >= 2);

        // A second run imports nothing again; a new call is added.
        TestSupport.call(callLog, "4", now, 2, 10);
        new InsertGetAsyncTask(app, null, null, -1).execute().get();
        assertEquals(100, ConfigProperties.getCallsToday());
        assertEquals(2, ConfigProperties.getMsgToday());
    }

    @Test
    public void callsAndMessagesMadeWhileRoamingCountAsRoaming() throws Exception {
        // A roaming connection at import time puts the call and the one-part message under the
        // roaming totals and leaves the normal ones at zero.
        network(ConnectivityManager.TYPE_MOBILE, true);
        TestSupport.call(callLog, "1", now - 1000, 2, 90);
        TestSupport.sms(smsStore, "1", now - 1000, 2, "hi");
        new InsertGetAsyncTask(app, null, null, -1).execute().get();
        assertEquals(90, ConfigProperties.getCallsRoamingMonth());
        assertEquals(0, ConfigProperties.getCallsToday());
        assertEquals(1, ConfigProperties.getMsgRoamingMonth());
        assertEquals(0, ConfigProperties.getMsgToday());
    }

    /**
     * The tests read the data alert under id 0, calls under 1 and messages under 2.
     */
    Notification notification(int id) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void theDataAlertCountsTheSampleOnceInKilobytes() {
        network(ConnectivityManager.TYPE_MOBILE, false);
        // 500 MB a month, with a warning past 90%.
        ConfigProperties.setCellLimit("500 0 0");
        ConfigProperties.setAlertLimit("90");
        // 460000 KB of mobile traffic already stored today; the service then adds a 51200 KB
        // sample, so the month is 460000 + 51200 = 511200 KB, not twice the sample.
        TestSupport.addTraffic("mobile", now, 460000, 0);
        counters(0, 0, 0, 0);
        Robolectric.buildService(DataService.class).create().startCommand(0, 1);
        idle();
        counters(51200, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300000));
        assertEquals(511200, ConfigProperties.getCellMonth());
        // The limit is 500 * 1024 = 512000 KB, with the warning from 460800 KB; 512000 - 511200 =
        // 800 KB left, about 0.78 MB, shown as "0.8 MB".
        assertEquals("Mobile data left: 0.8 MB", shadowOf(notification(0)).getContentText());
    }

    @Test
    public void aSampleOverTheCallLimitPostsANotificationThatOpensTheApp() {
        // One minute a day; 90 s were used today.
        ConfigProperties.setCallLimit("1 0 2");
        TestSupport.call(callLog, "1", now - 1000, 2, 90);
        // Starting the service alone, with no looper advance, is enough for the call to be
        // imported and the call limit checked.
        Robolectric.buildService(DataService.class).create().startCommand(0, 1);
        idle();
        Notification n = notification(1);
        assertEquals("Call limit", shadowOf(n).getContentTitle());
        // 90 s used against a 60 s limit: 30 s over, shown as 0.5 min.
        assertEquals("Limit exceeded by 0.5 min", shadowOf(n).getContentText());
        // The notification's PendingIntent keeps the intent it fires, which opens MainActivity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
