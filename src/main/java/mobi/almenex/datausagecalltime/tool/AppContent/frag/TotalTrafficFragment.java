/*
 * Shows stored cellular and wifi traffic totals on the summary page, with a bar for how much of
 * the cellular limit is used. After inflating, the fragment registers with the default EventBus.
 * It refreshes in onResume and whenever an UpdateMainEvent arrives. Tapping the cellular or wifi
 * block switches the activity's pager to page 1 or 2. Each value is read from ConfigProperties and
 * formatted by HelperUtils.obrabotiTt. The bar reads HelperUtils.totalTr and limTr after
 * obrabotiTrLimit has been called with the limit fields and the period's usage.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.frag;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.AppContent.events.UpdateMainEvent;
import mobi.almenex.datausagecalltime.tool.AppContent.help.HelperUtils;
import mobi.almenex.datausagecalltime.tool.AppContent.help.MyProgressBar;
import mobi.almenex.datausagecalltime.tool.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TotalTrafficFragment extends Fragment {

    TextView cellToday;
    TextView cellForecast;
    TextView cellPeriod;
    TextView cellPeriodLabel;
    TextView cellRoamingMonth;
    TextView wifiToday;
    TextView wifiWeek;
    TextView wifiMonth;
    TextView wifiForecast;
    TextView wifiTetheringMonth;
    ViewPager viewPager;
    private MyProgressBar pBar;
    LinearLayout cell;
    RelativeLayout wifi;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.traffic, container, false);
        cellToday = (TextView) v.findViewById(R.id.ttoday);
        cellPeriodLabel = (TextView) v.findViewById(R.id.cwm);
        cellPeriod = (TextView) v.findViewById(R.id.twm);
        cellRoamingMonth = (TextView) v.findViewById(R.id.crmonth);
        cellForecast = (TextView) v.findViewById(R.id.cfmonth);
        wifiToday = (TextView) v.findViewById(R.id.twtoday);
        wifiMonth = (TextView) v.findViewById(R.id.twmonth);
        wifiForecast = (TextView) v.findViewById(R.id.wfmonth);
        wifiWeek = (TextView) v.findViewById(R.id.twweek);
        wifiTetheringMonth = (TextView) v.findViewById(R.id.wtemonth);
        pBar = (MyProgressBar) v.findViewById(R.id.cellminiprogressbar);
        cell = (LinearLayout) v.findViewById(R.id.lcell);
        wifi = (RelativeLayout) v.findViewById(R.id.lwifi);
        // The pager is looked up in the host activity's layout, so that layout must hold a
        // ViewPager with id pager when this view is created.
        viewPager = (ViewPager) getActivity().findViewById(R.id.pager);

        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                viewPager.setCurrentItem(1);
            }
        });
        wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                viewPager.setCurrentItem(2);
            }
        });
        // Registered here and unregistered in onDestroyView, so events reach the fragment only
        // while its views exist.
        EventBus.getDefault().register(this);
        return v;
    }

    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();

    }

    /**
     * Rereads every stored value on each call. An exception, such as a limit string with fewer
     * than three space-separated fields, stops the update part-way and leaves the later views as
     * they were.
     */
    public void updateFragments() {
        try {
            cellToday.setText(HelperUtils.obrabotiTt(ConfigProperties.getCellToday()));
            cellForecast.setText(HelperUtils.obrabotiTt(ConfigProperties.getCellForecast()));
            cellRoamingMonth.setText(HelperUtils.obrabotiTt(ConfigProperties.getCellRoamingMonth()));
            wifiToday.setText(HelperUtils.obrabotiTt(ConfigProperties.getWifiToday()));
            wifiMonth.setText(HelperUtils.obrabotiTt(ConfigProperties.getWifiMonth()));
            wifiWeek.setText(HelperUtils.obrabotiTt(ConfigProperties.getWifiWeek()));
            wifiForecast.setText(HelperUtils.obrabotiTt(ConfigProperties.getWifiForecast()));
            wifiTetheringMonth.setText(HelperUtils.obrabotiTt(ConfigProperties.getWifiTetheringMonth()));

            // The cell limit is a space-separated string whose third field picks the period: "0"
            // measures the month's usage against it and "1" the week's.
            if (ConfigProperties.getCellLimit().split(" ")[2].equalsIgnoreCase("0")) {
                HelperUtils.obrabotiTrLimit(ConfigProperties.getCellLimit().split(" "), ConfigProperties.getCellMonth(), 0);

                cellPeriodLabel.setText(getResources().getString(R.string.month));
                cellPeriod.setText(HelperUtils.obrabotiTt(ConfigProperties.getCellMonth()));
            } else if (ConfigProperties.getCellLimit().split(" ")[2].equalsIgnoreCase("1")) {
                HelperUtils.obrabotiTrLimit(ConfigProperties.getCellLimit().split(" "), ConfigProperties.getCellWeek(), 0);
                cellPeriodLabel.setText(getResources().getString(R.string.week));
                cellPeriod.setText(HelperUtils.obrabotiTt(ConfigProperties.getCellWeek()));
            } else {
                // For any other third field, today's usage is measured against the limit, while
                // the label and value still show the month.
                HelperUtils.obrabotiTrLimit(ConfigProperties.getCellLimit().split(" "), ConfigProperties.getCellToday(), 0);
                cellPeriodLabel.setText(getResources().getString(R.string.month));
                cellPeriod.setText(HelperUtils.obrabotiTt(ConfigProperties.getCellMonth()));
            }

            // A zero limit means none is set; returning here keeps the percentage below from being
            // computed with a zero divisor.
            if (HelperUtils.limTr == 0) {
                pBar.setProgress(0);
                pBar.setText(getResources().getString(R.string.noLimit));
                return;
            }

            // With totalTr 750 and limTr 1000, the bar gets 75 and the text reads 75.00%. The cast
            // truncates, so 99.9 shows as 99 on the bar. The text uses the default locale and may
            // show a comma.
            pBar.setProgress((int) ((HelperUtils.totalTr * 100.0) / HelperUtils.limTr));

            pBar.setText(String.format("%.2f", ((HelperUtils.totalTr * 100.0) / HelperUtils.limTr)) + "%");


        } catch (Exception e) {
            // failures while reading the stored values are ignored
        }
    }

    public void onResume() {
        super.onResume();
        updateFragments();
    }

    @Subscribe
    public void onEventMainThread(UpdateMainEvent event) {
        // With EventBus's default posting mode the handler runs on whichever thread posted the
        // event, so the view update is moved to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFragments();

            }
        });

    }
}
