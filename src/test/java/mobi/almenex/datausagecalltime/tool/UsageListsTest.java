/*
 * Tests of the list screens: the mobile and Wi-Fi pages in each spinner mode, and the calls and
 * SMS lists opened from the menu. setUp resets the state and installs a second package. page()
 * clicks a tab and finds that page's fragment, mode() picks a spinner position and reads the rows
 * its adapter draws, and showList() opens a list from the menu. Rows are written beforehand
 * through DbHelper, either by addTraffic or by the appRow, call and msg helpers. Two tests hold
 * the database manager's lock to make a range bar task overlap with the next.
 */
package mobi.almenex.datausagecalltime.tool;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mobi.almenex.datausagecalltime.tool.AppContent.act.MainActivity;
import mobi.almenex.datausagecalltime.tool.AppContent.db.AppTraffic;
import mobi.almenex.datausagecalltime.tool.AppContent.db.Calls;
import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.AppContent.db.DatabaseManager;
import mobi.almenex.datausagecalltime.tool.AppContent.db.DbHelper;
import mobi.almenex.datausagecalltime.tool.AppContent.db.Msg;
import mobi.almenex.datausagecalltime.tool.AppContent.help.MyRangeBar;

import static mobi.almenex.datausagecalltime.tool.TestSupport.DAY;
import static mobi.almenex.datausagecalltime.tool.TestSupport.addTraffic;
import static mobi.almenex.datausagecalltime.tool.TestSupport.idle;
import static mobi.almenex.datausagecalltime.tool.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4 and 5: the data usage lists, the calls list and the SMS list in each mode. */
@RunWith(RobolectricTestRunner.class)
public class UsageListsTest {

    Application app;
    long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        app = TestSupport.fresh(3);
        // An installed package with nothing else set; its rows show the package name, as the first
        // test asserts.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
    }

    void appRow(long tid, String app, long rx, long tx) {
        AppTraffic row = new AppTraffic();
        row.setApp(app);
        row.setRx(rx);
        row.setTx(tx);
        row.setTid(tid);
        new DbHelper(this.app).addNote(row);
    }

    static View page(MainActivity activity, int position) {
        // Position 1 clicks the mobile tab; any other position clicks tab3.
        activity.findViewById(position == 1 ? R.id.tab2 : R.id.tab3).performClick();
        idle();
        // The tag the pager's adapter gives the fragment at that position.
        return activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    static List<List<String>> mode(MainActivity activity, View list, int position) {
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(position);
        idle();
        return rows((ListView) list.findViewById(R.id.dList));
    }

    @Test
    public void mobileAndWifiListsShowEachModeWithShares() {
        // One mobile row of 3072 KB received and 1024 KB sent. This app's 2048 + 1024 = 3072 KB is
        // 75% of 4096 and the other package's 1024 KB is 25%; this app's row shows its label.
        long mobile = addTraffic("mobile", now, 3072, 1024);
        appRow(mobile, app.getPackageName(), 2048, 1024);
        appRow(mobile, "com.example.other", 1024, 0);
        addTraffic("mobileroaming", now, 10, 0);
        addTraffic("wifi", now, 100, 0);
        addTraffic("wifitether", now, 20, 0);
        MainActivity activity = MainScreenTest.start();

        View list = page(activity, 1);
        assertEquals(Arrays.asList(
                Arrays.asList("Data Usage and Call Time", "2.0 MB", "1.0 MB", "3.0 MB\n75.0%"),
                Arrays.asList("com.example.other", "1.0 MB", "0 KB", "1.0 MB\n25.0%")), mode(activity, list, 0));

        List<List<String>> daily = mode(activity, list, 1);
        Calendar today = Calendar.getInstance();
        assertTrue(daily.get(0).get(0).startsWith(today.get(Calendar.DAY_OF_MONTH) + " "));
        // The daily row shows the traffic row itself: 3072 KB, 1024 KB and a 4096 KB total, 100%
        // of today.
        assertEquals(Arrays.asList("3.0 MB", "1.0 MB", "4.0 MB\n100.0%"), daily.get(0).subList(1, 4));

        assertEquals(Arrays.asList("3.0 MB", "1.0 MB", "4.0 MB\n100.0%"), mode(activity, list, 2).get(0).subList(1, 4));
        LinearLayout chart = list.findViewById(R.id.chart);
        assertTrue(chart.getChildAt(0) instanceof GraphicalView);
        assertEquals(View.VISIBLE, chart.getVisibility());

        // Mode 3 shows only the 10 KB of the mobileroaming row.
        assertEquals(Arrays.asList("10 KB", "0 KB", "10 KB\n100.0%"), mode(activity, list, 3).get(0).subList(1, 4));

        View wifi = page(activity, 2);
        assertEquals(Arrays.asList("100 KB", "0 KB", "100 KB\n100.0%"), mode(activity, wifi, 2).get(0).subList(1, 4));
        // Mode 4 on the Wi-Fi page shows only the 20 KB of the wifitether row.
        assertEquals(Arrays.asList("20 KB", "0 KB", "20 KB\n100.0%"), mode(activity, wifi, 4).get(0).subList(1, 4));
        // Each page keeps its own mode: back on the mobile page the spinner shows roaming again.
        page(activity, 1);
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    @Test
    public void dailyListsEachDayOfThisAndThePreviousMonthUnderItsDateAndDrawsItsChart() throws Exception {
        // An install 80 days back lies before the previous month's 1st.
        TestSupport.fresh(80);
        Calendar previous = Calendar.getInstance();
        previous.add(Calendar.MONTH, -1);
        // Day 28 exists in every month.
        previous.set(Calendar.DAY_OF_MONTH, 28);
        previous.set(Calendar.HOUR_OF_DAY, 12);
        // Rows come in time order, as the service writes them.
        addTraffic("mobile", previous.getTimeInMillis(), 9011, 2048);
        addTraffic("mobile", now, 3072, 1024);
        MainActivity activity = MainScreenTest.start();
        View list = page(activity, 1);
        List<List<String>> daily = mode(activity, list, 1);

        // Every day from today back to the previous month's 1st, each under its own date.
        Calendar date = Calendar.getInstance();
        // One row a day, newest first: today's day of the month plus every day of the previous
        // month.
        assertEquals(date.get(Calendar.DAY_OF_MONTH) + previous.getActualMaximum(Calendar.DAY_OF_MONTH), daily.size());
        SimpleDateFormat day = new SimpleDateFormat("d MMM yyyy", Locale.US);
        for (List<String> row : daily) {
            assertEquals(day.format(date.getTime()), row.get(0));
            date.add(Calendar.DAY_OF_MONTH, -1);
        }
        assertEquals(Arrays.asList("3.0 MB", "1.0 MB", "4.0 MB\n100.0%"), daily.get(0).subList(1, 4));
        // Only this month's rows get a share.
        assertEquals(Arrays.asList("8.8 MB", "2.0 MB", "10.8 MB"), daily.get(daily.size() - 28).subList(1, 4));
        assertTrue(((LinearLayout) list.findViewById(R.id.chart)).getChildAt(0) instanceof GraphicalView);
    }

    @Test
    public void anAppNoLongerInstalledKeepsItsPackageNameBesideItsOwnNumbers() {
        // 6000 KB is about 5.86 MB, shown as 5.9 MB; 1000 KB stays in KB because it is under 1024.
        // Its 7000 KB total is 7000 / 9048 = 77.4%, and this app's 2048 KB is 22.6%.
        long mobile = addTraffic("mobile", now, 8048, 1000);
        appRow(mobile, "org.example.gone", 6000, 1000);
        appRow(mobile, app.getPackageName(), 2048, 0);
        MainActivity activity = MainScreenTest.start();
        assertEquals(Arrays.asList(
                Arrays.asList("org.example.gone", "5.9 MB", "1000 KB", "6.8 MB\n77.4%"),
                Arrays.asList("Data Usage and Call Time", "2.0 MB", "0 KB", "2.0 MB\n22.6%")),
                rows((ListView) page(activity, 1).findViewById(R.id.dList)));
    }

    @Test
    public void choosingDataKeepsEachListPagesMode() {
        MainActivity activity = MainScreenTest.start();
        View wifi = page(activity, 2);
        // The Wi-Fi page is put in mode 2, then the summary is shown and data chosen from the menu
        // before returning to it.
        mode(activity, wifi, 2);
        activity.findViewById(R.id.tab1).performClick();
        idle();
        shadowOf(activity).clickMenuItem(R.string.data);
        idle();
        page(activity, 2);
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItemPosition());
        // In mode 2 the Wi-Fi page's range bar stays hidden.
        assertEquals(View.GONE, wifi.findViewById(R.id.rangebar).getVisibility());
    }

    @Test
    public void theModeSpinnerStillDrivesTheListsOfARecreatedActivity() {
        addTraffic("mobile", now, 100, 0);
        // recreate() destroys the activity and builds a new one; the spinner must reach the new
        // pages' lists.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        idle();
        View mobile = page(activity, 1);
        assertEquals(Arrays.asList("100 KB", "0 KB", "100 KB\n100.0%"), mode(activity, mobile, 2).get(0).subList(1, 4));
    }

    @Test
    public void anEmptyRangeShowsTheEmptyTextAndWideningItShowsTheRows() {
        // Billing starts today, so the range bar's first range is today alone.
        ConfigProperties.setBillLimit("0 " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // Five days back, outside today's range, so the list starts empty.
        long old = addTraffic("mobile", now - 5 * DAY, 10, 10);
        appRow(old, app.getPackageName(), 10, 10);
        MainActivity activity = MainScreenTest.start();
        View list = page(activity, 1);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());

        MyRangeBar<?> bar = list.findViewById(R.id.rangebar);
        // Dragging from the bar's right edge to its left edge brings the selected minimum to 1,
        // which includes the old row: 10 + 10 = 20 KB.
        drag(bar, bar.getWidth() - 1, 0);
        idle();
        assertEquals(1, bar.getSelectedMinValue().intValue());
        assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());
        assertEquals("20 KB\n100.0%", rows((ListView) list.findViewById(R.id.dList)).get(0).get(3));
    }

    @Test
    public void aRangeReleasedWhileTheLastAppQueryRunsListsEachAppOnce() throws Exception {
        long mobile = addTraffic("mobile", now, 3072, 1024);
        appRow(mobile, app.getPackageName(), 2048, 1024);
        appRow(mobile, "com.example.other", 1024, 0);
        View list = page(MainScreenTest.start(), 1);
        assertEquals(Arrays.asList("1.0 MB", "0 KB", "1.0 MB\n25.0%"), releaseTwiceWhileTheFirstQueryWaits(list).get(1).subList(1, 4));
    }

    /**
     * Releases the range bar twice. The first release's task starts on its own thread and waits
     * for the database until the second release has started the next task.
     */
    List<List<String>> releaseTwiceWhileTheFirstQueryWaits(View list) throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Tasks are collected instead of run, so each can be started at the chosen moment.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        MyRangeBar<?> bar = list.findViewById(R.id.rangebar);
        drag(bar, bar.getWidth() - 1, bar.getWidth() - 1);
        Thread first = new Thread(background.get(0));
        // The first task's thread blocks on this same DatabaseManager instance while it is held
        // here, so the second release starts its task while the first is still waiting.
        synchronized (DatabaseManager.getInstance(new DbHelper(app))) {
            first.start();
            // Polls every 5 ms until the first thread is blocked on the lock.
            while (first.getState() != Thread.State.BLOCKED)
                Thread.sleep(5);
            drag(bar, bar.getWidth() - 1, bar.getWidth() - 1);
        }
        // Leaving the block frees the lock; the first task finishes before the second one runs,
        // and idle delivers both results.
        first.join();
        background.get(1).run();
        idle();
        List<List<String>> rows = rows((ListView) list.findViewById(R.id.dList));
        // Each app or contact may be listed only once, so two rows are expected and not four.
        assertEquals(2, rows.size());
        return rows;
    }

    static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() - 5;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, y, 0));
    }

    static View showList(MainActivity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        idle();
        // A menu list is shown in the container fragment instead of the pager.
        return activity.getFragmentManager().findFragmentById(R.id.container).getView();
    }

    void call(String number, long when, String type, int seconds) {
        Calls call = new Calls();
        call.setNumber(number);
        call.setDatetime(when);
        call.setType(type);
        // The duration is stored as a string of seconds.
        call.setDuration(String.valueOf(seconds));
        new DbHelper(app).addNote(call);
    }

    void msg(String number, long when, String type, String direction, int parts) {
        Msg msg = new Msg();
        msg.setNumber(number);
        msg.setDatetime(when);
        msg.setType(type);
        msg.setDirection(direction);
        msg.setParts(parts);
        new DbHelper(app).addNote(msg);
    }

    @Test
    public void callsListShowsContactsAndPeriodsInEachMode() {
        // Ann is stored under "55501" and the calls under "555 01"; her row shows "55501" with her
        // name.
        TestSupport.contact(TestSupport.store(TestSupport.Contacts.class, "com.android.contacts"), "55501", "Ann");
        // 5400 s is 1.5 h out and 60 s is 1.0 min in; 777's 1800 + 120 s is 32.0 min. The shares
        // are 5400 / 7320 = 73.8% and 1920 / 7320 = 26.2%.
        call("555 01", now - 1000, "out", 5400);
        call("555 01", now - 2000, "in", 60);
        call("777", now - 3000, "out", 1800);
        call("777", now - 4000, "outRoaming", 120);
        MainActivity activity = MainScreenTest.start();
        View list = showList(activity, R.string.call);
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());

        assertEquals(Arrays.asList(
                Arrays.asList("55501\nAnn", "1.0 min", "1.5 h\n73.8%", "1.5 h"),
                Arrays.asList("777", "0.0 min", "32.0 min\n26.2%", "32.0 min")), mode(activity, list, 0));
        assertEquals(Arrays.asList("1.0 min", "2.0 h\n100.0%", "2.0 h"), mode(activity, list, 1).get(0).subList(1, 4));
        assertEquals(Arrays.asList("1.0 min", "2.0 h\n100.0%", "2.0 h"), mode(activity, list, 2).get(0).subList(1, 4));
        // Mode 3 shows only the 120 s roaming call, 2.0 min.
        assertEquals(Arrays.asList("0.0 min", "2.0 min\n100.0%", "2.0 min"), mode(activity, list, 3).get(0).subList(1, 4));

        shadowOf(activity).clickMenuItem(R.string.data);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void openingCallsRunsOneTaskSoEachContactIsListedOnce() {
        // An empty contacts store, so every lookup finds no one and rows show the number.
        TestSupport.store(TestSupport.Contacts.class, "com.android.contacts");
        call("777", now - 1000, "out", 60);
        call("888", now - 2000, "out", 60);
        MainActivity activity = MainScreenTest.start();
        // As on a phone, the tasks' background work runs after every started task's onPreExecute.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        View list = showList(activity, R.string.call);
        background.forEach(Runnable::run);
        idle();
        assertEquals(2, rows((ListView) list.findViewById(R.id.dList)).size());
    }

    @Test
    public void aRangeReleasedWhileTheLastContactQueryRunsListsEachContactOnce() throws Exception {
        TestSupport.store(TestSupport.Contacts.class, "com.android.contacts");
        call("777", now - 1000, "out", 60);
        call("888", now - 2000, "out", 180);
        View list = showList(MainScreenTest.start(), R.string.call);
        // 888's 180 s is 3.0 min, 180 / 240 = 75% of the outgoing time, and comes first.
        assertEquals(Arrays.asList("888", "0.0 min", "3.0 min\n75.0%", "3.0 min"), releaseTwiceWhileTheFirstQueryWaits(list).get(0));
    }

    @Test
    public void monthlyCallsAfterAnEmptyRangeHideTheEmptyText() {
        // Billing starts today, so the five-day-old call is outside the first range until mode 2
        // is chosen.
        ConfigProperties.setBillLimit("0 " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        call("777", now - 5 * DAY, "out", 60);
        MainActivity activity = MainScreenTest.start();
        View list = showList(activity, R.string.call);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
        mode(activity, list, 2);
        assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void smsListShowsContactsAndPeriodsInEachMode() {
        TestSupport.store(TestSupport.Contacts.class, "com.android.contacts");
        // 123 has 3 parts out, 2 in and 1 roaming out: all modes together show 2 in, 4 out and 6
        // in total.
        msg("123", now - 1000, "sms", "out", 3);
        msg("123", now - 2000, "sms", "in", 2);
        msg("123", now - 3000, "SMSROAMING", "out", 1);
        MainActivity activity = MainScreenTest.start();
        View list = showList(activity, R.string.sms);

        assertEquals(Arrays.asList(Arrays.asList("123", "2 sms", "4 sms\n100.0%", "6 sms")), mode(activity, list, 0));
        // Modes 1 and 2 leave the roaming message out: 3 out and 5 in total; mode 3 shows only the
        // roaming part.
        assertEquals(Arrays.asList("2 sms", "3 sms\n100.0%", "5 sms"), mode(activity, list, 1).get(0).subList(1, 4));
        assertEquals(Arrays.asList("2 sms", "3 sms\n100.0%", "5 sms"), mode(activity, list, 2).get(0).subList(1, 4));
        assertEquals(Arrays.asList("0 sms", "1 sms\n100.0%", "1 sms"), mode(activity, list, 3).get(0).subList(1, 4));
    }
}
