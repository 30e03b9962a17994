package mobi.almenex.datausagecalltime.tool.AppContent.rec;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The large widget (R.layout.widget): data, calls and SMS use with their bars.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        new InsertGetAsyncTask(context, appWidgetManager, appWidgetIds, -1).execute();
    }
}
