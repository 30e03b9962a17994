package mobi.almenex.datausagecalltime.tool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.almenex.datausagecalltime.tool.AppContent.act.MainActivity;
import mobi.almenex.datausagecalltime.tool.AppContent.help.MyProgressBar;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, and prints what the main screen shows:
 * mvn -q test -Dtest=AppStart (not run by mvn test, as its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
        if (view instanceof TextView && view.isShown())
            System.out.println(name + ((TextView) view).getText());
        if (view instanceof MyProgressBar)
            System.out.println(name + ((MyProgressBar) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
