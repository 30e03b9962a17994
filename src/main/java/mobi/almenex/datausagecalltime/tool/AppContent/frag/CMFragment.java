/*
 * Shows call or SMS totals as a list, in one of four modes: per contact over a chosen day range
 * (getApp), per day for this month and the previous one (getDaily), per billing month
 * (getMonthly), or per billing month for roaming (getMonthly with type 3). Each mode is an
 * AsyncTask. It clears the shared result lists in onPreExecute, fills them from DbHelper cursors
 * in doInBackground, and hands copies to a new CMAdapter in onPostExecute. The fragment argument
 * "type" chooses between calls and messages throughout. startDate and endDate are shared: getText
 * sets them from the range bar and getApp reads them.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import mobi.almenex.datausagecalltime.tool.AppContent.act.MainActivity;
import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.AppContent.db.DatabaseManager;
import mobi.almenex.datausagecalltime.tool.AppContent.db.DbHelper;
import mobi.almenex.datausagecalltime.tool.AppContent.help.HelperUtils;
import mobi.almenex.datausagecalltime.tool.AppContent.help.MyRangeBar;
import mobi.almenex.datausagecalltime.tool.AppContent.parallax.ParallaxListView;
import mobi.almenex.datausagecalltime.tool.R;

public class CMFragment extends Fragment {
    public static String Lock = "dblock";
    private getApp async;
    LinearLayout chartContainer;
    CMAdapter contentAdapter;
    DbHelper dbHelper;
    TextView empty;
    Calendar endDate;
    ProgressBar listProgress;
    ParallaxListView listView;
    private View mChart;
    MyRangeBar seekBar;
    Calendar startDate;
    /**
     * Outgoing value per row for a chart; call figures are divided by 60, message counts are
     * stored as they are.
     */
    ArrayList<Long> chartValues = new ArrayList<>();
    /**
     * Day-of-month labels matching chartValues, filled only by getDaily.
     */
    ArrayList<String> chart = new ArrayList<>();
    private int density = 1;
    /**
     * Counts the two outer passes in getDaily and getMonthly; their onPreExecute resets it to 0.
     */
    int passIndex = 0;
    /**
     * Contact photos or nulls for the getApp rows, appended by getContactName.
     */
    ArrayList<Bitmap> icon = new ArrayList<>();
    ArrayList<String> in = new ArrayList<>();
    /**
     * Range bar positions on a 1..31 scale where 31 stands for today.
     */
    int max = 31;
    /**
     * The range starts below max by the value HelperUtils.getDaysFromBilling returns for the
     * second space-separated token of ConfigProperties.getBillLimit(); a non-numeric token makes
     * Integer.valueOf throw here, during field initialisation.
     */
    int min = this.max - HelperUtils.getDaysFromBilling(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1]));
    String month = "";
    ArrayList<String> number = new ArrayList<>();
    ArrayList<String> out = new ArrayList<>();
    /**
     * Raw outgoing values in row order, used only for the percentage pass, because out holds
     * formatted strings.
     */
    ArrayList<Long> rawOutValues = new ArrayList<>();
    ArrayList<String> sum = new ArrayList<>();
    /**
     * Sum of outgoing values for the current task, and the denominator of each row's percentage.
     */
    long total = 0;
    /**
     * Current mode: 0 contacts over a range, 1 daily, 2 monthly, 3 monthly roaming; set by the
     * execute methods and restored in onCreateView.
     */
    public int type = 0;

    /**
     * Per-contact totals for startDate..endDate. Those calendars must already be set (getText does
     * this), since this task only adjusts their time of day.
     */
    private class getApp extends AsyncTask<String, Void, Boolean> {
        @Override
        @SuppressLint("WrongConstant")
        protected void onPreExecute() {
            // Hides the list behind the progress bar and empties the shared lists, so rows from an
            // earlier task never mix with this one's; a cancelled task still filling them is
            // waited for.
            CMFragment.this.listProgress.setVisibility(View.VISIBLE);
            CMFragment.this.listView.setVisibility(View.GONE);
            synchronized (CMFragment.this.number) {
                CMFragment.this.number.clear();
                CMFragment.this.in.clear();
                CMFragment.this.out.clear();
                CMFragment.this.rawOutValues.clear();
                CMFragment.this.sum.clear();
                CMFragment.this.icon.clear();
                CMFragment.this.total = 0;
            }
        }

        @Override
        @SuppressLint("WrongConstant")
        protected Boolean doInBackground(String... param) {
            Activity activity = CMFragment.this.getActivity();
            // Without an activity there is no context for the database or the contact lookups, so
            // the task ends with empty lists and onPostExecute shows the empty view.
            if (activity == null) {
                return true;
            }
            CMFragment.this.dbHelper = new DbHelper(CMFragment.this.getActivity());
            // Widens the range to whole days: the start becomes 00:00:00 and the end 23:59:59.
            CMFragment.this.startDate.set(Calendar.HOUR_OF_DAY, 0);
            CMFragment.this.startDate.set(Calendar.MINUTE, 0);
            CMFragment.this.startDate.set(Calendar.SECOND, 0);
            CMFragment.this.endDate.set(Calendar.HOUR_OF_DAY, 23);
            CMFragment.this.endDate.set(Calendar.MINUTE, 59);
            CMFragment.this.endDate.set(Calendar.SECOND, 59);
            Cursor c;
            // param[0] is the fragment's "type" argument; any value containing "calls" selects
            // call durations, and anything else selects messages.
            if (param[0].contains("calls")) {
                c = CMFragment.this.dbHelper.getUserCallsDurationMonth(CMFragment.this.startDate, CMFragment.this.endDate);
            } else {
                c = CMFragment.this.dbHelper.getUserMsgsMonth(CMFragment.this.startDate, CMFragment.this.endDate);
            }
            // Each row gives the number in column 0 and the incoming and outgoing amounts in
            // columns 1 and 2. Spaces are stripped from the number before the contact lookup,
            // which also appends that row's photo to icon.
            c.moveToFirst();
            // The lists are shared with the task that replaces this one on a range change: its
            // onPreExecute waits for this block, and once cancelled this task adds no more rows.
            synchronized (CMFragment.this.number) {
                if (c.getCount() != 0 && !isCancelled()) {
                    do {
                        CMFragment.this.number.add(CMFragment.this.getContactName(CMFragment.this.getActivity(), c.getString(0).replaceAll(" ", "")));
                        CMFragment.this.in.add(CMFragment.this.obraboti(c.getInt(1)));
                        CMFragment.this.out.add(CMFragment.this.obraboti(c.getInt(2)));
                        CMFragment.this.sum.add(CMFragment.this.obraboti(c.getInt(1) + c.getInt(2)));
                        CMFragment.this.rawOutValues.add(c.getLong(2));
                        // Only outgoing values count towards total, so each percentage is a
                        // contact's share of outgoing use.
                        CMFragment.this.total += c.getInt(2);
                    } while (c.moveToNext() && !isCancelled());
                }
                c.close();
                DatabaseManager.getInstance(CMFragment.this.dbHelper).closeDatabase();

                // Append each entry's share of the total; the list is rotated in place
                for (int i = 0; i < CMFragment.this.out.size(); i++) {
                    // A zero total is replaced by 1 so the division is defined; when all outgoing
                    // values are zero, every row then shows 0.0%.
                    if (CMFragment.this.total == 0) {
                        CMFragment.this.total = 1;
                    }
                    CMFragment.this.out.add(CMFragment.this.out.get(0) + "\n" + String.format("%.1f", (float) (CMFragment.this.rawOutValues.get(i) * 100) / CMFragment.this.total) + "%");
                    CMFragment.this.out.remove(0);
                }
            }
            return true;
        }

        @Override
        @SuppressLint("WrongConstant")
        protected void onPostExecute(Boolean result) {
            try {
                // The adapter gets copies of the lists, so the next task's onPreExecute can clear
                // the fields without emptying the list on screen. Any exception is only printed,
                // and the views stay as they were.
                CMFragment.this.contentAdapter = new CMAdapter((MainActivity) CMFragment.this.getActivity(), CMFragment.this.getArguments().getString("type"), new ArrayList<>(CMFragment.this.number), new ArrayList<>(CMFragment.this.in), new ArrayList<>(CMFragment.this.out), new ArrayList<>(CMFragment.this.sum), new ArrayList<>(CMFragment.this.icon));
                CMFragment.this.listView.setAdapter(CMFragment.this.contentAdapter);
                CMFragment.this.listProgress.setVisibility(View.GONE);
                CMFragment.this.listView.setVisibility(View.VISIBLE);
                // The empty view appears only when no contact rows came back.
                if (CMFragment.this.number.size() == 0) {
                    CMFragment.this.empty.setVisibility(View.VISIBLE);
                } else {
                    CMFragment.this.empty.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Per-day totals walking back from today to the 1st of the month, then through the whole
     * previous month, ending early once 32 rows are collected.
     */
    private class getDaily extends AsyncTask<String, Void, Boolean> {
        @Override
        @SuppressLint("WrongConstant")
        protected void onPreExecute() {
            CMFragment.this.listProgress.setVisibility(View.VISIBLE);
            CMFragment.this.listView.setVisibility(View.GONE);
            CMFragment.this.chartContainer.setVisibility(View.GONE);
            CMFragment.this.number.clear();
            CMFragment.this.in.clear();
            CMFragment.this.out.clear();
            CMFragment.this.rawOutValues.clear();
            CMFragment.this.chartValues.clear();
            CMFragment.this.sum.clear();
            CMFragment.this.chart.clear();
            CMFragment.this.total = 0;
            // passIndex must restart at 0, or the outer loop would skip one or both months.
            CMFragment.this.passIndex = 0;
        }

        @Override
        @SuppressLint("WrongConstant")
        protected Boolean doInBackground(String... param) {
            int day;
            try {
                CMFragment.this.dbHelper = new DbHelper(CMFragment.this.getActivity());
                // Dates restart from today and ignore the range bar; day holds today's day of
                // month as the first day to query.
                CMFragment.this.startDate = Calendar.getInstance();
                CMFragment.this.endDate = Calendar.getInstance();
                day = CMFragment.this.startDate.get(Calendar.DAY_OF_MONTH);
                CMFragment.this.startDate.set(Calendar.HOUR_OF_DAY, 0);
                CMFragment.this.startDate.set(Calendar.MINUTE, 0);
                CMFragment.this.startDate.set(Calendar.SECOND, 0);
                CMFragment.this.endDate.set(Calendar.HOUR_OF_DAY, 23);
                CMFragment.this.endDate.set(Calendar.MINUTE, 59);
                CMFragment.this.endDate.set(Calendar.SECOND, 59);
                // Pass 0 covers the current month and pass 1 the previous one. The inner loop
                // steps back one day at a time and queries that single day from 00:00:00 to
                // 23:59:59.
                while (CMFragment.this.passIndex < 2) {
                    do {
                        CMFragment.this.startDate.set(Calendar.DAY_OF_MONTH, day);
                        CMFragment.this.endDate.set(Calendar.DAY_OF_MONTH, day);
                        Cursor c;
                        if (param[0].contains("calls")) {
                            c = CMFragment.this.dbHelper.getTimeCalls(CMFragment.this.startDate.getTimeInMillis(), CMFragment.this.endDate.getTimeInMillis());
                        } else {
                            c = CMFragment.this.dbHelper.getTimeMsg(CMFragment.this.startDate.getTimeInMillis(), CMFragment.this.endDate.getTimeInMillis(), " AND type like 'sms'");
                        }
                        // Days that return no rows are skipped, so labels and chart entries exist
                        // only for days with data.
                        if (c.getCount() != 0) {
                            String displayName = CMFragment.this.startDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);
                            // The label is the day of month, the short US month name and the year.
                            CMFragment.this.number.add(CMFragment.this.startDate.get(Calendar.DAY_OF_MONTH) + " " + displayName + " " + CMFragment.this.startDate.get(Calendar.YEAR));
                            CMFragment.this.in.add(CMFragment.this.obraboti(c.getInt(0)));
                            CMFragment.this.out.add(CMFragment.this.obraboti(c.getInt(1)));
                            CMFragment.this.sum.add(CMFragment.this.obraboti(c.getInt(0) + c.getInt(1)));
                            CMFragment.this.chart.add(String.valueOf(CMFragment.this.startDate.get(Calendar.DAY_OF_MONTH)));
                            // Call figures are divided by 60, the same seconds-to-minutes step
                            // obraboti uses for the list text.
                            if (CMFragment.this.getArguments().getString("type").contains("calls")) {
                                CMFragment.this.chartValues.add(c.getLong(1) / 60);
                            } else {
                                CMFragment.this.chartValues.add(c.getLong(1));
                            }
                            // Only the current month feeds rawOutValues and total, which matches
                            // the percentage pass that runs after pass 0 alone; rows from pass 1
                            // keep plain text.
                            if (CMFragment.this.passIndex == 0) {
                                CMFragment.this.rawOutValues.add(c.getLong(1));
                                CMFragment.this.total += c.getInt(1);
                            }
                        }
                        c.close();
                        day--;
                        // The loop breaks after day 1, which leaves both calendars on the 1st, so
                        // the month step below cannot overflow into another month.
                        if (day <= 0) {
                            break;
                        }
                    } while (CMFragment.this.out.size() < 32);
                    if (CMFragment.this.passIndex == 0) {
                        // Append each day's share of the total; the list is rotated in place
                        for (int i = 0; i < CMFragment.this.out.size(); i++) {
                            if (CMFragment.this.total == 0) {
                                CMFragment.this.total = 1;
                            }
                            CMFragment.this.out.add(CMFragment.this.out.get(0) + "\n" + String.format("%.1f", (float) (CMFragment.this.rawOutValues.get(i) * 100) / CMFragment.this.total) + "%");
                            CMFragment.this.out.remove(0);
                        }
                    }
                    // Example: today is the 10th and the previous month has 28 days. Pass 0
                    // queries days 10 down to 1; both calendars then move back a month; day
                    // becomes 28 from getActualMaximum; and pass 1 queries 28 down to 1 unless out
                    // reaches 32 first.
                    CMFragment.this.startDate.set(Calendar.MONTH, CMFragment.this.startDate.get(Calendar.MONTH) - 1);
                    day = CMFragment.this.startDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                    CMFragment.this.endDate.set(Calendar.MONTH, CMFragment.this.endDate.get(Calendar.MONTH) - 1);
                    CMFragment.this.endDate.set(Calendar.DAY_OF_MONTH, day);
                    CMFragment.this.passIndex++;
                }
                DatabaseManager.getInstance(CMFragment.this.dbHelper).closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        @SuppressLint("WrongConstant")
        protected void onPostExecute(Boolean result) {
            try {
                // No icon list is passed, since day rows have no contact photo.
                CMFragment.this.contentAdapter = new CMAdapter((MainActivity) CMFragment.this.getActivity(), CMFragment.this.getArguments().getString("type"), new ArrayList<>(CMFragment.this.number), new ArrayList<>(CMFragment.this.in), new ArrayList<>(CMFragment.this.out), new ArrayList<>(CMFragment.this.sum), null);
                CMFragment.this.listView.setAdapter(CMFragment.this.contentAdapter);
                CMFragment.this.listProgress.setVisibility(View.GONE);
                CMFragment.this.listView.setVisibility(View.VISIBLE);
                if (CMFragment.this.number.size() == 0) {
                    CMFragment.this.empty.setVisibility(View.VISIBLE);
                } else {
                    CMFragment.this.empty.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Per-period totals, going back from the current billing period one month at a time until 13
     * periods have values; type 3 switches to the roaming queries.
     */
    private class getMonthly extends AsyncTask<String, Void, Boolean> {
        @Override
        @SuppressLint("WrongConstant")
        protected void onPreExecute() {
            CMFragment.this.listProgress.setVisibility(View.VISIBLE);
            CMFragment.this.listView.setVisibility(View.GONE);
            CMFragment.this.number.clear();
            CMFragment.this.in.clear();
            CMFragment.this.out.clear();
            CMFragment.this.rawOutValues.clear();
            CMFragment.this.chartValues.clear();
            CMFragment.this.sum.clear();
            CMFragment.this.total = 0;
            CMFragment.this.passIndex = 0;
        }

        @Override
        @SuppressLint("WrongConstant")
        protected Boolean doInBackground(String... param) {
            try {
                CMFragment.this.dbHelper = new DbHelper(CMFragment.this.getActivity());
                // startDate comes from HelperUtils.getStartMonth, using the billing day parsed
                // from the bill limit setting; endDate is today at 23:59:00.
                CMFragment.this.startDate = HelperUtils.getStartMonth(Integer.valueOf(ConfigProperties.getBillLimit().split(" ")[1]));
                CMFragment.this.endDate = Calendar.getInstance();
                CMFragment.this.endDate.set(Calendar.HOUR_OF_DAY, 23);
                CMFragment.this.endDate.set(Calendar.MINUTE, 59);
                CMFragment.this.endDate.set(Calendar.SECOND, 0);
                while (CMFragment.this.passIndex < 2 && CMFragment.this.out.size() < 13) {
                    do {
                        // Every period gets a "> day Mon year" label even when its cursor is
                        // empty, so number can hold more entries than in, out and sum.
                        String displayName = CMFragment.this.startDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + " " + CMFragment.this.startDate.get(Calendar.YEAR);
                        CMFragment.this.number.add("> " + CMFragment.this.startDate.get(Calendar.DAY_OF_MONTH) + " " + displayName);
                        Cursor c;
                        // Type 3 reads roaming calls or SMSROAMING messages; otherwise ordinary
                        // calls or sms are read, chosen by the "calls" test on the argument.
                        if (CMFragment.this.type == 3) {
                            if (param[0].contains("calls")) {
                                c = CMFragment.this.dbHelper.getTimeCallsRoaming(CMFragment.this.startDate.getTimeInMillis(), CMFragment.this.endDate.getTimeInMillis());
                            } else {
                                c = CMFragment.this.dbHelper.getTimeMsg(CMFragment.this.startDate.getTimeInMillis(), CMFragment.this.endDate.getTimeInMillis(), " AND type like 'SMSROAMING'");
                            }
                        } else if (param[0].contains("calls")) {
                            c = CMFragment.this.dbHelper.getTimeCalls(CMFragment.this.startDate.getTimeInMillis(), CMFragment.this.endDate.getTimeInMillis());
                        } else {
                            c = CMFragment.this.dbHelper.getTimeMsg(CMFragment.this.startDate.getTimeInMillis(), CMFragment.this.endDate.getTimeInMillis(), " AND type like 'sms'");
                        }
                        c.moveToFirst();
                        if (c.getCount() != 0) {
                            CMFragment.this.in.add(CMFragment.this.obraboti(c.getInt(0)));
                            CMFragment.this.out.add(CMFragment.this.obraboti(c.getInt(1)));
                            CMFragment.this.sum.add(CMFragment.this.obraboti(c.getInt(0) + c.getInt(1)));
                            CMFragment.this.rawOutValues.add(c.getLong(1));
                            if (CMFragment.this.getArguments().getString("type").contains("calls")) {
                                CMFragment.this.chartValues.add(c.getLong(1) / 60);
                            } else {
                                CMFragment.this.chartValues.add(c.getLong(1));
                            }
                            // Here total and rawOutValues cover every period, so each percentage
                            // is a share of all listed periods.
                            CMFragment.this.total += c.getInt(1);
                        }
                        c.close();
                        // The previous start becomes the new end and the start moves back one
                        // calendar month, so consecutive periods meet without gaps.
                        CMFragment.this.endDate.setTimeInMillis(CMFragment.this.startDate.getTimeInMillis());
                        CMFragment.this.startDate.add(Calendar.MONTH, -1);
                    } while (CMFragment.this.out.size() < 13);
                    CMFragment.this.passIndex++;
                }

                DatabaseManager.getInstance(CMFragment.this.dbHelper).closeDatabase();

                // Append each month's share of the total; the list is rotated in place
                for (int i = 0; i < CMFragment.this.out.size(); i++) {
                    if (CMFragment.this.total == 0) {
                        CMFragment.this.total = 1;
                    }
                    CMFragment.this.out.add(CMFragment.this.out.get(0) + "\n" + String.format("%.1f", (float) (CMFragment.this.rawOutValues.get(i) * 100) / CMFragment.this.total) + "%");
                    CMFragment.this.out.remove(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        @SuppressLint("WrongConstant")
        protected void onPostExecute(Boolean result) {
            try {
                CMFragment.this.contentAdapter = new CMAdapter((MainActivity) CMFragment.this.getActivity(), CMFragment.this.getArguments().getString("type"), new ArrayList<>(CMFragment.this.number), new ArrayList<>(CMFragment.this.in), new ArrayList<>(CMFragment.this.out), new ArrayList<>(CMFragment.this.sum), null);
                CMFragment.this.listView.setAdapter(CMFragment.this.contentAdapter);
                CMFragment.this.listProgress.setVisibility(View.GONE);
                CMFragment.this.listView.setVisibility(View.VISIBLE);
                if (CMFragment.this.number.size() == 0) {
                    CMFragment.this.empty.setVisibility(View.VISIBLE);
                } else {
                    CMFragment.this.empty.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the range and the mode, so a recreated fragment reopens the same view with the
        // same range.
        outState.putInt("MIN", this.min);
        outState.putInt("MAX", this.max);
        outState.putInt("TYPE", this.type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored values replace the field defaults before the range bar is set up and the mode
        // is run again.
        if (savedInstanceState != null) {
            this.min = savedInstanceState.getInt("MIN");
            this.max = savedInstanceState.getInt("MAX");
            this.type = savedInstanceState.getInt("TYPE");
        }
        View view = inflater.inflate(R.layout.data_list_frag_lay, container, false);
        this.listView = (ParallaxListView) view.findViewById(R.id.dList);
        // An empty adapter is attached at once, so the list has one before any task finishes.
        this.contentAdapter = new CMAdapter((MainActivity) getActivity(), getArguments().getString("type"), new ArrayList<>(this.number), new ArrayList<>(this.in), new ArrayList<>(this.out), new ArrayList<>(this.sum), null);
        this.listView.setAdapter(this.contentAdapter);
        this.empty = (TextView) view.findViewById(R.id.empty);
        this.listProgress = (ProgressBar) view.findViewById(R.id.listProgress);
        this.seekBar = (MyRangeBar) view.findViewById(R.id.rangebar);
        this.chartContainer = (LinearLayout) view.findViewById(R.id.chart);
        // Example: a density of 2.0 gives ceil(2.5) = 3, and 1.5 gives ceil(2.0) = 2.
        this.density = (int) Math.ceil(getActivity().getResources().getDisplayMetrics().density + 0.5f);
        // initRangeBar calls getText, which sets the startDate and endDate that getApp depends on.
        initRangeBar();
        int currentType = this.type;
        // Any value other than 0, 1 or 2 falls through to the roaming mode.
        if (currentType == 0) {
            executeApp();
        } else if (currentType == 1) {
            executePeriod(true);
        } else if (currentType == 2) {
            executePeriod(false);
        } else {
            executeRoaming();
        }
        return view;
    }

    @SuppressLint("WrongConstant")
    public void executeApp() {
        this.type = 0;
        this.seekBar.setVisibility(View.VISIBLE);
        // Only this mode shows the range bar. Refreshing its label through getText also resets
        // startDate and endDate for the task.
        this.seekBar.setText(getText(this.min, this.max));
        // The task is kept in async so that a later range change can cancel it.
        this.async = new getApp();
        this.async.execute(getArguments().getString("type"));
    }

    @SuppressLint("WrongConstant")
    public void executePeriod(boolean daily) {
        // These modes compute their own dates, so the range bar is hidden; their tasks are not
        // kept in async.
        this.seekBar.setVisibility(View.GONE);
        if (daily) {
            this.type = 1;
            new getDaily().execute(getArguments().getString("type"));
            return;
        }
        this.type = 2;
        new getMonthly().execute(getArguments().getString("type"));
    }

    @SuppressLint("WrongConstant")
    public void executeRoaming() {
        this.seekBar.setVisibility(View.GONE);
        // getMonthly checks type == 3, so type must be set before execute.
        this.type = 3;
        new getMonthly().execute(getArguments().getString("type"));
    }

    private void initRangeBar() {
        // Bar values run from 1 to 31, the same scale getText converts to dates.
        this.seekBar.setRangeValues(1, 31);
        this.seekBar.setSelectedMinValue(this.min);
        this.seekBar.setSelectedMaxValue(this.max);
        this.seekBar.setText(getText(this.min, this.max));
        // Notifying while dragging keeps the label up to date; the data reload waits until the
        // thumb is released.
        this.seekBar.setNotifyWhileDragging(true);
        this.seekBar.setOnRangeSeekBarChangeListener(new MyRangeBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(MyRangeBar<Integer> bar, Integer minValue, Integer maxValue) {
                CMFragment.this.min = minValue;
                CMFragment.this.max = maxValue;
                CMFragment.this.seekBar.setText(CMFragment.this.getText(CMFragment.this.min, CMFragment.this.max));
                // A reload runs only on release. The running getApp is cancelled first, and a
                // cancelled AsyncTask does not get its onPostExecute, so it cannot replace the new
                // list.
                if (!bar.isDragging) {
                    if (CMFragment.this.async != null) {
                        CMFragment.this.async.cancel(true);
                    }
                    CMFragment.this.async = new getApp();
                    CMFragment.this.async.execute(CMFragment.this.getArguments().getString("type"));
                }
            }
        });
    }

    @SuppressLint({"WrongConstant"})
    private String getText(int min, int max) {
        this.startDate = Calendar.getInstance();
        this.startDate.add(Calendar.DATE, min - 31);
        this.month = "";
        this.month += this.startDate.get(Calendar.DAY_OF_MONTH) + " " + this.startDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + " - ";
        this.endDate = Calendar.getInstance();
        this.endDate.add(Calendar.DATE, max - 31);
        this.month += this.endDate.get(Calendar.DAY_OF_MONTH) + " " + this.endDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);
        return this.month;
    }

    /**
     * Formats an amount for display. For calls the value is taken as seconds and shown in hours
     * from 3600 upwards, otherwise in minutes; for messages it is a count. Examples: 5400 gives
     * "1.5 h", 90 gives "1.5 min", and 12 messages give "12 sms", with the default locale's
     * decimal separator.
     */
    public String obraboti(int time) {
        String result;
        if (getArguments().getString("type").contains("calls")) {
            // The test uses integer division, so 3599 seconds stays in minutes and prints as "60.0
            // min".
            if (time / 60 / 60 > 0) {
                result = String.format("%.1f", time / 60.0f / 60.0f);
                result = result + " h";
            } else {
                result = String.format("%.1f", time / 60.0f);
                result = result + " min";
            }
        } else {
            result = time + " sms";
        }
        return result;
    }

    /**
     * Looks a number up in the contacts provider and returns "number\nname" when a contact is
     * found and the bare number when not; null or empty input, or a null cursor, gives "". Each
     * branch also appends a photo or null to icon, giving icon an entry for the row getApp is
     * about to add to number.
     */
    public String getContactName(Context context, String phoneNumber) {
        if (context != null && phoneNumber != null) {
            if (!phoneNumber.equalsIgnoreCase("")) {
                try {
                    Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)), new String[]{"display_name", "_id"}, null, null, null);
                    if (cursor == null) {
                        icon.add(null);
                        return "";
                    }
                    String result;
                    String displayName = null;
                    if (cursor.moveToFirst()) {
                        displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                        int id = cursor.getColumnIndex("_id");
                        // The photo is opened by the contact's _id through
                        // ContactsContract.Contacts; a null stream means the contact has no photo.
                        InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(cursor.getString(id))));
                        if (inputStream != null) {
                            icon.add(BitmapFactory.decodeStream(inputStream));
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                if (icon.size() != number.size()) {
                                    icon.add(null);
                                }
                            }
                        } else {
                            icon.add(null);
                        }
                    } else {
                        icon.add(null);
                    }
                    // The cursor is closed before the result is built, whether or not a contact
                    // was found.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    if (displayName != null) {
                        result = phoneNumber + "\n" + displayName;
                    } else {
                        result = phoneNumber;
                    }
                    return result;
                } catch (Exception e2) {
                    // A failing lookup still appends a null icon and then falls through to return
                    // the bare number.
                    icon.add(null);
                }
            } else {
                icon.add(null);
                return "";
            }
        } else {
            icon.add(null);
            return "";
        }
        return phoneNumber;
    }
}
