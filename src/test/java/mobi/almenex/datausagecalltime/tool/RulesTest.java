/*
 * Tests of the rules below the screens: DbHelper's merging of traffic and app rows, the three
 * AlertHelper checks, and MyRangeBar's touch handling. Each test starts from a reset app state;
 * the alerts are read back from the shadowed NotificationManager by id, and the range bar is
 * driven with raw MotionEvents against a fixed layout.
 */
package mobi.almenex.datausagecalltime.tool;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mobi.almenex.datausagecalltime.tool.AppContent.db.AppTraffic;
import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.AppContent.db.DbHelper;
import mobi.almenex.datausagecalltime.tool.AppContent.help.AlertHelper;
import mobi.almenex.datausagecalltime.tool.AppContent.help.MyRangeBar;

import static mobi.almenex.datausagecalltime.tool.TestSupport.DAY;
import static mobi.almenex.datausagecalltime.tool.TestSupport.addTraffic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the jobs: the day merge of traffic rows, the alert branches, the range bar. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    Application app;
    long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        app = TestSupport.fresh(3);
    }

    @Test
    public void trafficOfOneKindIsMergedIntoOneRowADay() {
        // addNote returns the row id; a second row of the same type on the same day returns the
        // same id and adds to it, so rx is 10 + 5 = 15 and tx 1 + 2 = 3.
        long id = addTraffic("mobile", now, 10, 1);
        assertEquals(id, addTraffic("mobile", now, 5, 2));
        assertNotEquals(id, addTraffic("wifi", now, 1, 1));
        DbHelper db = new DbHelper(app);
        // The range ends one millisecond past now so the row stamped now lies inside it; column 0
        // holds the rx sum and column 1 the tx sum.
        Cursor sums = db.getTimeT(" AND type like 'mobile'", 0, now + 1);
        assertEquals(15, sums.getLong(0));
        assertEquals(3, sums.getLong(1));

        AppTraffic row = new AppTraffic();
        row.setApp("a");
        row.setRx(4);
        row.setTid(id);
        // The same app under the same traffic id is added twice and kept as one row, so its rx is
        // 4 + 4 = 8.
        db.addNote(row);
        db.addNote(row);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -1);
        Cursor apps = db.getAppTrafficMonth(" AND type like 'mobile'", from, Calendar.getInstance());
        apps.moveToFirst();
        assertEquals(1, apps.getCount());
        assertEquals(8, apps.getLong(1));
    }

    @Test
    public void yesterdaysRowIsNotMergedWithToday() {
        // Two days back rather than one, so the row falls on an earlier calendar day at any time
        // of day.
        long id = addTraffic("mobile", now - 2 * DAY, 10, 1);
        assertNotEquals(id, addTraffic("mobile", now, 5, 2));
    }

    Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void alertsTellTheExcessOrWhatIsLeftPastTheAlertShareAndNothingAtLimitZero() {
        // The limit is 1 MB = 1024 KB and the month is 2048 KB, so the excess is 1024 KB, shown as
        // "1.0 MB".
        ConfigProperties.setCellLimit("1 0 0");
        ConfigProperties.setCellMonth(2048);
        AlertHelper.checkMobileLimits(app, 0);
        assertEquals("Limit exceeded by 1.0 MB", shadowOf(notification(0)).getContentText());

        // 768 of 1024 KB is 75%, past the 50% alert share, so the 256 KB left (0.25 MB) shows as
        // "0.3 MB".
        ConfigProperties.setAlertLimit("50");
        ConfigProperties.setCellMonth(768);
        AlertHelper.checkMobileLimits(app, 0);
        assertEquals("Mobile data left: 0.3 MB", shadowOf(notification(0)).getContentText());

        // The message limit keeps its period in the second field: 1 is the week.
        ConfigProperties.setMsgLimit("10 1");
        ConfigProperties.setMsgWeek(6);
        // The month is zeroed so the 4 left can only come from the week's 6: 10 - 6 = 4.
        ConfigProperties.setMsgMonth(0);
        AlertHelper.checkMsgLimits(app);
        assertEquals("Messages left: 4 msg", shadowOf(notification(2)).getContentText());

        // A limit of zero means no alert, however much was used.
        ConfigProperties.setCallLimit("0 0 0");
        ConfigProperties.setCallsMonth(100000);
        AlertHelper.checkCallLimits(app);
        assertNull(notification(1));
    }

    @Test
    public void rangeBarThumbsNotifyWhileDraggingAndOnReleaseWithoutCrossing() {
        // A fixed 320 by 60 layout gives the bar known geometry; values run from 1 to 31 with 11
        // to 21 selected.
        MyRangeBar<Integer> bar = new MyRangeBar<>(app);
        bar.layout(0, 0, 320, 60);
        bar.setRangeValues(1, 31);
        bar.setSelectedMinValue(11);
        bar.setSelectedMaxValue(21);
        bar.setNotifyWhileDragging(true);
        List<String> seen = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> seen.add(min + "-" + max + (b.isDragging ? " dragging" : "")));

        long t = SystemClock.uptimeMillis();
        // The x of the min thumb: the track starts 10 dp past the left padding and is 320 - 20 dp
        // wide, and 11 sits (11 - 1) / (31 - 1) = 1/3 along it.
        float minX = bar.getPaddingLeft() + 10 * app.getResources().getDisplayMetrics().density
                + (320 - 20 * app.getResources().getDisplayMetrics().density) / 3f;
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, minX, 30, 0));
        // Moving to x 0 takes the min thumb to 1; moving to 319 then stops it at the max of 21
        // instead of passing it, and the release reports 21-21 without the dragging flag.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 30, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 319, 30, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 319, 30, 0));
        assertEquals(List.of("1-21 dragging", "21-21 dragging", "21-21"), seen);
    }
}
