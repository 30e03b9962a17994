/*
 * Lets the user pick what a newly placed small widget shows, stores that choice under the widget's
 * id, draws the widget once, and hands the id back to the widget host.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.act;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.AppContent.rec.InsertGetAsyncTask;
import mobi.almenex.datausagecalltime.tool.R;

/**
 * Lets the user choose what a new small widget shows: type 1 data, 2 Wi-Fi, 3 calls, 4 SMS.
 */
public class SmallWidgetConfigActivity extends ListActivity {

    int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigProperties.init(this);
        // Set first, so that leaving before a pick reports a cancel and the host does not add the
        // widget.
        setResult(RESULT_CANCELED);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.data), getString(R.string.wifi), getString(R.string.call), getString(R.string.sms)}));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // List positions 0 to 3 become types 1 to 4, so the list order and the type numbers must
        // stay in step.
        ConfigProperties.setWidgetType(widgetId, position + 1);
        // This is the same call SmallWidgetProvider makes for each of its widgets, here for this
        // one id, so the widget has content before its first update.
        new InsertGetAsyncTask(this, AppWidgetManager.getInstance(this), new int[0], widgetId).execute();
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        finish();
    }
}
