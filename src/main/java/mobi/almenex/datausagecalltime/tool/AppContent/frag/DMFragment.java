/*
 * Shows the device's data usage as a list of rows, each with received, sent and total amounts and
 * a percentage share, in one of five modes: per app over a chosen day range, daily, monthly,
 * roaming or tethering. The mode lives in `type`, is saved across recreation and picks which
 * AsyncTask starts. Every task clears the shared parallel lists on the UI thread and fills them
 * from `DbHelper` cursors in the background. It then rewrites each `sum` entry with its share of
 * `total`, and `onPostExecute` hands copies of the lists to a fresh `TrAdapter`. The per-app task
 * reads the `startTime`/`endTime` window that `getText` last set from the range bar.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.frag;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.AppContent.db.DatabaseManager;
import mobi.almenex.datausagecalltime.tool.AppContent.db.DbHelper;
import mobi.almenex.datausagecalltime.tool.AppContent.help.HelperUtils;
import mobi.almenex.datausagecalltime.tool.AppContent.help.MyRangeBar;
import mobi.almenex.datausagecalltime.tool.AppContent.parallax.ParallaxListView;
import mobi.almenex.datausagecalltime.tool.R;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class DMFragment extends Fragment {
	LinearLayout chartContainer;
	/**
	 * Mode selector: 0 per app, 1 daily, 2 monthly, 3 roaming, 4 tethering; any other value falls
	 * through to tethering in onCreateView.
	 */
	int type = 0;
	TrAdapter adapter;
	/**
	 * Bar heights, one per row: the row's KB total divided by 1024, so whole MB.
	 */
	ArrayList<Long> chartValues = new ArrayList<Long>();
	private View mChart;
	ArrayList<String> chart = new ArrayList<String>();
	/**
	 * Scale factor for chart text, spacing and margins, computed in onCreateView.
	 */
	private int density = 1;
	MyRangeBar<Integer> seekBar;
	/**
	 * Counts passes of the outer loop in getMonthly and getDaily, which stops after two.
	 */
	int loopCount = 0;
	ArrayList<Drawable> icon = new ArrayList<Drawable>();
	public static String Lock = "dblock";
	long installed = 0;
	/**
	 * Range bar positions run 1..31, with 31 meaning today; getText turns position p into a date p
	 * - 31 days from now.
	 */
	int max = 31;
	/**
	 * The billing limit's second space-separated token is parsed as an integer. If
	 * getDaysFromBilling returns 10, min is 21, which getText maps to ten days before today.
	 */
	int min = max
			- HelperUtils.getDaysFromBilling(Integer.valueOf(ConfigProperties
					.getBillLimit().split(" ")[1]));
	/**
	 * Kept so a new range selection can cancel the per-app query still running.
	 */
	private getApp async;
	String month = "";
	Calendar startTime, endTime;
	/**
	 * name, received, sent, sum and totals are parallel: index i of each describes the same row.
	 */
	ArrayList<String> name = new ArrayList<String>();
	ArrayList<String> received = new ArrayList<String>();
	ArrayList<Long> totals = new ArrayList<Long>();
	ArrayList<String> sent = new ArrayList<String>();
	ArrayList<String> sum = new ArrayList<String>();
	DbHelper dbHelper;
	ProgressBar listProgress;
	TextView empty;
	ParallaxListView listView;
	/**
	 * Sum of all row totals, used as the denominator of the percentages.
	 */
	long total = 0;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same keys in onCreateView.
		outState.putInt("MIN", min);
		outState.putInt("MAX", max);
		outState.putInt("TYPE", type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		rootView = inflater.inflate(R.layout.data_list_frag_lay, container,
				false);
		// Restored before initRangeBar and before the mode dispatch, so both use the saved range
		// and mode.
		if (savedInstanceState != null) {
			min = savedInstanceState.getInt("MIN");
			max = savedInstanceState.getInt("MAX");
			type = savedInstanceState.getInt("TYPE");
		}
		listView = (ParallaxListView) rootView.findViewById(R.id.dList);
		// Takes copies of the lists, which are still empty on first creation.
		adapter = new TrAdapter(getActivity(), new ArrayList<String>(name),
				new ArrayList<String>(received), new ArrayList<String>(sent),
				new ArrayList<String>(sum), new ArrayList<Drawable>(icon));
		listView.setAdapter(adapter);
		empty = (TextView) rootView.findViewById(R.id.empty);
		listProgress = (ProgressBar) rootView.findViewById(R.id.listProgress);
		seekBar = (MyRangeBar<Integer>) rootView.findViewById(R.id.rangebar);
		chartContainer = (LinearLayout) rootView.findViewById(R.id.chart);
		// Rounds density + 0.5 up, e.g. 2.0 gives 3 and 1.5 gives 2.
		density = (int) Math.ceil(0.5f + getActivity().getResources()
				.getDisplayMetrics().density);
		// Through getText this also sets startTime and endTime, which getApp needs before it runs.
		initRangeBar();
		try {
			// The install time bounds how far back the period loops walk; if the lookup fails it
			// stays 0.
			installed = getActivity()
					.getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("DMFragmentEx", e.getLocalizedMessage());
		}
		if (type == 0)
			executeApp();
		else if (type == 1)
			executePeriod(true);
		else if (type == 2)
			executePeriod(false);
		else if (type == 3)
			executeRoaming();
		else
			executeTethering();
		return rootView;
	}

	@SuppressLint("WrongConstant")
	public void executeApp() {
		type = 0;
		seekBar.setVisibility(View.VISIBLE);
		// Besides updating the label, getText refreshes the startTime/endTime window that getApp
		// queries.
		seekBar.setText(getText(min, max));
		async = new getApp();
		async.execute(getArguments().getString("type"));
	}

	@SuppressLint("WrongConstant")
	public void executePeriod(boolean period) {
		seekBar.setVisibility(View.GONE);
		chartContainer.setVisibility(View.VISIBLE);
		if (period) {
			type = 1;
			new getDaily().execute(getArguments().getString("type"));
		} else {
			type = 2;
			new getMonthly().execute(getArguments().getString("type"));
		}
	}

	@SuppressLint("WrongConstant")
	public void executeRoaming() {
		seekBar.setVisibility(View.GONE);
		chartContainer.setVisibility(View.VISIBLE);
		type = 3;
		// Passes a fixed query clause in place of the fragment's "type" argument; getMonthly
		// forwards it to getTimeT.
		new getMonthly().execute(" AND type like '" + "mobileroaming" + "'");
	}

	@SuppressLint("WrongConstant")
	public void executeTethering() {
		seekBar.setVisibility(View.GONE);
		chartContainer.setVisibility(View.VISIBLE);
		type = 4;
		new getMonthly().execute(" AND type like '" + "wifitether" + "'");
	}

	private void initRangeBar() {
		// With notify-while-dragging on, the listener fires on every move; the label follows the
		// thumbs live, but the query only restarts once the drag ends, after cancelling the
		// running task.
		seekBar.setRangeValues(1, 31);
		seekBar.setSelectedMinValue(min);
		seekBar.setSelectedMaxValue(max);
		seekBar.setText(getText(min, max));
		seekBar.setNotifyWhileDragging(true);
		seekBar.setOnRangeSeekBarChangeListener(new MyRangeBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(MyRangeBar<Integer> bar,
					Integer minValue, Integer maxValue) {
				min = minValue;
				max = maxValue;
				seekBar.setText(getText(min, max));
				if (!bar.isDragging) {
					if (async != null) {
						async.cancel(true);
					}
					async = new getApp();
					async.execute(getArguments().getString("type"));
				}
			}
		});
	}

	@SuppressLint("WrongConstant")
	private String getText(int min, int max) {
		startTime = Calendar.getInstance();
		startTime.add(Calendar.DAY_OF_MONTH, min - 31);
		month = "";
		month += startTime.get(Calendar.DAY_OF_MONTH)
				+ " "
				+ startTime.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US)
				+ " - ";
		endTime = Calendar.getInstance();
		endTime.add(Calendar.DAY_OF_MONTH, max - 31);
		month += endTime.get(Calendar.DAY_OF_MONTH)
				+ " "
				+ endTime.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);
		return month;
	}

	// Formats a size given in kilobytes as KB, MB or GB.
	public String obraboti(int kilobytes) {
		// Input is in KB. 500 gives "500 KB", 1536 gives mb 1 and "1.5 MB", and 3145728 gives mb
		// 3072 and "3.0 GB". Any result with mb of 0 or below takes the KB branch.
		int mb = kilobytes / 1024;
		if (mb / 1024 > 0)
			return String.format("%.1f", ((kilobytes / 1024f) / 1024f)) + " GB";
		else if (mb > 0)
			return String.format("%.1f", (kilobytes / 1024f)) + " MB";
		else if (mb < 1)
			return kilobytes + " KB";
		return 0 + " KB";
	}

	public void addChart() {
		Long[] values = chartValues.toArray(new Long[chartValues.size()]);
		XYMultipleSeriesRenderer renderer = buildBarRenderer(Color
				.parseColor("#77c4d3"));
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		try {
			// The y axis tops out 10% above the largest bar, e.g. 200 becomes 220. On an empty
			// list Collections.max throws, and the catch falls back to a 0..1 axis.
			setChartSettings(renderer, 0.5, sum.size() + 0.5, 0,
					Collections.max(chartValues)
							+ ((Collections.max(chartValues)) * 0.1),
					Color.BLACK, Color.BLACK);
		} catch (Exception e) {
			// The x range 0.5..n+0.5 centres n bars on the integer positions 1..n.
			setChartSettings(renderer, 0.5, sum.size() + 0.5, 0, 1, Color.BLACK,
					Color.BLACK);
		}
		renderer.setXLabels(0);
		renderer.setYLabels(8);
		for (int i = 1; i <= name.size(); i++) {
			// Entry i-1 goes to x = size - i + 1, so the first and newest entry is drawn
			// rightmost. This matches buildBarDataset's reversed order.
			renderer.addXTextLabel(chart.size() - i + 1, chart.get(i - 1));
		}
		mChart = ChartFactory.getBarChartView(getActivity(),
				buildBarDataset("", values), renderer, BarChart.Type.DEFAULT);
		chartContainer.removeAllViews();
		chartContainer.addView(mChart);
	}

	protected XYMultipleSeriesRenderer buildBarRenderer(int color) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setLegendHeight(40);
		renderer.setLabelsTextSize(5 * density);
		renderer.setLegendTextSize(5 * density);
		renderer.setBarSpacing(density);
		renderer.setYLabelsPadding(density);
		renderer.setMarginsColor(Color.parseColor("#EEEDED"));
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.parseColor("#FBFBFC"));
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setChartValuesSpacing(density);
		r.setColor(color);
		renderer.addSeriesRenderer(r);
		return renderer;
	}

	protected XYMultipleSeriesDataset buildBarDataset(String title,
			Long[] values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		CategorySeries series = new CategorySeries(title);
		int length = values.length;
		for (int i = 0; i < length; i++) {
			series.add(values[length - i - 1]);
		}
		dataset.addSeries(series.toXYSeries());
		return dataset;
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			double xMin, double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		// achartengine's margin order is top, left, bottom, right; the wide left margin holds the
		// right-aligned y labels.
		renderer.setMargins(new int[] { density, density * 20, density * 5,
				density });
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		// Pan and zoom are both off, so the chart stays fixed at the axis limits set above.
		renderer.setPanEnabled(false, false);
		renderer.setZoomRate(0.3f);
		renderer.setZoomEnabled(false, false);
	}

	private class getMonthly extends AsyncTask<String, Void, Boolean> {
		@SuppressLint("WrongConstant")
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread, so the shared lists and counters are reset before
			// doInBackground appends to them.
			listProgress.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			chartContainer.setVisibility(View.GONE);
			name.clear();
			received.clear();
			sent.clear();
			totals.clear();
			chartValues.clear();
			sum.clear();
			chart.clear();
			total = 0;
			loopCount = 0;
		}

		@SuppressLint("WrongConstant")
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				dbHelper = new DbHelper(getActivity());
				// Start of the current billing period, from the same billing day that sets min.
				startTime = HelperUtils.getStartMonth(Integer
						.valueOf(ConfigProperties.getBillLimit().split(" ")[1]));
				endTime = Calendar.getInstance();
				endTime.set(Calendar.HOUR_OF_DAY, 23);
				endTime.set(Calendar.MINUTE, 59);
				endTime.set(Calendar.SECOND, 0);
				// The inner loop walks back one month per pass. After each query the end becomes
				// the old start and the start moves back a month, so the windows are contiguous.
				// It stops after 13 rows with data or once the start reaches the install time.
				while (loopCount < 2 && sum.size() < 13
						&& (endTime.getTimeInMillis() > installed)) {
					do {
						// A label is added for every window queried, while the other lists grow
						// only when the cursor has rows.
						name.add("> " + startTime.get(Calendar.DAY_OF_MONTH)
								+ " "
								+ startTime.getDisplayName(Calendar.MONTH, Calendar.SHORT,
										Locale.US) + " "
								+ startTime.get(Calendar.YEAR));
						Cursor c = dbHelper.getTimeT(args[0],
								startTime.getTimeInMillis(),
								endTime.getTimeInMillis());
						c.moveToFirst();
						if (c.getCount() != 0) {
							// Column 0 is received and column 1 is sent, both in KB as obraboti
							// expects.
							received.add(obraboti(c.getInt(0)));
							sent.add(obraboti(c.getInt(1)));
							sum.add(obraboti(c.getInt(0) + c.getInt(1)));
							chart.add(startTime.getDisplayName(
									Calendar.MONTH, Calendar.SHORT, Locale.US));
							totals.add(c.getLong(0) + c.getLong(1));
							// Integer division truncates, e.g. 1536 KB gives 1.
							chartValues.add((c.getLong(0) + c.getLong(1))
									/ (1024));
							total += c.getInt(0) + c.getInt(1);
						}
						c.close();
						endTime.setTimeInMillis(startTime.getTimeInMillis());
						startTime.add(Calendar.MONTH, -1);
					} while (sum.size() < 13
							&& (startTime.getTimeInMillis() > installed));
					loopCount++;
				}
				// Closed only after all windows have been queried.
				DatabaseManager.getInstance(dbHelper).closeDatabase();
				// Append each entry's share of the total as a percentage
				for (int t = 0; t < sum.size(); t++) {
					if (total == 0)
						total = 1;
					// Each pass takes the head, appends its percentage, adds it at the tail and
					// drops the head, so after size passes every entry is rewritten in its
					// original order. Totals 300 and 100 give 75.0% and 25.0%. A zero total
					// becomes 1 to avoid dividing by zero.
					sum.add(sum.get(0)
							+ "\n"
							+ String.format(
									"%.1f",
									((float) (totals.get(t) * 100) / total))
							+ "%");
					sum.remove(0);
				}
			} catch (Exception e) {
				// Lists filled up to the failure are kept, and the task still reports true.
				e.printStackTrace();
			}
			return true;
		}

		@SuppressLint("WrongConstant")
		@Override
		protected void onPostExecute(Boolean success) {
			try {
				// Period rows have no icons, so null is passed.
				adapter = new TrAdapter(getActivity(), new ArrayList<String>(
						name), new ArrayList<String>(received),
						new ArrayList<String>(sent), new ArrayList<String>(sum),
						null);
				listView.setAdapter(adapter);
				listProgress.setVisibility(View.GONE);
				chartContainer.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				// The chart is built only when there are rows.
				if (name.size() == 0)
					empty.setVisibility(View.VISIBLE);
				else {
					empty.setVisibility(View.GONE);
					addChart();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private class getDaily extends AsyncTask<String, Void, Boolean> {
		@SuppressLint("WrongConstant")
		@Override
		protected void onPreExecute() {
			listProgress.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			chartContainer.setVisibility(View.GONE);
			name.clear();
			received.clear();
			sent.clear();
			totals.clear();
			chartValues.clear();
			sum.clear();
			chart.clear();
			total = 0;
			loopCount = 0;
		}

		@SuppressLint("WrongConstant")
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				dbHelper = new DbHelper(getActivity());
				// Walks day by day backwards from today, each query covering 00:00:00 to 23:59:59
				// of one day.
				startTime = Calendar.getInstance();
				endTime = Calendar.getInstance();
				int day = startTime.get(Calendar.DAY_OF_MONTH);
				startTime.set(Calendar.HOUR_OF_DAY, 0);
				startTime.set(Calendar.MINUTE, 0);
				startTime.set(Calendar.SECOND, 0);
				endTime.set(Calendar.HOUR_OF_DAY, 23);
				endTime.set(Calendar.MINUTE, 59);
				endTime.set(Calendar.SECOND, 59);
				while (loopCount < 2
						&& (endTime.getTimeInMillis() > installed)) {
					do {
						// Start and end are moved to the same day, so each window is exactly one
						// calendar day.
						startTime.set(Calendar.DAY_OF_MONTH, day);
						endTime.set(Calendar.DAY_OF_MONTH, day);
						Cursor c = dbHelper.getTimeT(args[0],
								startTime.getTimeInMillis(),
								endTime.getTimeInMillis());
						if (c.getCount() != 0) {
							name.add(startTime.get(Calendar.DAY_OF_MONTH) + " "
									+ startTime.getDisplayName(Calendar.MONTH,
											Calendar.SHORT, Locale.US) + " "
									+ startTime.get(Calendar.YEAR));
							received.add(obraboti(c.getInt(0)));
							sent.add(obraboti(c.getInt(1)));
							sum.add(obraboti(c.getInt(0) + c.getInt(1)));
							chart.add(startTime.get(Calendar.DAY_OF_MONTH) + "");
							chartValues.add((c.getLong(0) + c.getLong(1))
									/ (1024));
							// Only rows from the first pass feed totals and total, which keeps
							// totals index-aligned with the sum entries rewritten below.
							if (loopCount == 0) {
								totals.add(c.getLong(0) + c.getLong(1));
								total += c.getInt(0) + c.getInt(1);
							}
						}
						c.close();
						day--;
						// The pass ends at the month's 1st or at the install day.
						if (day < 1 || startTime.getTimeInMillis() <= installed)
							break;
					} while (true);
					// Runs before the second pass adds rows, so only first-pass entries gain a
					// percentage.
					if (loopCount == 0) {
						// Append each entry's share of the total as a percentage
						for (int t = 0; t < sum.size(); t++) {
							if (total == 0)
								total = 1;
							sum.add(sum.get(0)
									+ "\n"
									+ String.format("%.1f",
											((float) (totals.get(t) * 100) / total))
									+ "%");
							sum.remove(0);
						}
					}
					// Steps both calendars back one month and restarts from that month's last day,
					// e.g. 28 for February in a non-leap year.
					startTime.set(Calendar.MONTH, startTime.get(Calendar.MONTH) - 1);
					day = startTime.getActualMaximum(Calendar.DAY_OF_MONTH);
					endTime.set(Calendar.MONTH, endTime.get(Calendar.MONTH) - 1);
					endTime.set(Calendar.DAY_OF_MONTH, day);
					loopCount++;
				}
				DatabaseManager.getInstance(dbHelper).closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@SuppressLint("WrongConstant")
		@Override
		protected void onPostExecute(Boolean success) {
			try {
				adapter = new TrAdapter(getActivity(), new ArrayList<String>(
						name), new ArrayList<String>(received),
						new ArrayList<String>(sent), new ArrayList<String>(sum),
						null);
				listView.setAdapter(adapter);
				listProgress.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				chartContainer.setVisibility(View.VISIBLE);
				if (name.size() == 0)
					empty.setVisibility(View.VISIBLE);
				else {
					empty.setVisibility(View.GONE);
					addChart();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Per-app totals for the window last set by getText from the range bar.
	 */
	private class getApp extends AsyncTask<String, Void, Boolean> {
		@SuppressLint("WrongConstant")
		@Override
		protected void onPreExecute() {
			listProgress.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			// Waits for a cancelled task that is still filling the shared lists.
			synchronized (name) {
				name.clear();
				received.clear();
				sent.clear();
				totals.clear();
				sum.clear();
				icon.clear();
				total = 0;
			}
		}

		@SuppressLint("WrongConstant")
		@Override
		protected Boolean doInBackground(String... args) {
			// A detached fragment has no activity, so the task ends without querying.
			if (getActivity() == null)
				return true;
			dbHelper = new DbHelper(getActivity());
			// Widens the window to whole days: midnight at the start, 23:59:59 at the end.
			startTime.set(Calendar.HOUR_OF_DAY, 0);
			startTime.set(Calendar.MINUTE, 0);
			startTime.set(Calendar.SECOND, 0);
			endTime.set(Calendar.HOUR_OF_DAY, 23);
			endTime.set(Calendar.MINUTE, 59);
			endTime.set(Calendar.SECOND, 59);
			// Columns: 0 package name, 1 received, 2 sent, 3 total.
			Cursor c = dbHelper.getAppTrafficMonth(args[0], startTime, endTime);
			PackageManager pm = getActivity().getPackageManager();
			c.moveToFirst();
			// The lists are shared with the task that replaces this one on a range change: its
			// onPreExecute waits for this block, and once cancelled this task adds no more rows.
			synchronized (name) {
				if ((c.getCount() != 0) && !isCancelled()) {
					do {
						try {
							// If the package can't be resolved, the row keeps its package name and
							// has no icon.
							name.add(pm
									.getApplicationInfo(c.getString(0), 0)
									.loadLabel(pm).toString());
							icon.add(pm.getApplicationInfo(c.getString(0), 0)
									.loadIcon(pm));
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							name.add(c.getString(0));
							icon.add(null);
						}
						received.add(obraboti(c.getInt(1)));
						sent.add(obraboti(c.getInt(2)));
						sum.add(obraboti(c.getInt(3)));
						totals.add(c.getLong(3));
						total += c.getInt(3);
					} while (c.moveToNext() && !isCancelled());
				}
				c.close();
				DatabaseManager.getInstance(dbHelper).closeDatabase();
				// Append each entry's share of the total as a percentage
				for (int t = 0; t < sum.size(); t++) {
					if (total == 0)
						total = 1;
					sum.add(sum.get(0)
							+ "\n"
							+ String.format("%.1f",
									((float) (totals.get(t) * 100) / total))
							+ "%");
					sum.remove(0);
				}
			}
			return true;
		}

		@SuppressLint("WrongConstant")
		@Override
		protected void onPostExecute(Boolean success) {
			try {
				// Unlike the period modes, the app list passes icons.
				adapter = new TrAdapter(getActivity(), new ArrayList<String>(
						name), new ArrayList<String>(received),
						new ArrayList<String>(sent), new ArrayList<String>(sum),
						new ArrayList<Drawable>(icon));
				listView.setAdapter(adapter);
				listProgress.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (name.size() == 0)
					empty.setVisibility(View.VISIBLE);
				else
					empty.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
