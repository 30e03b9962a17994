/*
 * Drives the large and small home-screen widgets under Robolectric and reads their rendered remote
 * views back through ShadowAppWidgetManager. setUp seeds mobile and Wi-Fi traffic and a cell
 * limit, so the totals already exist when a widget is created and redrawn. After each widget is
 * created or configured, idle() runs before any view is read. A small widget is set up through its
 * config activity, where the chosen list row decides which kind of use the widget shows. The
 * helper also checks that the activity answers RESULT_OK with the same widget id.
 */
package mobi.almenex.datausagecalltime.tool;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import mobi.almenex.datausagecalltime.tool.AppContent.act.MainActivity;
import mobi.almenex.datausagecalltime.tool.AppContent.act.SmallWidgetConfigActivity;
import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.AppContent.rec.SmallWidgetProvider;
import mobi.almenex.datausagecalltime.tool.AppContent.rec.WidgetProvider;

import static mobi.almenex.datausagecalltime.tool.TestSupport.idle;
import static mobi.almenex.datausagecalltime.tool.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the large and the small home-screen widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    Application app;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.fresh(3);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Totals the import keeps: a widget redraw refreshes them from the database first.
        TestSupport.addTraffic("mobile", System.currentTimeMillis(), 256, 256);
        // Wi-Fi traffic of 2048 + 0 shows as 2.0 MB on the small widget's Wi-Fi row.
        TestSupport.addTraffic("wifi", System.currentTimeMillis(), 2048, 0);
        // The data bars are measured against this cell limit: 512 KB of use gives progress 50 in
        // both widgets.
        ConfigProperties.setCellLimit("1 0 0");
    }

    /**
     * Throws ClassCastException if the id does not name a ProgressBar in the widget's view.
     */
    static int progress(View widget, int id) {
        return ((ProgressBar) widget.findViewById(id)).getProgress();
    }

    @Test
    public void largeWidgetShowsUseAgainstTheLimitsAndOpensTheApp() {
        // createWidget binds a new id to the provider, runs its update and draws into the given
        // layout.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        // Work queued on the main looper must finish before the view is read, or it may still hold
        // the layout's defaults.
        idle();
        View widget = widgets.getViewFor(id);
        assertEquals("512 KB", text(widget, R.id.dataUse));
        assertEquals(50, progress(widget, R.id.pbData));
        // No calls or messages are seeded, so both counts read zero.
        assertEquals("0.0 min", text(widget, R.id.callUse));
        assertEquals("0 sms", text(widget, R.id.smsUse));

        // The click on the root layout fires the widget's pending intent, and
        // getNextStartedActivity takes the intent that it started.
        widget.findViewById(R.id.llwidget).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    /** Configures a new small widget as a user does, choosing the given row of the list. */
    View smallWidget(int choice) {
        // The config activity receives the widget id as an extra, as a launcher passes it.
        int id = widgets.createWidget(SmallWidgetProvider.class, R.layout.small_widget);
        SmallWidgetConfigActivity config = Robolectric.buildActivity(SmallWidgetConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ListView list = config.getListView();
        // getChildAt counts only rows that are laid out, so the chosen row must be visible. Its
        // position and id are both the row index.
        list.performItemClick(list.getChildAt(choice), choice, choice);
        idle();
        // The result must carry the same id and RESULT_OK, or a launcher would drop the widget.
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(config).getResultCode());
        return widgets.getViewFor(id);
    }

    @Test
    public void smallWidgetShowsTheChosenKindOfUse() {
        // Row 0 is mobile data, so its bar uses the same 512 KB against the limit as the large
        // widget.
        View data = smallWidget(0);
        assertEquals("Data", text(data, R.id.sTitle));
        assertEquals("512 KB", text(data, R.id.sUse));
        assertEquals(50, progress(data, R.id.spbData));

        View wifi = smallWidget(1);
        assertEquals("Wi-Fi", text(wifi, R.id.sTitle));
        assertEquals("2.0 MB", text(wifi, R.id.sUse));
        // The Wi-Fi row shows no progress bar.
        assertEquals(View.GONE, wifi.findViewById(R.id.spbData).getVisibility());

        // Each call configures a new widget; rows 2 and 3 give the call and message counts.
        assertEquals("0.0 min", text(smallWidget(2), R.id.sUse));
        assertEquals("0 sms", text(smallWidget(3), R.id.sUse));
    }
}
