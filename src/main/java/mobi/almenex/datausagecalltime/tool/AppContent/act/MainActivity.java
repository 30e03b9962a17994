/*
 * Shows the main screen: a three-page pager with its tab images, a spinner of modes, and a
 * container that holds a calls or SMS list chosen from the options menu. cmFragment is the shared
 * switch between the two views: when it is null the pager is shown and spinner choices go to the
 * pager adapter, and otherwise they go to the list fragment. The data menu item removes the
 * fragment and swaps the spinner back to the data modes. The call and SMS items build a new
 * fragment and load the call modes. Creation also starts DataService, and resume() refreshes the
 * totals and then posts an UpdateMainEvent.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.AppContent.events.UpdateMainEvent;
import mobi.almenex.datausagecalltime.tool.AppContent.frag.CMFragment;
import mobi.almenex.datausagecalltime.tool.AppContent.frag.TabsPagerAdapter;
import mobi.almenex.datausagecalltime.tool.AppContent.rec.InsertGetAsyncTask;
import mobi.almenex.datausagecalltime.tool.AppContent.traffic.DataService;
import mobi.almenex.datausagecalltime.tool.R;

/**
 * The app's start: the summary, mobile and Wi-Fi pages in a pager, and the calls or SMS list in
 * place of the pager when chosen from the menu. The spinner picks the mode of the list shown.
 */
public class MainActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener {

    ViewPager pager;
    TabsPagerAdapter adapter;
    Spinner spinner;
    View container;
    /**
     * Non-null exactly while a calls or SMS list is shown in container; onItemSelected reads it to
     * decide where a spinner choice goes.
     */
    CMFragment cmFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list fragments read the bill limit while they are created, which super may do.
        ConfigProperties.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = (ViewPager) findViewById(R.id.pager);
        container = findViewById(R.id.container);
        spinner = (Spinner) findViewById(R.id.spinner);
        adapter = new TabsPagerAdapter(this, Arrays.asList((ImageView) findViewById(R.id.tab1),
                (ImageView) findViewById(R.id.tab2), (ImageView) findViewById(R.id.tab3)), pager);
        pager.setAdapter(adapter);
        adapter.setSpinner(spinner);
        // The spinner starts with the data modes because the pager is what is shown at start.
        setModes(R.array.dataModes);
        spinner.setOnItemSelectedListener(this);
        // This runs on every creation. DataService.onStartCommand drops its pending tick before
        // sampling again, so repeated starts keep a single chain of ticks.
        startService(new Intent(this, DataService.class));
    }

    /**
     * Refreshes the stored totals off the UI thread, then has the summary redraw them.
     */
    public void resume() {
        new InsertGetAsyncTask(this, null, null, -1) {
            @Override
            protected void onPostExecute(Void unused) {
                // onPostExecute runs on the UI thread once the task's work is done, so the event
                // is posted only after the totals are stored.
                super.onPostExecute(unused);
                EventBus.getDefault().post(new UpdateMainEvent("resume"));
            }
        }.execute();
    }

    private void setModes(int modes) {
        spinner.setAdapter(ArrayAdapter.createFromResource(this, modes,
                android.R.layout.simple_spinner_dropdown_item));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's id is the same string resource as its title, so onOptionsItemSelected
        // compares getItemId against R.string values.
        menu.add(Menu.NONE, R.string.data, Menu.NONE, R.string.data);
        menu.add(Menu.NONE, R.string.call, Menu.NONE, R.string.call);
        menu.add(Menu.NONE, R.string.sms, Menu.NONE, R.string.sms);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.data) {
            if (cmFragment != null)
                getFragmentManager().beginTransaction().remove(cmFragment).commit();
            cmFragment = null;
            container.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            setModes(R.array.dataModes);
            // No page change happens here, so the adapter's page-selection step is run by hand for
            // the current page to bring it back in line.
            adapter.onPageSelected(pager.getCurrentItem());
        } else {
            // The call and SMS items both build a fresh fragment, which replaces whatever sits in
            // container. Its "type" argument is "calls" for the call item and "sms" for any other
            // item.
            cmFragment = new CMFragment();
            Bundle b = new Bundle();
            b.putString("type", item.getItemId() == R.string.call ? "calls" : "sms");
            cmFragment.setArguments(b);
            getFragmentManager().beginTransaction().replace(R.id.container, cmFragment).commit();
            pager.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            setModes(R.array.callModes);
            // The list always needs the spinner, whatever state the pager adapter, which also
            // holds it, left it in.
            spinner.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // With the pager shown, the position goes to the adapter. With the list shown, nothing
        // happens before the fragment has a view or when the position equals its current type.
        // Otherwise 0 runs executeApp, 3 runs executeRoaming, and 1 or 2 run executePeriod with
        // true only for 1. For example, choosing position 2 calls executePeriod(false).
        if (cmFragment == null) {
            adapter.selectMode(position);
        } else if (cmFragment.getView() != null && position != cmFragment.type) {
            if (position == 0)
                cmFragment.executeApp();
            else if (position == 3)
                cmFragment.executeRoaming();
            else
                cmFragment.executePeriod(position == 1);
        }
    }

    /**
     * The current mode simply stays as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
