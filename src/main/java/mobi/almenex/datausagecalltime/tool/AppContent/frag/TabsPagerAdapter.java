/*
 * Runs a three-page ViewPager with a summary page and two DMFragment list pages, one per network
 * type. It keeps a row of tab images and a mode spinner in step with the page shown. The
 * constructor registers the adapter as the pager's page listener and wires tab clicks to page
 * changes. onPageSelected then highlights the tab, records the current list page in pagePos and
 * restores that page's saved spinner index. Spinner choices passed to selectMode are saved per
 * page and run on frag1 or frag2, whose references getItem and instantiateItem keep current.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import mobi.almenex.datausagecalltime.tool.AppContent.act.MainActivity;
import mobi.almenex.datausagecalltime.tool.R;

public class TabsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {


    List<ImageView> tabs;
    DMFragment frag1;
    DMFragment frag2;
    View.OnClickListener clickListener;
    Bundle b;
    Spinner mySpinner;
    /**
     * Spinner index saved per list page, keyed 0 for mobile and 1 for wifi, so each page gets its
     * own mode back when shown again.
     */
    SparseIntArray chosenPosition = new SparseIntArray();
    Activity activity;
    int padding;
    ViewPager viewPager;
    /**
     * Index of the list page shown, used for chosenPosition and for picking frag1 or frag2; it
     * stays -1 while the summary is shown or before any page has been selected.
     */
    int pagePos = -1;

    @SuppressLint("NewApi")
    public TabsPagerAdapter(FragmentActivity fm, List<ImageView> tabs, ViewPager pager) {
        super(fm.getFragmentManager());
        activity = fm;
        this.tabs = tabs;
        viewPager = pager;
        for (int i = 0; i < 2; i++)
            chosenPosition.put(i, 0);
        viewPager.addOnPageChangeListener(this);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab ids map to pages 0 to 2; a click on any other view does nothing.
                switch (v.getId()) {
                    case R.id.tab1:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.tab2:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.tab3:
                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        };
        // 10 dp in pixels, rounded to nearest: density 2.0 gives 20.5, cast to 20, and density 1.5
        // gives 15.
        padding = (int) (10 * fm.getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < this.tabs.size(); i++) {
            this.tabs.get(i).setOnClickListener(clickListener);
            this.tabs.get(i).setImageAlpha(200);
            this.tabs.get(i).setBackgroundResource(0);
        }
        // Page 0 starts as the selected one, so the constructor needs at least one tab.
        this.tabs.get(0).setImageAlpha(255);
        this.tabs.get(0).setBackgroundResource(R.drawable.tab_selector);
        this.tabs.get(0).setPadding(padding, padding, padding, padding);

    }

    public void setSpinner(Spinner spinner) {
        mySpinner = spinner;
    }

    /**
     * Keeps the spinner's mode for the list page shown and runs it there, unless the page shows it.
     */
    public void selectMode(int position) {
        if (pagePos < 0)
            return;
        chosenPosition.put(pagePos, position);
        DMFragment frag = pagePos == 0 ? frag1 : frag2;
        // Nothing runs when the page's fragment is not created yet, has no view, or already shows
        // this mode; the choice is still saved above for onPageSelected to restore.
        if (frag == null || frag.getView() == null || frag.type == position)
            return;
        // Index 0 runs executeApp, 1 and 2 run executePeriod with true and false, 3 runs
        // executeRoaming and any other value runs executeTethering.
        if (position == 0)
            frag.executeApp();
        else if (position == 1 || position == 2)
            frag.executePeriod(position == 1);
        else if (position == 3)
            frag.executeRoaming();
        else
            frag.executeTethering();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MainFragment();
            case 1:
                // mobile data usage list
                frag1 = new DMFragment();
                b = new Bundle();
                // The type argument is a query filter clause that selects the mobile rows.
                b.putString("type", " AND type like 'mobile'");
                frag1.setArguments(b);
                return frag1;
            case 2:
                // wifi data usage list
                frag2 = new DMFragment();
                b = new Bundle();
                b.putString("type", " AND type like 'wifi'");
                frag2.setArguments(b);
                return frag2;
        }

        return new MainFragment();
    }

    /**
     * A recreated activity gets its list pages back from the fragment manager, not from getItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (position == 1)
            frag1 = (DMFragment) item;
        else if (position == 2)
            frag2 = (DMFragment) item;
        return item;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @SuppressLint({"NewApi", "WrongConstant"})
    @Override
    public void onPageSelected(int i) {
        // Showing the summary needs the host activity to be a MainActivity, whose resume is called
        // each time page 0 is selected.
        if (i == 0) {
            // The summary has no modes, so the spinner's reports go to no list page.
            pagePos = -1;
            ((MainActivity) activity).resume();
            if (mySpinner != null)
                mySpinner.setVisibility(View.INVISIBLE);
        } else if (i >= 1) {
            pagePos = i - 1;
            if (mySpinner != null) {
                mySpinner.setVisibility(View.VISIBLE);
                // The saved index is applied without animation and only when it differs, so
                // returning to a page shows the mode last chosen there.
                if (mySpinner.getSelectedItemPosition() != chosenPosition.get(pagePos))
                    mySpinner.setSelection(chosenPosition.get(pagePos), false);
            }
        }

        // Every tab is dimmed and loses its background before the selected one is lit, so the tab
        // list needs an entry for every page index.
        for (int j = 0; j < tabs.size(); j++) {
            tabs.get(j).setImageAlpha(200);
            tabs.get(j).setBackgroundResource(0);
        }
        tabs.get(i).setImageAlpha(255);
        tabs.get(i).setBackgroundResource(R.drawable.tab_selector);
        tabs.get(i).setPadding(padding, padding, padding, padding);
    }
}
