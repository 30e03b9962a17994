package mobi.almenex.datausagecalltime.tool.AppContent.rec;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The small widget (R.layout.small_widget): one of data, Wi-Fi, calls or SMS, as its type says.
 */
public class SmallWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds)
            new InsertGetAsyncTask(context, appWidgetManager, new int[0], id).execute();
    }
}
