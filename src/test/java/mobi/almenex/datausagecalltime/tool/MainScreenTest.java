/*
 * Robolectric tests of the main activity's pager, its tab images and mode spinner, and the summary
 * page's stored totals. Before each test the shared app state is reset. The start helper builds
 * the activity and drains the main looper, so its views are drawn before any assertion; the other
 * test classes open the activity through it too. Values stored in ConfigProperties before start
 * are what the summary first shows, and posting an update event makes it read them again.
 */
package mobi.almenex.datausagecalltime.tool;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.almenex.datausagecalltime.tool.AppContent.act.MainActivity;
import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.AppContent.events.UpdateMainEvent;
import mobi.almenex.datausagecalltime.tool.AppContent.help.MyProgressBar;

import static mobi.almenex.datausagecalltime.tool.TestSupport.idle;
import static mobi.almenex.datausagecalltime.tool.TestSupport.text;
import static org.junit.Assert.assertEquals;

/** Jobs 1 and 2: the main screen's pages and tabs, and the summary page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // Drops the static settings and database state of the previous test and dates the install
        // three days back, so no stored total carries over.
        TestSupport.fresh(3);
    }

    static MainActivity start() {
        // setup() takes the activity through create, start, resume and visible; the idle call that
        // follows runs work it posted to the main looper, such as task results, which the
        // assertions read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void tabsSwitchPagesMarkTheSelectedTabAndShowTheModeSpinnerOnListPages() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.pager);
        ImageView summary = activity.findViewById(R.id.tab1);
        ImageView wifi = activity.findViewById(R.id.tab3);
        Spinner spinner = activity.findViewById(R.id.spinner);
        // The selected tab's image is drawn at full alpha 255 and the others at 200, as the checks
        // after the click show.
        assertEquals(255, summary.getImageAlpha());
        // The mode spinner is hidden on page 0, the summary, and shown on the list pages.
        assertEquals(View.INVISIBLE, spinner.getVisibility());

        wifi.performClick();
        idle();
        // The third tab image moves the pager to index 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(255, wifi.getImageAlpha());
        assertEquals(200, summary.getImageAlpha());
        assertEquals(View.VISIBLE, spinner.getVisibility());

        summary.performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, spinner.getVisibility());
    }

    @Test
    public void summaryShowsStoredTotalsAndTheShareOfTheCellLimit() {
        // Set before start so the first draw reads them. The asserted texts show the amounts are
        // kilobytes: 2048 shows as "2.0 MB" and 3 * 1024 * 1024 as "3.0 GB".
        ConfigProperties.setCellToday(500);
        ConfigProperties.setCellMonth(512);
        ConfigProperties.setCellForecast(2048);
        ConfigProperties.setWifiMonth(3 * 1024 * 1024);
        // 1 MB a month: 512 KB is half of it.
        ConfigProperties.setCellLimit("1 0 0");
        MainActivity activity = start();

        assertEquals("500 KB", text(activity.getWindow().getDecorView(), R.id.ttoday));
        // With the limit "1 0 0" the summary labels and shows the month figure; with "1 1 1" in
        // the next test it shows the week.
        assertEquals("Month", text(activity.getWindow().getDecorView(), R.id.cwm));
        assertEquals("512 KB", text(activity.getWindow().getDecorView(), R.id.twm));
        assertEquals("2.0 MB", text(activity.getWindow().getDecorView(), R.id.cfmonth));
        assertEquals("3.0 GB", text(activity.getWindow().getDecorView(), R.id.twmonth));
        // 512 KB of the 1 MB (1024 KB) limit gives 512 / 1024 = 50.00%.
        assertEquals("50.00%", ((MyProgressBar) activity.findViewById(R.id.cellminiprogressbar)).getText());

        ViewPager pager = activity.findViewById(R.id.pager);
        // The summary's Wi-Fi and mobile blocks are clickable and jump to their list pages, 2 and
        // 1.
        activity.findViewById(R.id.lwifi).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Back to the summary first, so the mobile block's move to page 1 is seen as a change.
        pager.setCurrentItem(0);
        activity.findViewById(R.id.lcell).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void summaryRedrawsOnUpdateEventsAndShowsNoLimitAtLimitZero() {
        MainActivity activity = start();
        // After the reset no cell limit is stored, and the bar shows "No limit" rather than a
        // percentage.
        assertEquals("No limit", ((MyProgressBar) activity.findViewById(R.id.cellminiprogressbar)).getText());

        ConfigProperties.setWifiToday(4096);
        ConfigProperties.setCellWeek(100);
        ConfigProperties.setCellLimit("1 1 1");
        // The summary reads the stored values again when an UpdateMainEvent arrives on the default
        // bus; idle lets the redraw run. 4096 KB shows as "4.0 MB".
        EventBus.getDefault().post(new UpdateMainEvent("test"));
        idle();
        assertEquals("4.0 MB", text(activity.getWindow().getDecorView(), R.id.twtoday));
        assertEquals("Week", text(activity.getWindow().getDecorView(), R.id.cwm));
        assertEquals("100 KB", text(activity.getWindow().getDecorView(), R.id.twm));
    }
}
