/*
 * Static helpers that fill charting-library line and bar charts with walk, distance, pace, calorie
 * and sleep figures from the activity's DashboardViewModel, as daily series and as per-month
 * series. Each setup method takes the same path: it clears the chart and turns records into plot
 * models placed at their list index. It then wraps them in a data set and sets an x-axis formatter
 * that maps each index back to a day number or a month name. Finally it adds dashed limit lines
 * where a month or year begins, styles the right axis, and scrolls to the newest entries. The two
 * sleep setups also attach selection listeners that fill the card's detail views and draw one
 * horizontal stacked bar through showDailySleepBar or showMonthlySleepBar. Monthly sleep averages
 * come from buildMonthlySleepMap and aggregateMonthlySleep and live in two static fields, so every
 * caller shares one cache that setupSleepMonthlyChart rebuilds once it is older than 15 minutes.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import lanvivel.commons.model.fitness.FitnessDataModel;

import com.renvaria.android.titanconnected.model.SleepDataGraphPlotModel;
import com.renvaria.android.titanconnected.model.WalkDataGraphPlotModel;
import com.renvaria.android.titanconnected.ui.activities.DashboardActivity;
import com.renvaria.android.titanconnected.ui.dashboard.MarkerViewPopup;
import com.renvaria.android.titanconnected.ui.dashboard.viewmodel.DashboardViewModel;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import renvaria.com.ss01.sleep.filtering.SleepDataModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;


import unnamed.DashboardActivityAdapter.CardViewHolder;
import android.arch.lifecycle.ViewModelProviders;
import com.google.common.primitives.Floats;
import com.google.common.primitives.Ints;
import android.support.v4.content.ContextCompat;

/**
 * Every member is static. The only state kept between calls is sleepCache and lastFetchTime, which
 * are read and written without any synchronization, so all charts in the process see the same
 * cached monthly sleep averages.
 */
public class SleepChartBuilder {

    /**
     * Log tag used only by the stacked-bar selection listeners in showDailySleepBar and
     * showMonthlySleepBar.
     */
    private static final String TAG = "aje";

    /**
     * Walk daily chart
     * @param context FragmentActivity
     * @param chart Linechart that is displayed
     */
    public static void setupWalkDailyChart(FragmentActivity context, LineChart chart) {
        // Clear the chart
        chart.clear();
        // Limit lines are held by the axis rather than by the chart data, so they are removed here
        // as well as cleared. Without this step, every call on the same chart would add another
        // set of month lines on top of the old ones.
        chart.getXAxis().removeAllLimitLines();
        // Months array
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        // Build chart object
        List<WalkDataGraphPlotModel> walkDataGraphPlotModels = new ArrayList<>();
        // Build limit line object
        List<LimitLine> limitLineList = new ArrayList<>();
        // Build a unique list of months
        ArrayList<Integer> monthList = new ArrayList<>();
        // Get the data to be plotted in the chart
        List<FitnessDataModel> fitnessDataModels = ViewModelProviders.of(context).get(DashboardViewModel.class).getFitnessData();
        // Sort the list
        Collections.sort(fitnessDataModels, new FitnessDateComparator());
        // Parse dates
        SimpleDateFormat fromSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Insert records
        for (int i = 0; i < fitnessDataModels.size(); i++) {
            // A row whose step text is empty is skipped, but i still advances, so each kept row's
            // x position equals its index in fitnessDataModels. The labels array built below uses
            // the same indexing. Example: if row 2 is empty, rows 0, 1 and 3 plot at x 0, 1 and 3,
            // with no point at 2.
            if (!AppUtils.isEmptyString(fitnessDataModels.get(i).getValue())) {
                // Integer.valueOf needs the text to be a plain whole number. Text such as "12.5"
                // throws NumberFormatException, nothing here catches it, and the setup stops with
                // the chart already cleared.
                walkDataGraphPlotModels.add(new WalkDataGraphPlotModel(i, Integer.valueOf(fitnessDataModels.get(i).getValue())));
                // Parse dates
                try {
                    // Dates must be in yyyy-MM-dd form. When a date fails to parse, the catch
                    // prints the error and the row's value is still plotted, because the point was
                    // added before the parse.
                    Date date = fromSimpleDateFormat.parse(fitnessDataModels.get(i).getDate());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Add to unique month list
                    if (!monthList.contains(calendar.get(Calendar.MONTH))) {
                        monthList.add(calendar.get(Calendar.MONTH));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // Graph data points
        List<Entry> values = new ArrayList<>();
        // Add the data for the chart
        for (int i = 0; i < walkDataGraphPlotModels.size(); i++) {
            // Each Entry takes the plot model's x and y getters, so the x coordinates are the list
            // indices that were passed to WalkDataGraphPlotModel above.
            values.add(new Entry(walkDataGraphPlotModels.get(i).getXAxisDayData(), walkDataGraphPlotModels.get(i).getYAxisWalkData()));
        }
        // Creates a ChartData object, which contains all the data for a line chart
        LineDataSet dataSet = new LineDataSet(values, "");
        // Styling for the line: accent-colored line and circles, a drawable fill under the curve,
        // values hidden on the points, and highlight indicator lines off, so a tap is shown only
        // through the marker.
        dataSet.setCircleColor(ContextCompat.getColor(context, R.color.accent));
        dataSet.setCircleRadius(4.5f);
        dataSet.setCircleHoleRadius(3f);
        dataSet.setColor(ContextCompat.getColor(context, R.color.accent));
        dataSet.setLineWidth(2f);
        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.dashboard_chart_background));
        dataSet.setHighLightColor(ContextCompat.getColor(context, R.color.gray));
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setHighlightEnabled(true);
        dataSet.setDrawHighlightIndicators(false);
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(10f);
        // Binding the series to the right axis is what makes the right axis minimum and formatter
        // below apply to it. The left axis is disabled further down.
        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        // Creates a ChartData object, which contains all the data for a line chart
        LineData lineData = new LineData(dataSet);
        // Set the data for the chart
        chart.setData(lineData);
        // Set the string array labels, based on the size of the fitness data
        final String[] labels = new String[fitnessDataModels.size()];
        // Add labels
        for (int i = 0; i < fitnessDataModels.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(fitnessDataModels.get(i).getDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // The label is the day of the month, so a date ending in -07 gives "7". A date
                // that fails to parse leaves its slot null, and the formatter then returns that
                // null for the index.
                labels[i] = String.valueOf(calendar.get(Calendar.DATE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The library asks for one label per axis value. The float is cast to an index and
        // anything outside 0 to labels.length - 1 yields an empty string. The (int) cast truncates
        // toward zero, so -0.5 still maps to labels[0] while -1.0 gives "". Positions in the
        // padding past the last entry also get "".
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return labels.length > (int) value && (int) value >= 0 ? labels[(int) value] : "";
            }
        };
        // Get the x-axis from the chart
        XAxis xAxis = chart.getXAxis();
        // Set the formatter and settings on the x-axis
        xAxis.setGranularity(1f);
        // Granularity 1, set just above, keeps ticks on whole numbers, so every label request the
        // formatter receives is an exact index rather than a fraction between two days.
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(2f);
        // Insert limit lines
        for (int i = 0; i < fitnessDataModels.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(fitnessDataModels.get(i).getDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Start inserting limit lines at the start of the month
                if (calendar.get(Calendar.DATE) == 1) {
                    LimitLine limitLine;
                    if (i > 0) {
                        // A line at i - 0.5 sits halfway between the previous day and the first
                        // day of the new month. For example, day 1 at index 12 draws at 11.5 with
                        // that month's abbreviation. At index 0 there is no previous day, so the
                        // line goes to 0.5, to the right of the first point.
                        limitLine = new LimitLine((float) i - 0.5f);
                    } else {
                        limitLine = new LimitLine((float)i + 0.5f);
                    }
                    // The months array is zero-based like Calendar.MONTH, which runs from 0 for
                    // January to 11, so the lookup always stays inside the twelve entries.
                    limitLine.setLabel(months[calendar.get(Calendar.MONTH)]);
                    limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                    limitLine.setXOffset(20);
                    limitLine.setLineColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.setTextSize(16f);
                    limitLine.setTextColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    // The dash pattern is 10 on and 10 off with phase 0. The label sits at the
                    // bottom right of the line, shifted 20 along x, so it reads just after the
                    // boundary.
                    limitLine.enableDashedLine(10f, 10f, 0f);
                    limitLineList.add(limitLine);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Display limit lines on the chart
        for (int i = 0; i < limitLineList.size(); i++) {
            xAxis.addLimitLine(limitLineList.get(i));
        }
        // Extra space after the last entry
        xAxis.setSpaceMax(0.3f);
        // Insert right y-axis labels
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setXOffset(10f);
        yAxisRight.setAxisLineWidth(2f);
        yAxisRight.setDrawAxisLine(false);
        // Pinning the right axis at 0 makes the fill under the line start from zero instead of
        // from the lowest value in view.
        yAxisRight.setAxisMinimum(0);
        yAxisRight.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Step counts are whole numbers, so the axis label drops any fraction by
                // truncation, for example 1250.8 prints as 1250.
                int returnValueInteger = (int) value;
                return getCurrentValue(returnValueInteger);
            }

            private String getCurrentValue(int value) {
                return String.valueOf(value);
            }
        });
        // Disable left axis labels
        chart.getAxisLeft().setEnabled(false);
        // Set chart border
        chart.setBorderColor(ContextCompat.getColor(context, R.color.gray));
        // Remove chart description
        chart.getDescription().setEnabled(false);
        // Remove chart legend
        chart.getLegend().setEnabled(false);
        // Disable pinch to zoom
        chart.setScaleEnabled(false);
        // Selecting a value has no effect of its own in this chart; the visible feedback on a tap
        // comes from the marker attached below.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                h.getX();
            }

            @Override
            public void onNothingSelected() {
            }
        });
        // Show tooltip on-hover
        MarkerViewPopup mv = new MarkerViewPopup(context, R.layout.tooltip_popup, FitnessType.Walk.toString());
        // The marker gets the chart so the popup can keep itself inside the chart's bounds. After
        // this, the view is capped at a window of 6 x units and moved to x = labels.length, so the
        // chart opens on the newest week and older days are reached by scrolling.
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
        // Enable or disable scrolling through chart
        chart.setVisibleXRange(0, 6);
        // Disable pinch-to-zoom
        chart.setPinchZoom(false);
        // Disable double tap to zoom numerically
        chart.setDoubleTapToZoomEnabled(false);
        // Show latest entries
        chart.moveViewToX(labels.length);
        // Animate walk chart
        animateChart(chart);
        // Invalidate chart
        chart.invalidate();
        // Clear from memory
        walkDataGraphPlotModels.clear();
    }

    /**
     * Walk monthly chart
     * @param context FragmentActivity
     * @param chart Linechart that is displayed
     */
    public static void setupWalkMonthlyChart(FragmentActivity context, LineChart chart) {
        // Clear the chart
        chart.clear();
        // The same reset as in the daily chart. This chart draws one point per item of
        // getStepRecords rather than one per day of fitness data.
        chart.getXAxis().removeAllLimitLines();
        // Months array
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        // Build graph data points
        List<WalkDataGraphPlotModel> walkDataGraphPlotModels = new ArrayList<>();
        // Limit lines
        List<LimitLine> limitLineList = new ArrayList<>();
        // Build year labels
        ArrayList<Integer> yearLabels = new ArrayList<>();
        // Get data
        List<UnitValue> unitValues = ViewModelProviders.of(context).get(DashboardViewModel.class).getStepRecords();
        // Date formatting
        SimpleDateFormat fromSimpleDateFormat = new SimpleDateFormat("yyyy-MM");
        // Add unit values to graph data points
        for (int i = 0; i < unitValues.size(); i++) {
            // Every UnitValue plots at its own index with getPrecision as its height. Nothing is
            // skipped here, so the number of points, the number of labels and the list size always
            // match.
            walkDataGraphPlotModels.add(new WalkDataGraphPlotModel(i, unitValues.get(i).getPrecision()));
            // Add to year labels
            try {
                // getLabel must be in yyyy-MM form. A label that does not match throws
                // ParseException here and in the two later loops; the point is still plotted, but
                // its axis label stays null and it can never open a year line.
                Date date = fromSimpleDateFormat.parse(unitValues.get(i).getLabel());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                if (!yearLabels.contains(calendar.get(Calendar.YEAR))) {
                    yearLabels.add(calendar.get(Calendar.YEAR));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The points are read back from the plot models in the same order they were added, so
        // point k is the k-th UnitValue.
        List<Entry> values = new ArrayList<>();
        // Add the data for the chart
        for (int i = 0; i < walkDataGraphPlotModels.size(); i++) {
            values.add(new Entry(walkDataGraphPlotModels.get(i).getXAxisDayData(), walkDataGraphPlotModels.get(i).getYAxisWalkData()));
        }
        // Creates a ChartData object, which contains all the data for a line chart
        LineDataSet dataSet = new LineDataSet(values, "");
        dataSet.setCircleColor(ContextCompat.getColor(context, R.color.accent));
        dataSet.setCircleRadius(4.5f);
        dataSet.setCircleHoleRadius(3f);
        dataSet.setColor(ContextCompat.getColor(context, R.color.accent));
        dataSet.setLineWidth(2f);
        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.dashboard_chart_background));
        dataSet.setHighLightColor(ContextCompat.getColor(context, R.color.gray));
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setHighlightEnabled(true);
        dataSet.setDrawHighlightIndicators(false);
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(10f);
        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        // A single data set makes up the whole line, so the highlight and the marker always refer
        // to this series.
        LineData lineData = new LineData(dataSet);

        // Set the data for the chart
        chart.setData(lineData);

        // One slot per UnitValue, indexed like the x positions above, so the formatter's index
        // lookup lines up with the plotted points.
        final String[] dateLabels = new String[unitValues.size()];

        // Add labels
        for (int i = 0; i < unitValues.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(unitValues.get(i).getLabel());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Monthly labels are month abbreviations. A label with month 03 gives
                // Calendar.MONTH 2 and therefore "Mar".
                dateLabels[i] = months[calendar.get(Calendar.MONTH)];
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The same bounds-checked lookup as the daily chart; indices outside the label array,
        // including the 0.3 padding after the last month, show nothing.
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return dateLabels.length > (int) value && (int) value >= 0 ? dateLabels[(int) value] : "";
            }
        };

        XAxis xAxis = chart.getXAxis();
        // Set the formatter and settings on the x-axis
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(2f);
        // Insert limit lines
        for (int i = 0; i < unitValues.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(unitValues.get(i).getLabel());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Start inserting limit lines at the start of the year
                if (calendar.get(Calendar.MONTH) == 0) {
                    LimitLine limitLine;
                    if (i > 0) {
                        // Year lines go before each January entry. With January at index 10, the
                        // line sits at 9.5 and is labeled with that year's number taken from the
                        // parsed label.
                        limitLine = new LimitLine((float) i - 0.5f);
                    } else {
                        limitLine = new LimitLine((float)i + 0.5f);
                    }
                    // The label is the year of the January entry itself, so the line names the
                    // year that begins at this point.
                    limitLine.setLabel(String.valueOf(calendar.get(Calendar.YEAR)));
                    limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                    limitLine.setXOffset(20);
                    limitLine.setLineColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.setTextSize(16f);
                    limitLine.setTextColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.enableDashedLine(10f, 10f, 0f);
                    limitLineList.add(limitLine);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Limit lines are gathered in a list during the date pass and added to the axis only
        // afterwards, once every label has been parsed.
        for (int i = 0; i < limitLineList.size(); i++) {
            xAxis.addLimitLine(limitLineList.get(i));
        }
        // Extra space after the last entry
        xAxis.setSpaceMax(0.3f);
        // Insert right y-axis labels
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setXOffset(10f);
        yAxisRight.setAxisLineWidth(2f);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setAxisMinimum(0);
        yAxisRight.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Monthly step totals are also shown as whole numbers, truncated toward zero.
                int returnValueInteger = (int) value;
                return getCurrentValue(returnValueInteger);
            }

            private String getCurrentValue(int value) {
                return String.valueOf(value);
            }
        });
        // Disable left axis labels
        chart.getAxisLeft().setEnabled(false);
        // Set chart border
        chart.setBorderColor(ContextCompat.getColor(context, R.color.gray));
        // Remove chart description
        chart.getDescription().setEnabled(false);
        // Remove chart legend
        chart.getLegend().setEnabled(false);
        // Disable pinch to zoom
        chart.setScaleEnabled(false);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                h.getX();
            }

            @Override
            public void onNothingSelected() {
            }
        });
        // Show tooltip on-hover
        MarkerViewPopup mv = new MarkerViewPopup(context, R.layout.tooltip_popup, FitnessType.Walk.toString());
        // The marker is built with the Walk type name, the same as the daily walk chart.
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
        // Enable or disable scrolling through chart
        chart.setVisibleXRange(0, 6);
        // Disable pinch-to-zoom
        chart.setPinchZoom(false);
        // Disable double tap to zoom numerically
        chart.setDoubleTapToZoomEnabled(false);
        // Show latest entries
        chart.moveViewToX(dateLabels.length);
        // Animate walk chart
        animateChart(chart);
        // Invalidate chart
        chart.invalidate();
        // Clear from memory
        walkDataGraphPlotModels.clear();
    }

    /**
     * Distance daily chart
     * @param context DashboardActivity
     * @param chart Barchart that is displayed
     */
    public static void setupDistanceDailyChart(DashboardActivity context, BarChart chart) {
        // Clear the chart
        chart.clear();
        // Clearing the limit lines matters here too: without it, the month lines from a previous
        // build of this bar chart would stay on the axis.
        chart.getXAxis().removeAllLimitLines();
        // Height of the user
        String height = Prefs.getUserHeight(context);
        // Convert String -> Float
        Float distanceFloat;
        // The height preference arrives as text. When it is empty, 160 is used. Text that
        // Float.valueOf cannot read throws NumberFormatException, and the setup stops after the
        // chart has already been cleared.
        if (height.isEmpty()) {
            distanceFloat = Float.valueOf("160");
        } else {
            distanceFloat = Float.valueOf(height);
        }
        // Months array
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        List<WalkDataGraphPlotModel> walkDataGraphPlotModels = new ArrayList<>();
        // Limit lines
        List<LimitLine> limitLineList = new ArrayList<>();
        // Build month labels
        ArrayList<Integer> monthList = new ArrayList<>();
        // Retrieve fitness data
        List<FitnessDataModel> fitnessDataModels = ViewModelProviders.of(context).get(DashboardViewModel.class).getFitnessData();
        // Sort the list
        Collections.sort(fitnessDataModels, new FitnessDateComparator());
        // Simple date format
        SimpleDateFormat fromSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Add to walk data graph plot models object
        for (int i = 0; i < fitnessDataModels.size(); i++) {
            // The height is passed to formatValue, which returns the distance text for this row.
            // An empty result skips the row while i still advances, so the x positions stay
            // aligned with dateLabels, whose size is the full list size.
            String valueString = fitnessDataModels.get(i).formatValue(distanceFloat);
            if (!AppUtils.isEmptyString(valueString)) {
                // The distance text may carry a decimal comma, which is read as a point.
                walkDataGraphPlotModels.add(new WalkDataGraphPlotModel(i, FitnessUtils.parseDecimal(valueString)));
                // Add to month label list
                try {
                    Date date = fromSimpleDateFormat.parse(fitnessDataModels.get(i).getDate());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Add to unique month list
                    if (!monthList.contains(calendar.get(Calendar.MONTH))) {
                        monthList.add(calendar.get(Calendar.MONTH));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // Bar entries use the same index-as-x scheme as the line charts, one bar per kept day.
        List<BarEntry> values = new ArrayList<>();
        // Add the data for the chart
        for (int i = 0; i < walkDataGraphPlotModels.size(); i++) {
            values.add(new BarEntry(walkDataGraphPlotModels.get(i).getXAxisDayData(), walkDataGraphPlotModels.get(i).getYAxisWalkData()));
        }
        // Creates a ChartData object, which contains all the data for a bar chart
        BarDataSet dataSet = new BarDataSet(values, "");
        dataSet.setColor(ContextCompat.getColor(context, R.color.graph_area_color));
        dataSet.setHighLightColor(ContextCompat.getColor(context, R.color.graph_area_highlight_color));
        dataSet.setHighlightEnabled(true);
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(10f);
        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        // Creates a BarData object, which contains the formatted parameters for the bar chart
        BarData barData = new BarData(dataSet);
        // A bar width of 0.4 in x units makes each bar span x - 0.2 to x + 0.2, leaving a gap of
        // 0.6 between neighboring days.
        barData.setBarWidth(0.4f);
        // Set the data for the chart
        chart.setData(barData);
        // Set the string array labels, based on the size of the fitness data
        final String[] dateLabels = new String[fitnessDataModels.size()];
        // Add labels
        for (int i = 0; i < fitnessDataModels.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(fitnessDataModels.get(i).getDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // As in the walk chart, each label is the day of the month, and a row with an
                // unreadable date keeps a null label.
                dateLabels[i] = String.valueOf(calendar.get(Calendar.DATE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Add horizontal labels to bottom x-axis
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Out-of-range indices, including negative positions near the left edge, map to an
                // empty label.
                return dateLabels.length > (int) value && (int) value >= 0 ? dateLabels[(int) value] : "";
            }
        };
        // Get the bottom x-axis
        XAxis xAxis = chart.getXAxis();
        // Set the formatter and settings on the x-axis
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(2f);
        // For every object pull month, then add limit lines
        for (int i = 0; i < fitnessDataModels.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(fitnessDataModels.get(i).getDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Start inserting limit lines at the start of the month
                if (calendar.get(Calendar.DATE) == 1) {
                    LimitLine limitLine;
                    if (i > 0) {
                        // Month lines fall in the gap between bars: with the 1st at index 8, the
                        // line sits at 7.5, between the bar ending at 7.2 and the one starting at
                        // 7.8.
                        limitLine = new LimitLine((float)i - 0.5f);
                    } else {
                        limitLine = new LimitLine((float)i + 0.5f);
                    }
                    limitLine.setLabel(months[calendar.get(Calendar.MONTH)]);
                    limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                    limitLine.setXOffset(20);
                    limitLine.setLineColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.setTextSize(16f);
                    limitLine.setTextColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.enableDashedLine(10f, 10f, 0f);
                    limitLineList.add(limitLine);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < limitLineList.size(); i++) {
            xAxis.addLimitLine(limitLineList.get(i));
        }
        // The padding of 0.3 past the last x covers the last bar's right half, which reaches x +
        // 0.2, so that bar is drawn whole.
        xAxis.setSpaceMax(0.3f);
        // Insert right y-axis
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setXOffset(10f);
        yAxisRight.setAxisLineWidth(2f);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setAxisMinimum(0);
        yAxisRight.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Unlike the walk axis, the value keeps its fraction here, because distances are
                // shown in fractional kilometers.
                float returnValueInteger = value;
                return getCurrentValue(returnValueInteger);
            }

            private String getCurrentValue(float value) {
                // Distances print through formatTwoDecimals with a " Km" suffix.
                return FitnessUtils.formatTwoDecimals(value) + " Km";
            }
        });
        // Disable left y-axis
        chart.getAxisLeft().setEnabled(false);
        // Set chart border
        chart.setBorderColor(ContextCompat.getColor(context, R.color.gray));
        // Disable chart description note
        chart.getDescription().setEnabled(false);
        // Disable chart legend
        chart.getLegend().setEnabled(false);
        // Disable pinch to zoom
        chart.setScaleEnabled(false);
        // Selection does nothing in this chart; tap feedback is the Distance-typed marker set
        // next.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                h.getX();
            }

            @Override
            public void onNothingSelected() {
            }
        });
        // Show popup
        MarkerViewPopup mv = new MarkerViewPopup(context, R.layout.tooltip_popup, FitnessType.Distance.toString());
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
        // Enable or disable scrolling through chart
        chart.setVisibleXRange(0, 6);
        // Disable pinch-to-zoom
        chart.setPinchZoom(false);
        // Disable double tap to zoom numerically
        chart.setDoubleTapToZoomEnabled(false);
        // Show latest entries
        chart.moveViewToX(dateLabels.length);
        // Animate distance chart
        animateChart(chart);
        // Invalidate chart
        chart.invalidate();
        // Clear from memory
        walkDataGraphPlotModels.clear();
    }


    /**
     * Distance monthly chart
     * @param context FragmentActivity
     * @param chart Barchart that is displayed
     */
    public static void setupDistanceMonthlyChart(FragmentActivity context, BarChart chart) {
        // Clear chart
        chart.clear();
        // Limit lines are removed separately from the data, as in the other charts.
        chart.getXAxis().removeAllLimitLines();
        // Height of user from App Prefs
        String height = Prefs.getUserHeight(context);
        // Convert height to Float
        Float distanceFloat;
        // The same height default of 160 as the daily distance chart; unreadable height text
        // throws NumberFormatException.
        if (height.isEmpty()) {
            distanceFloat = Float.valueOf("160");
        } else {
            distanceFloat = Float.valueOf(height);
        }
        // Month labels array
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        List<WalkDataGraphPlotModel> walkDataGraphPlotModels = new ArrayList<>();
        List<LimitLine> limitLineList = new ArrayList<>();
        // Year list for chart
        ArrayList<Integer> monthList = new ArrayList<>();
        // Get step fitness data
        List<UnitValue> stepRecords = ViewModelProviders.of(context).get(DashboardViewModel.class).getStepRecords();
        // Format date
        SimpleDateFormat fromSimpleDateFormat = new SimpleDateFormat("yyyy-MM");

        for (int i = 0; i < stepRecords.size(); i++) {
            // UnitValue.format takes the height and returns the distance text, and
            // FitnessUtils.parseDecimal turns it into the bar height. There is no empty check
            // here, so every record gets a bar at its own index.
            String value = stepRecords.get(i).format(distanceFloat);
            walkDataGraphPlotModels.add(new WalkDataGraphPlotModel(i, FitnessUtils.parseDecimal(value)));

            try {
                Date date = fromSimpleDateFormat.parse(stepRecords.get(i).getLabel());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Add to unique year list
                if (!monthList.contains(calendar.get(Calendar.YEAR))) {
                    monthList.add(calendar.get(Calendar.YEAR));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Build chart
        List<BarEntry> values = new ArrayList<>();
        // Add data to chart
        for (int i = 0; i < walkDataGraphPlotModels.size(); i++) {
            values.add(new BarEntry(walkDataGraphPlotModels.get(i).getXAxisDayData(), walkDataGraphPlotModels.get(i).getYAxisWalkData()));
        }
        // Data for the chart
        BarDataSet dataSet = new BarDataSet(values, "");
        dataSet.setColor(ContextCompat.getColor(context, R.color.graph_area_color));
        dataSet.setHighLightColor(ContextCompat.getColor(context, R.color.graph_area_highlight_color));
        dataSet.setHighlightEnabled(true);
        // Hide values
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(10f);
        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        BarData barData = new BarData(dataSet);
        // Bar width
        barData.setBarWidth(0.4f);
        // Set data for chart
        chart.setData(barData);

        // One label per step record, whether or not its date parses.
        final String[] dateLabels = new String[stepRecords.size()];

        for (int i = 0; i < stepRecords.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(stepRecords.get(i).getLabel());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Each monthly bar is labeled with the abbreviation of its parsed month.
                dateLabels[i] = months[calendar.get(Calendar.MONTH)];
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Set bottom x-axis labels - months
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return dateLabels.length > (int) value && (int) value >= 0 ? dateLabels[(int) value] : "";
            }
        };
        // Get the bottom x-axis
        XAxis xAxis = chart.getXAxis();
        // Set formatter on bottom x-axis
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(2f);
        // Add limit lines
        for (int i = 0; i < stepRecords.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(stepRecords.get(i).getLabel());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Only January entries start a year line, so a series that never reaches a January
                // draws no year line at all.
                if (calendar.get(Calendar.MONTH) == 0) {
                    LimitLine limitLine;
                    if (i > 0) {
                        limitLine = new LimitLine((float) i - 0.5f);
                    } else {
                        // A January at index 0 gets its line at 0.5, inside the first gap, instead
                        // of before the axis start.
                        limitLine = new LimitLine((float)i + 0.5f);
                    }
                    limitLine.setLabel(String.valueOf(calendar.get(Calendar.YEAR)));
                    limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                    limitLine.setXOffset(20);
                    limitLine.setLineColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.setTextSize(16f);
                    limitLine.setTextColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.enableDashedLine(10f, 10f, 0f);
                    limitLineList.add(limitLine);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Add to x-axis
        for (int i = 0; i < limitLineList.size(); i++) {
            xAxis.addLimitLine(limitLineList.get(i));
        }
        // 0.3 of padding after the last monthly bar, which ends at x + 0.2.
        xAxis.setSpaceMax(0.3f);
        // Set right y-axis
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setXOffset(10f);
        yAxisRight.setAxisLineWidth(2f);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setAxisMinimum(0);
        yAxisRight.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Monthly distances print with two decimals and a " Km" suffix, like the daily
                // ones.
                float returnValueInteger = value;
                return getCurrentValue(returnValueInteger);
            }

            private String getCurrentValue(float value) {
                return FitnessUtils.formatTwoDecimals(value) + " Km";
            }
        });
        // Disable left y-axis
        chart.getAxisLeft().setEnabled(false);
        // Chart border
        chart.setBorderColor(ContextCompat.getColor(context, R.color.gray));
        // Disable chart description note
        chart.getDescription().setEnabled(false);
        // Disable chart legend
        chart.getLegend().setEnabled(false);
        // Disable pinch to zoom
        chart.setScaleEnabled(false);

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                h.getX();
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // The tooltip uses the Distance type name for the monthly distance bars as well.
        MarkerViewPopup mv = new MarkerViewPopup(context, R.layout.tooltip_popup, FitnessType.Distance.toString());
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
        // Enable or disable scrolling through chart
        chart.setVisibleXRange(0, 6);
        // Disable pinch-to-zoom
        chart.setPinchZoom(false);
        // Disable double tap to zoom numerically
        chart.setDoubleTapToZoomEnabled(false);
        // Show latest entries
        chart.moveViewToX(dateLabels.length);
        // Animate distance chart
        animateChart(chart);
        // Invalidate chart
        chart.invalidate();
        // Clear from memory
        walkDataGraphPlotModels.clear();
    }

    /**
     * Pace daily chart
     * @param context FragmentActivity
     * @param chart Linechart that is displayed
     */
    public static void setupPaceDailyChart(FragmentActivity context, LineChart chart) {
        // Clear the chart
        chart.clear();
        // The same limit-line reset as the other charts.
        chart.getXAxis().removeAllLimitLines();
        // Months array
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        List<WalkDataGraphPlotModel> walkDataGraphPlotModels = new ArrayList<>();
        List<LimitLine> limitLineList = new ArrayList<>();
        // Build a unique list of months
        ArrayList<Integer> monthList = new ArrayList<>();
        // Get the data to be plotted in the chart
        List<FitnessDataModel> fitnessDataModels = ViewModelProviders.of(context).get(DashboardViewModel.class).getFitnessData();
        // Sort the list
        Collections.sort(fitnessDataModels, new FitnessDateComparator());
        // Parse dates
        SimpleDateFormat fromSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Insert records
        String height = Prefs.getUserHeight(context);
        Float distanceFloat;
        if (height.isEmpty()) {
            distanceFloat = Float.valueOf("160");
        } else {
            distanceFloat = Float.valueOf(height);
        }
        for (int i = 0; i < fitnessDataModels.size(); i++) {
            // A row with empty pace text is skipped while i advances, so its x slot stays empty
            // and the labels stay aligned. Non-empty text is passed to FitnessUtils.parseDecimal.
            if (!AppUtils.isEmptyString(fitnessDataModels.get(i).getPace())) {
                    walkDataGraphPlotModels.add(new WalkDataGraphPlotModel(i, FitnessUtils.parseDecimal(fitnessDataModels.get(i).getPace())));
                    // Parse dates
                    try {
                        Date date = fromSimpleDateFormat.parse(fitnessDataModels.get(i).getDate());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Add to unique month list
                        if (!monthList.contains(calendar.get(Calendar.MONTH))) {
                            monthList.add(calendar.get(Calendar.MONTH));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


            }
        }
        // One line point per kept day, at that day's index in the sorted fitness list.
        List<Entry> values = new ArrayList<>();
        // Add the data for the chart
        for (int i = 0; i < walkDataGraphPlotModels.size(); i++) {
            values.add(new Entry(walkDataGraphPlotModels.get(i).getXAxisDayData(), walkDataGraphPlotModels.get(i).getYAxisWalkData()));
        }
        // Creates a ChartData object, which contains all the data for a line chart
        LineDataSet dataSet = new LineDataSet(values, "");
        dataSet.setCircleColor(ContextCompat.getColor(context, R.color.accent));
        dataSet.setCircleRadius(4.5f);
        dataSet.setCircleHoleRadius(3f);
        dataSet.setColor(ContextCompat.getColor(context, R.color.accent));
        dataSet.setLineWidth(2f);
        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.dashboard_chart_background));
        dataSet.setHighLightColor(ContextCompat.getColor(context, R.color.gray));
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setHighlightEnabled(true);
        dataSet.setDrawHighlightIndicators(false);
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(10f);
        // The pace series is bound to the right axis, which gets the two-decimal formatter below.
        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        // Creates a ChartData object, which contains all the data for a line chart
        LineData lineData = new LineData(dataSet);
        // Set the data for the chart
        chart.setData(lineData);
        // The label array covers every fitness row, including skipped ones, so it matches the x
        // indices.
        final String[] labels = new String[fitnessDataModels.size()];
        // Add labels
        for (int i = 0; i < fitnessDataModels.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(fitnessDataModels.get(i).getDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Each label is the day of the month; a date that fails to parse leaves a null
                // label for that index.
                labels[i] = String.valueOf(calendar.get(Calendar.DATE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The label is returned only for whole indices inside the array; anything else is
                // blank.
                return labels.length > (int) value && (int) value >= 0 ? labels[(int) value] : "";
            }
        };
        // Get the x-axis from the chart
        XAxis xAxis = chart.getXAxis();
        // Set the formatter and settings on the x-axis
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(2f);
        // Insert limit lines
        for (int i = 0; i < fitnessDataModels.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(fitnessDataModels.get(i).getDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Start inserting limit lines at the start of the month
                if (calendar.get(Calendar.DATE) == 1) {
                    LimitLine limitLine;
                    if (i > 0) {
                        // A pace month line sits half a step before the 1st of each month, or at
                        // 0.5 when the 1st is the first row.
                        limitLine = new LimitLine((float) i - 0.5f);
                    } else {
                        limitLine = new LimitLine((float)i + 0.5f);
                    }
                    limitLine.setLabel(months[calendar.get(Calendar.MONTH)]);
                    limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                    limitLine.setXOffset(20);
                    limitLine.setLineColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.setTextSize(16f);
                    limitLine.setTextColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.enableDashedLine(10f, 10f, 0f);
                    limitLineList.add(limitLine);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Display limit lines on the chart
        for (int i = 0; i < limitLineList.size(); i++) {
            xAxis.addLimitLine(limitLineList.get(i));
        }
        // Extra space after the last entry
        xAxis.setSpaceMax(0.3f);
        // Insert right y-axis labels
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setXOffset(10f);
        yAxisRight.setAxisLineWidth(2f);
        yAxisRight.setDrawAxisLine(false);
        // The axis starts at zero, so a day with pace 0 would be drawn on the baseline.
        yAxisRight.setAxisMinimum(0);
        yAxisRight.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                float returnValueInteger = value;
                // Pace is printed through formatTwoDecimals without a unit.
                return FitnessUtils.formatTwoDecimals(returnValueInteger);
            }
        });
        // Disable left axis labels
        chart.getAxisLeft().setEnabled(false);
        // Set chart border
        chart.setBorderColor(ContextCompat.getColor(context, R.color.gray));
        // Remove chart description
        chart.getDescription().setEnabled(false);
        // Remove chart legend
        chart.getLegend().setEnabled(false);
        // Disable pinch to zoom
        chart.setScaleEnabled(false);
        // Selection has no handler logic here; the Pace marker below supplies the tooltip.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                h.getX();
            }

            @Override
            public void onNothingSelected() {
            }
        });
        // Show tooltip on-hover
        MarkerViewPopup mv = new MarkerViewPopup(context, R.layout.tooltip_popup, FitnessType.Pace.toString());
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
        // Enable or disable scrolling through chart
        chart.setVisibleXRange(0, 6);
        // Disable pinch-to-zoom
        chart.setPinchZoom(false);
        // Disable double tap to zoom numerically
        chart.setDoubleTapToZoomEnabled(false);
        // Show latest entries
        chart.moveViewToX(labels.length);
        // Animate pace chart
        animateChart(chart);
        // Invalidate chart
        chart.invalidate();
        // Clear from memory
        walkDataGraphPlotModels.clear();
    }

    /**
     * Pace monthly chart
     * @param context DashboardActivity
     * @param chart Linechart that is displayed
     */
    public static void setupPaceMonthlyChart(DashboardActivity context, LineChart chart) {
        // Clear the chart
        chart.clear();
        // This chart is rebuilt from scratch on each call, so the month lines are cleared first.
        chart.getXAxis().removeAllLimitLines();
        // Months array
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        List<WalkDataGraphPlotModel> walkDataGraphPlotModels = new ArrayList<>();
        List<LimitLine> limitLineList = new ArrayList<>();
        // Build a unique list of years
        ArrayList<Integer> monthList = new ArrayList<>();
        // Get the data to be plotted in the chart
        List<FitnessDataModel> fitnessDataModels = ViewModelProviders.of(context).get(DashboardViewModel.class).getFitnessData();
        // Simple date format
        SimpleDateFormat fromSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // One StringPair per calendar month. The first element holds the date of that month's
        // first record, and the second holds the month's average pace as text.
        List< StringPair> fitnessDataModelsMonth = new ArrayList<>();
        // Group the records by year and month
        LinkedHashMap<String, ArrayList<FitnessDataModel>> linkedHashMap = new LinkedHashMap<>();
        // Each date is split on '-' and the first two parts, year then month, are joined into the
        // key. A date without at least two '-' separated parts throws
        // ArrayIndexOutOfBoundsException. The LinkedHashMap keeps keys in the order each month is
        // first met, and this list is not sorted here, so months come out in the order
        // getFitnessData returns them.
        for (FitnessDataModel fitnessDataModel : fitnessDataModels) {
            String[] b = fitnessDataModel.getDate().split("-");
            String cc = b[0]+b[1];
            if (!linkedHashMap.containsKey(cc)) {
                ArrayList<FitnessDataModel> alC = new ArrayList<>();
                linkedHashMap.put(cc, alC);
            }
            // The list fetched here is the one stored in the map, so adding to it updates that
            // month's group in place.
            ArrayList<FitnessDataModel> lc = linkedHashMap.get(cc);
            lc.add(fitnessDataModel);
        }
        // Average the non-zero paces of each month
        Iterator it = linkedHashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            // A pace that is null or exactly "0.0" is left out of both the sum and the count, so
            // days without pace do not lower the average. Other spellings of zero, such as "0",
            // are counted. Example: paces "5.0", "0.0" and "7.0" give a count of 2, a sum of 12
            // and an average of 6.
            float itemCount = 0;
            float totalSum = 0;
            for (FitnessDataModel fitness: (ArrayList<FitnessDataModel>)pair.getValue()) {
                if(fitness.getPace() != null){
                    if(!fitness.getPace().equalsIgnoreCase("0.0")){
                        itemCount++;
                        totalSum = totalSum + FitnessUtils.parseDecimal(fitness.getPace());
                    }
                }
            }
            // When a month has no counted pace, the average is taken as 0 instead of computing
            // 0/0, which is NaN in float arithmetic. Such a month still gets a point, at height 0.
            StringPair stringPair = new StringPair();
            // The average is kept as formatted text and parsed back with Float.valueOf below, a
            // decimal comma read as a point.
            stringPair.setSecond(String.valueOf((FitnessUtils.formatTwoDecimals(itemCount > 0 ? totalSum / itemCount : 0))));
            // The group's first record supplies the date, so the later label and the year line use
            // that record's month. The day part of the date plays no role in them.
            stringPair.setFirst(((ArrayList<FitnessDataModel>)pair.getValue()).get(0).getDate());
            fitnessDataModelsMonth.add(stringPair);
        }
        String height = Prefs.getUserHeight(context);
        Float distanceFloat;
        if (height.isEmpty()) {
            distanceFloat = Float.valueOf("160");
        } else {
            distanceFloat = Float.valueOf(height);
        }
        for (int i = 0; i < fitnessDataModelsMonth.size(); i++) {
            // Each monthly average plots at its position in fitnessDataModelsMonth, so x 0 is the
            // first month met in the fitness list.
            walkDataGraphPlotModels.add(new WalkDataGraphPlotModel(i, FitnessUtils.parseDecimal(fitnessDataModelsMonth.get(i).getSecond())));
                // Parse dates
                try {
                    // The stored first-record date is in yyyy-MM-dd form, which matches the parser
                    // declared at the top of the method.
                    Date date = fromSimpleDateFormat.parse(fitnessDataModelsMonth.get(i).getFirst());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Add to unique year list
                    if (!monthList.contains(calendar.get(Calendar.YEAR))) {
                        monthList.add(calendar.get(Calendar.YEAR));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


        }
        List<Entry> values = new ArrayList<>();
        // Add the data for the chart
        for (int i = 0; i < walkDataGraphPlotModels.size(); i++) {
            // Every month produces exactly one point, so the points, the labels and the monthly
            // pairs all have the same length.
            values.add(new Entry(walkDataGraphPlotModels.get(i).getXAxisDayData(), walkDataGraphPlotModels.get(i).getYAxisWalkData()));
        }
        // Creates a ChartData object, which contains all the data for a line chart
        LineDataSet dataSet = new LineDataSet(values, "");
        dataSet.setCircleColor(ContextCompat.getColor(context, R.color.accent));
        dataSet.setCircleRadius(4.5f);
        dataSet.setCircleHoleRadius(3f);
        dataSet.setColor(ContextCompat.getColor(context, R.color.accent));
        dataSet.setLineWidth(2f);
        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.dashboard_chart_background));
        dataSet.setHighLightColor(ContextCompat.getColor(context, R.color.gray));
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setHighlightEnabled(true);
        dataSet.setDrawHighlightIndicators(false);
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(10f);
        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        // Creates a ChartData object, which contains all the data for a line chart
        LineData lineData = new LineData(dataSet);
        // Set the data for the chart
        chart.setData(lineData);
        // Labels are sized by the number of months, not by the number of fitness rows.
        final String[] labels = new String[fitnessDataModelsMonth.size()];
        // Add labels
        for (int i = 0; i < fitnessDataModelsMonth.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(fitnessDataModelsMonth.get(i).getFirst());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // A monthly pace point is labeled with the month abbreviation of its group's first
                // date.
                labels[i] = months[calendar.get(Calendar.MONTH)];
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Indices without a month show a blank label.
                return labels.length > (int) value && (int) value >= 0 ? labels[(int) value] : "";
            }
        };
        // Get the x-axis from the chart
        XAxis xAxis = chart.getXAxis();
        // Set the formatter and settings on the x-axis
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(2f);
        // Insert limit lines
        for (int i = 0; i < fitnessDataModelsMonth.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(fitnessDataModelsMonth.get(i).getFirst());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Start inserting limit lines at the start of the year
                if (calendar.get(Calendar.MONTH) == 0) {
                    LimitLine limitLine;
                    if (i > 0) {
                        // A year line goes before each January group, for example at 4.5 when
                        // January is the fifth month in the list.
                        limitLine = new LimitLine((float) i - 0.5f);
                    } else {
                        limitLine = new LimitLine((float)i + 0.5f);
                    }
                    limitLine.setLabel(String.valueOf(calendar.get(Calendar.YEAR)));
                    limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                    limitLine.setXOffset(20);
                    limitLine.setLineColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.setTextSize(16f);
                    limitLine.setTextColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.enableDashedLine(10f, 10f, 0f);
                    limitLineList.add(limitLine);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Display limit lines on the chart
        for (int i = 0; i < limitLineList.size(); i++) {
            xAxis.addLimitLine(limitLineList.get(i));
        }
        // Extra space after the last entry
        xAxis.setSpaceMax(0.3f);
        // Insert right y-axis labels
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setXOffset(10f);
        yAxisRight.setAxisLineWidth(2f);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setAxisMinimum(0);
        yAxisRight.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                float returnValueInteger = value;
                // The axis shows paces with two decimals and no unit, as in the daily pace chart.
                return FitnessUtils.formatTwoDecimals(returnValueInteger);
            }
        });
        // Disable left axis labels
        chart.getAxisLeft().setEnabled(false);
        // Set chart border
        chart.setBorderColor(ContextCompat.getColor(context, R.color.gray));
        // Remove chart description
        chart.getDescription().setEnabled(false);
        // Remove chart legend
        chart.getLegend().setEnabled(false);
        // Disable pinch to zoom
        chart.setScaleEnabled(false);
        // Selection is inert; the Pace marker set below handles the tooltip.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                h.getX();
            }

            @Override
            public void onNothingSelected() {
            }
        });
        // Show tooltip on-hover
        MarkerViewPopup mv = new MarkerViewPopup(context, R.layout.tooltip_popup, FitnessType.Pace.toString());
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
        // Enable or disable scrolling through chart
        chart.setVisibleXRange(0, 6);
        // Disable pinch-to-zoom
        chart.setPinchZoom(false);
        // Disable double tap to zoom numerically
        chart.setDoubleTapToZoomEnabled(false);
        // Show latest entries
        chart.moveViewToX(labels.length);
        // Animate pace chart
        animateChart(chart);
        // Invalidate chart
        chart.invalidate();
        // Clear from memory
        walkDataGraphPlotModels.clear();
    }

    /**
     * Calories daily chart
     * @param context FragmentActivity
     * @param chart Linechart that is displayed
     */
    public static void setupCaloriesDailyChart(FragmentActivity context, LineChart chart) {
        // Clear the chart
        chart.clear();
        // The calorie line chart also clears its old month lines before rebuilding.
        chart.getXAxis().removeAllLimitLines();
        // Months array
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        List<WalkDataGraphPlotModel> walkDataGraphPlotModels = new ArrayList<>();
        List<LimitLine> limitLineList = new ArrayList<>();
        // Build a unique list of months
        ArrayList<Integer> monthList = new ArrayList<>();
        // Get the data to be plotted in the chart
        List<FitnessDataModel> fitnessDataModels = ViewModelProviders.of(context).get(DashboardViewModel.class).getFitnessData();
        // Sort the list
        Collections.sort(fitnessDataModels, new FitnessDateComparator());
        // Parse dates
        SimpleDateFormat fromSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Insert records
        String height = Prefs.getUserHeight(context);
        // Height defaults to 160 and weight to 60 when the stored text is empty. Both go to
        // formatValueRange, and either one throws NumberFormatException if its text is not a
        // number.
        String weight = Prefs.getUserWeight(context);
        Float distanceHeightFloat;
        Float distanceWeightFloat;
        if (height.isEmpty()) {
            distanceHeightFloat = Float.valueOf("160");
        } else {
            distanceHeightFloat = Float.valueOf(height);
        }
        if (weight.isEmpty()) {
            distanceWeightFloat = Float.valueOf("60");
        } else {
            distanceWeightFloat = Float.valueOf(weight);
        }
        for (int i = 0; i < fitnessDataModels.size(); i++) {
            // formatValueRange is called twice per row, once for the empty check and once for the
            // value. Its result must be text that Float.valueOf accepts, with a decimal point; any
            // other text throws NumberFormatException and ends the setup.
            if (!AppUtils.isEmptyString(fitnessDataModels.get(i).formatValueRange(distanceHeightFloat,distanceWeightFloat))) {
                walkDataGraphPlotModels.add(new WalkDataGraphPlotModel(i, Float.valueOf(fitnessDataModels.get(i).formatValueRange(distanceHeightFloat,distanceWeightFloat))));
                // Parse dates
                try {
                    Date date = fromSimpleDateFormat.parse(fitnessDataModels.get(i).getDate());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Add to unique month list
                    if (!monthList.contains(calendar.get(Calendar.MONTH))) {
                        monthList.add(calendar.get(Calendar.MONTH));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        List<Entry> values = new ArrayList<>();
        // Add the data for the chart
        for (int i = 0; i < walkDataGraphPlotModels.size(); i++) {
            // Calorie points keep the fitness row index as x, so days with empty values leave
            // gaps.
            values.add(new Entry(walkDataGraphPlotModels.get(i).getXAxisDayData(), walkDataGraphPlotModels.get(i).getYAxisWalkData()));
        }
        // Creates a ChartData object, which contains all the data for a line chart
        LineDataSet dataSet = new LineDataSet(values, "");
        dataSet.setCircleColor(ContextCompat.getColor(context, R.color.accent));
        dataSet.setCircleRadius(4.5f);
        dataSet.setCircleHoleRadius(3f);
        dataSet.setColor(ContextCompat.getColor(context, R.color.accent));
        dataSet.setLineWidth(2f);
        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.dashboard_chart_background));
        dataSet.setHighLightColor(ContextCompat.getColor(context, R.color.gray));
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setHighlightEnabled(true);
        dataSet.setDrawHighlightIndicators(false);
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(10f);
        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        // Creates a ChartData object, which contains all the data for a line chart
        LineData lineData = new LineData(dataSet);
        // Set the data for the chart
        chart.setData(lineData);
        // The array has one label per fitness row, matching the x indices used above.
        final String[] labels = new String[fitnessDataModels.size()];
        // Add labels
        for (int i = 0; i < fitnessDataModels.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(fitnessDataModels.get(i).getDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // The day of the month becomes the label; an unreadable date leaves a null label.
                labels[i] = String.valueOf(calendar.get(Calendar.DATE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The same bounds check as the other daily charts; out-of-range indices are blank.
                return labels.length > (int) value && (int) value >= 0 ? labels[(int) value] : "";
            }
        };
        // Get the x-axis from the chart
        XAxis xAxis = chart.getXAxis();
        // Set the formatter and settings on the x-axis
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(2f);
        // Insert limit lines
        for (int i = 0; i < fitnessDataModels.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(fitnessDataModels.get(i).getDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Start inserting limit lines at the start of the month
                if (calendar.get(Calendar.DATE) == 1) {
                    LimitLine limitLine;
                    if (i > 0) {
                        // Month boundaries are drawn half a step before each 1st, or at 0.5 when
                        // the 1st opens the list.
                        limitLine = new LimitLine((float) i - 0.5f);
                    } else {
                        limitLine = new LimitLine((float)i + 0.5f);
                    }
                    limitLine.setLabel(months[calendar.get(Calendar.MONTH)]);
                    limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                    limitLine.setXOffset(20);
                    limitLine.setLineColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.setTextSize(16f);
                    limitLine.setTextColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.enableDashedLine(10f, 10f, 0f);
                    limitLineList.add(limitLine);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Display limit lines on the chart
        for (int i = 0; i < limitLineList.size(); i++) {
            xAxis.addLimitLine(limitLineList.get(i));
        }
        // Extra space after the last entry
        xAxis.setSpaceMax(0.3f);
        // Insert right y-axis labels
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setXOffset(10f);
        yAxisRight.setAxisLineWidth(2f);
        yAxisRight.setDrawAxisLine(false);
        // No value formatter is set on the right axis in this method, unlike the walk, distance
        // and pace charts.
        yAxisRight.setAxisMinimum(0);
        // Disable left axis labels
        chart.getAxisLeft().setEnabled(false);
        // Set chart border
        chart.setBorderColor(ContextCompat.getColor(context, R.color.gray));
        // Remove chart description
        chart.getDescription().setEnabled(false);
        // Remove chart legend
        chart.getLegend().setEnabled(false);
        // Disable pinch to zoom
        chart.setScaleEnabled(false);
        // Selection carries no logic; the Calories marker below provides the tooltip.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                h.getX();
            }

            @Override
            public void onNothingSelected() {
            }
        });
        // Show tooltip on-hover
        MarkerViewPopup mv = new MarkerViewPopup(context, R.layout.tooltip_popup, FitnessType.Calories.toString());
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
        // Enable or disable scrolling through chart
        chart.setVisibleXRange(0, 6);
        // Disable pinch-to-zoom
        chart.setPinchZoom(false);
        // Disable double tap to zoom numerically
        chart.setDoubleTapToZoomEnabled(false);
        // Show latest entries
        chart.moveViewToX(labels.length);
        // Animate calories chart
        animateChart(chart);
        // Invalidate chart
        chart.invalidate();
        // Clear from memory
        walkDataGraphPlotModels.clear();
    }

    /**
     * Calories monthly chart
     * @param context FragmentActivity
     * @param chart Linechart that is displayed
     */
    public static void setupCaloriesMonthlyChart(FragmentActivity context, LineChart chart) {
        // Clear the chart
        chart.clear();
        // Clearing the limit lines prevents year lines from a previous build from piling up.
        chart.getXAxis().removeAllLimitLines();
        // Months array
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        List<WalkDataGraphPlotModel> walkDataGraphPlotModels = new ArrayList<>();
        List<LimitLine> limitLineList = new ArrayList<>();
        // Build a unique list of years
        ArrayList<Integer> monthList = new ArrayList<>();
        // Get the data to be plotted in the chart
        List<UnitValue> stepRecords = ViewModelProviders.of(context).get(DashboardViewModel.class).getStepRecords();
        // Simple date format
        SimpleDateFormat fromSimpleDateFormat = new SimpleDateFormat("yyyy-MM");
        // Insert records
        String height = Prefs.getUserHeight(context);
        // The same 160 and 60 defaults for empty height and weight as the daily calorie chart.
        String weight = Prefs.getUserWeight(context);
        Float distanceHeightFloat;
        Float distanceWeightFloat;
        if (height.isEmpty()) {
            distanceHeightFloat = Float.valueOf("160");
        } else {
            distanceHeightFloat = Float.valueOf(height);
        }
        if (weight.isEmpty()) {
            distanceWeightFloat = Float.valueOf("60");
        } else {
            distanceWeightFloat = Float.valueOf(weight);
        }
        for (int i = 0; i < stepRecords.size(); i++) {
            // Every record is plotted at its own index. UnitValue.format with height and weight
            // must return text that Float.valueOf can read; empty or comma-decimal text throws
            // NumberFormatException.
            walkDataGraphPlotModels.add(new WalkDataGraphPlotModel(i, Float.valueOf(stepRecords.get(i).format(distanceHeightFloat,distanceWeightFloat))));
            // Parse dates
            try {
                Date date = fromSimpleDateFormat.parse(stepRecords.get(i).getLabel());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Add to unique year list
                if (!monthList.contains(calendar.get(Calendar.YEAR))) {
                    monthList.add(calendar.get(Calendar.YEAR));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        List<Entry> values = new ArrayList<>();
        // Add the data for the chart
        for (int i = 0; i < walkDataGraphPlotModels.size(); i++) {
            // Points are read from the plot models in record order.
            values.add(new Entry(walkDataGraphPlotModels.get(i).getXAxisDayData(), walkDataGraphPlotModels.get(i).getYAxisWalkData()));
        }
        // Creates a ChartData object, which contains all the data for a line chart
        LineDataSet dataSet = new LineDataSet(values, "");
        dataSet.setCircleColor(ContextCompat.getColor(context, R.color.accent));
        dataSet.setCircleRadius(4.5f);
        dataSet.setCircleHoleRadius(3f);
        dataSet.setColor(ContextCompat.getColor(context, R.color.accent));
        dataSet.setLineWidth(2f);
        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.dashboard_chart_background));
        dataSet.setHighLightColor(ContextCompat.getColor(context, R.color.gray));
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setHighlightEnabled(true);
        dataSet.setDrawHighlightIndicators(false);
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(10f);
        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        // Creates a ChartData object, which contains all the data for a line chart
        LineData lineData = new LineData(dataSet);
        // Set the data for the chart
        chart.setData(lineData);
        // One label per step record, indexed like the points.
        final String[] labels = new String[stepRecords.size()];
        // Add labels
        for (int i = 0; i < stepRecords.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(stepRecords.get(i).getLabel());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Month abbreviations label the monthly calorie points.
                labels[i] = months[calendar.get(Calendar.MONTH)];
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Blank labels outside the record range, including the padding after the last
                // month.
                return labels.length > (int) value && (int) value >= 0 ? labels[(int) value] : "";
            }
        };
        // Get the x-axis from the chart
        XAxis xAxis = chart.getXAxis();
        // Set the formatter and settings on the x-axis
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(2f);
        // Insert limit lines
        for (int i = 0; i < stepRecords.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(stepRecords.get(i).getLabel());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Start inserting limit lines at the start of the year
                if (calendar.get(Calendar.MONTH) == 0) {
                    LimitLine limitLine;
                    if (i > 0) {
                        // A year line sits half a step before each January record.
                        limitLine = new LimitLine((float) i - 0.5f);
                    } else {
                        limitLine = new LimitLine((float)i + 0.5f);
                    }
                    limitLine.setLabel(String.valueOf(calendar.get(Calendar.YEAR)));
                    limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                    limitLine.setXOffset(20);
                    limitLine.setLineColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.setTextSize(16f);
                    limitLine.setTextColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.enableDashedLine(10f, 10f, 0f);
                    limitLineList.add(limitLine);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Display limit lines on the chart
        for (int i = 0; i < limitLineList.size(); i++) {
            xAxis.addLimitLine(limitLineList.get(i));
        }
        // Extra space after the last entry
        xAxis.setSpaceMax(0.3f);
        // Insert right y-axis labels
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setXOffset(10f);
        yAxisRight.setAxisLineWidth(2f);
        yAxisRight.setDrawAxisLine(false);
        // Only the minimum is set; as in the daily calorie chart, no formatter is set on this
        // axis.
        yAxisRight.setAxisMinimum(0);
        // Disable left axis labels
        chart.getAxisLeft().setEnabled(false);
        // Set chart border
        chart.setBorderColor(ContextCompat.getColor(context, R.color.gray));
        // Remove chart description
        chart.getDescription().setEnabled(false);
        // Remove chart legend
        chart.getLegend().setEnabled(false);
        // Disable pinch to zoom
        chart.setScaleEnabled(false);
        // No selection logic; the Calories marker handles taps.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                h.getX();
            }

            @Override
            public void onNothingSelected() {
            }
        });
        // Show tooltip on-hover
        MarkerViewPopup mv = new MarkerViewPopup(context, R.layout.tooltip_popup, FitnessType.Calories.toString());
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
        // Enable or disable scrolling through chart
        chart.setVisibleXRange(0, 6);
        // Disable pinch-to-zoom
        chart.setPinchZoom(false);
        // Disable double tap to zoom numerically
        chart.setDoubleTapToZoomEnabled(false);
        // Show latest entries
        chart.moveViewToX(labels.length);
        // Animate calories chart
        animateChart(chart);
        // Invalidate chart
        chart.invalidate();
        // Clear from memory
        walkDataGraphPlotModels.clear();
    }

    /**
     * Build daily sleep chart
     * @param context FragmentActivity
     * @param cardViewHolder CardViewHolder
     */
    public static void setupSleepDailyChart(FragmentActivity context, CardViewHolder cardViewHolder) {
        // The bar chart belongs to the card holder, and the same holder's detail views are filled
        // by the selection listener further down.
        BarChart chart = cardViewHolder.barChart;
        // Clear the chart
        chart.clear();
        chart.getXAxis().removeAllLimitLines();
        // Months array
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        List<SleepDataGraphPlotModel> sleepDataGraphPlotModels = new ArrayList<>();
        List<LimitLine> limitLineList = new ArrayList<>();
        // Build a unique list of months
        ArrayList<Integer> monthList = new ArrayList<>();
        // The records are sorted in place by NameDateComparator and then fed to a TreeSet ordered
        // by NameComparator. Elements that compare equal are kept only once, with the first one
        // added winning, and the resulting list follows NameComparator's order. That order sets
        // each day's x position.
        List<SleepDay> sleepRecords = ViewModelProviders.of(context).get(DashboardViewModel.class).getSleepRecords();
        // Sort
        Collections.sort(sleepRecords, new NameDateComparator());
        // Build a set -- removing date duplicates
        Set<SleepDay> sleepDaySet = new TreeSet<>(new NameComparator());
        // Add all sleep records into the set
        sleepDaySet.addAll(sleepRecords);
        // Provide a new list of sleep records without duplicates
        ArrayList<SleepDay> sleepDays = new ArrayList<>(sleepDaySet);
        SimpleDateFormat fromSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < sleepDays.size(); i++) {
            float deepHours = 0;
            float awakeHours = 0;
            float score = 0;
            List<SleepMinuteData> segments = sleepDays.get(i).getSegments();
            // The device model is read from the preferences on every iteration. For
            // DeviceModel.SS01, the segments' interval values are packed into a byte buffer and
            // decoded by SleepAnalyzer; for any other model, the per-segment minute fields are
            // summed instead.
            if(DeviceModel.SS01.equals(AppPreferences.getInstance(context).getSelectedDeviceModel())) {
                // The buffer has 1440 slots, and the intervals of all segments together must not
                // exceed that, or the write throws ArrayIndexOutOfBoundsException. Null intervals
                // are stored as -1, and unused trailing slots stay 0.
                byte[] lineByteArray = new byte[1440];
                int index = 0;
                for (int ii = 0; ii < segments.size(); ii++) {
                    for (Integer slot : segments.get(ii).getIntervals()) {
                        if (slot != null) {
                            // byteValue keeps only the low 8 bits of the Integer, so the analyzer
                            // sees each interval as a signed byte.
                            lineByteArray[index] = slot.byteValue();
                        } else {
                            lineByteArray[index] = -1;
                        }
                        index++;
                    }
                }
                // If the analyzer constructor throws, the error is printed and the day keeps 0 for
                // both stack values and for the score.
                SleepAnalyzer mSSleepSensor = null;
                try {
                    mSSleepSensor = new SleepAnalyzer(lineByteArray, BaseSleepParser.Encoding.ENCODING_NONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mSSleepSensor != null) {
                    SleepDataModel sleepDataModel = mSSleepSensor.parseHours();
                    // The first stack value takes the analyzer's deep minutes and the second its
                    // light minutes; both are still minutes until the division below.
                    deepHours = sleepDataModel.getDeepMinutes();
                    awakeHours = sleepDataModel.getLightMinutes();
                    score = sleepDataModel.getScore();
                }
            } else {
                // In this branch the first stack value sums getShallowMinutes, the second sums
                // getDeepMinutes, and score is overwritten by each segment, so the last segment's
                // score remains.
                for (int ii = 0; ii < segments.size(); ii++) {
                    SleepMinuteData sleepMinuteEntry = segments.get(ii);
                    deepHours += (float) sleepMinuteEntry.getShallowMinutes();
                    awakeHours += (float) sleepMinuteEntry.getDeepMinutes();
                    score = (float) sleepMinuteEntry.getScore();
                }
            }


            // Minutes become hours by float division. For example, 450 and 90 minutes give the
            // stack {7.5, 1.5}, which sits on the right axis whose labels read 7.5 as 7 hr 30 min.
            float[] sleepHoursArray = {deepHours / 60, awakeHours / 60};
            sleepDataGraphPlotModels.add(new SleepDataGraphPlotModel(i, sleepHoursArray));
            // Parse dates
            try {
                Date date = fromSimpleDateFormat.parse(sleepDays.get(i).getDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Add to unique month list
                if (!monthList.contains(calendar.get(Calendar.MONTH))) {
                    monthList.add(calendar.get(Calendar.MONTH));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        List<BarEntry> values = new ArrayList<>();
        // Add the data for the chart
        for (int i = 0; i < sleepDataGraphPlotModels.size(); i++) {
            // A float[] y value makes each BarEntry a stacked bar, with one segment per array
            // element, drawn bottom to top in array order.
            values.add(new BarEntry(sleepDataGraphPlotModels.get(i).getXAxisDayData(), sleepDataGraphPlotModels.get(i).getYAxisSleepData()));
        }
        // Creates a ChartData object, which contains all the data for a bar chart
        BarDataSet dataSet = new BarDataSet(values, "");
        dataSet.setColor(ContextCompat.getColor(context, R.color.graph_area_color));
        dataSet.setHighLightColor(ContextCompat.getColor(context, R.color.graph_area_highlight_color));
        dataSet.setHighlightEnabled(true);
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(10f);
        // setColors replaces the single color set a few lines up. Stack segments take these two
        // colors in order, so the first element gets the first color.
        dataSet.setColors(getSleepStageColors(context));
        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        // Creates a BarData object, which contains the formatted parameters for the bar chart
        BarData barData = new BarData(dataSet);
        // A narrow bar of 0.4 x units, centered on each day's index.
        barData.setBarWidth(0.4f);
        // Set the data for the chart
        chart.setData(barData);
        // One label per deduplicated day, matching the x index of its bar.
        final String[] labels = new String[sleepDays.size()];
        // Add labels
        for(int i = 0; i < sleepDays.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(sleepDays.get(i).getDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Each bar is labeled with its day of the month; an unreadable date leaves a null
                // label.
                labels[i] = String.valueOf(calendar.get(Calendar.DATE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Indices outside the deduplicated day list get a blank label.
                return labels.length > (int) value && (int) value >= 0 ? labels[(int) value] : "";
            }
        };
        // Get the x-axis -- bottom
        XAxis xAxis = chart.getXAxis();
        // Set x-axis positioning and values
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(2f);
        // Insert limit lines
        for(int i = 0; i < sleepDays.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(sleepDays.get(i).getDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Start inserting limit lines at the start of the month
                if(calendar.get(Calendar.DATE) == 1) {
                    LimitLine limitLine;
                    if (i > 0) {
                        // Month lines fall between bars, half a step before each 1st, or at 0.5
                        // for the first bar.
                        limitLine = new LimitLine((float) i - 0.5f);
                    } else {
                        limitLine = new LimitLine((float) i + 0.5f);
                    }
                    limitLine.setLabel(months[calendar.get(Calendar.MONTH)]);
                    limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                    limitLine.setXOffset(20);
                    limitLine.setLineColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.setTextSize(16f);
                    limitLine.setTextColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.enableDashedLine(10f, 10f, 0f);
                    limitLineList.add(limitLine);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < limitLineList.size(); i++) {
            xAxis.addLimitLine(limitLineList.get(i));
        }
        // Padding of 0.3 after the last bar, enough for its right half of 0.2.
        xAxis.setSpaceMax(0.3f);
        // Insert right y-axis labels
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setXOffset(10f);
        yAxisRight.setAxisLineWidth(2f);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setAxisMinimum(0);
        yAxisRight.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                float returnValueFloat = value;
                return getCurrentValue(returnValueFloat);
            }

            private String getCurrentValue(float value) {
                if (value > 0) {
                    float hours = value;
                    // The axis value is in hours. 7.5 gives 7 hr, and (7.5 × 60) % 60 = 30 passes
                    // to formatWholeNumber. Values at or below 0 print "0".
                    float minutes = (hours * 60) % 60;
                    return (int)hours + " hr " + FitnessUtils.formatWholeNumber(minutes) + " min";
                }
                return "0";
            }

        });
        // Disable left axis labels
        chart.getAxisLeft().setEnabled(false);
        // Set chart border
        chart.setBorderColor(ContextCompat.getColor(context, R.color.gray));
        // Remove chart description
        chart.getDescription().setEnabled(false);
        // Remove chart legend
        chart.getLegend().setEnabled(false);
        // Disable pinch to zoom
        chart.setScaleEnabled(false);
        // Tapping a bar shows the details layout and recomputes that day's figures from sleepDays.
        // (int) e.getX() is the day's index, because each entry was placed at its position in that
        // list.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                cardViewHolder.sleepDetailsLayout.setVisibility(View.VISIBLE);
                h.getX();
                Entry item = e;
                int index = (int) item.getX();
                List<SleepMinuteData> segments = sleepDays.get(index).getSegments();

                int dd = 0;
                int dw =0;
                int dr = 0;
                // The same two routes as the bar loop, now into ints: DeviceModel.SS01 decodes a
                // 1440-slot buffer with SleepAnalyzer, and other models sum the per-segment
                // fields. If the analyzer cannot be built, all three values stay 0.
                if (DeviceModel.SS01.equals(AppPreferences.getInstance(context).getSelectedDeviceModel())) {
                    byte[] lineByteArray = new byte[1440];
                    int index1 = 0;
                    for (int i = 0; i < segments.size(); i++) {
                        for (Integer slot : segments.get(i).getIntervals()) {
                            if (slot != null) {
                                lineByteArray[index1] = slot.byteValue();
                            } else {
                                lineByteArray[index1] = -1;
                            }
                            index1++;
                        }
                    }
                    SleepAnalyzer mSSleepSensor = null;
                    try {
                        mSSleepSensor = new SleepAnalyzer(lineByteArray, BaseSleepParser.Encoding.ENCODING_NONE);
                    } catch (Exception l) {
                        l.printStackTrace();
                    }
                    if (mSSleepSensor != null) {
                        SleepDataModel sleepDataModel = mSSleepSensor.parseHours();
                        dd = sleepDataModel.getDeepMinutes();
                        dw = sleepDataModel.getLightMinutes();
                        dr = sleepDataModel.getScore();
                    }
                } else {
                    // In this route all three ints are sums over the segments, getScore included.
                    for (int i = 0; i < segments.size(); i++) {
                        SleepMinuteData sleepDay1 = segments.get(i);
                        dd += sleepDay1.getShallowMinutes();
                        dw += sleepDay1.getDeepMinutes();
                        dr += sleepDay1.getScore();

                    }
                }

                // Each total is shown as whole hours and remaining minutes by integer division, so
                // 135 gives 2 and 15. The second and third pairs split their values the same way.
                cardViewHolder.firstHoursText.setText(String.valueOf(dd / 60));
                cardViewHolder.firstMinutesText.setText(String.valueOf(dd % 60));

                cardViewHolder.secondHoursText.setText(String.valueOf(dw / 60));
                cardViewHolder.secondMinutesText.setText(String.valueOf(dw % 60));

                cardViewHolder.thirdHoursText.setText(String.valueOf(dr / 60));
                cardViewHolder.thirdMinutesText.setText(String.valueOf(dr % 60));

                // The daily titles are set on each selection, because the monthly listener writes
                // different titles into the same views.
                cardViewHolder.firstTitleText.setText(context.getResources().getString(R.string.SLEEPING));
                cardViewHolder.secondTitleText.setText(context.getResources().getString(R.string.RESTLESS));
                cardViewHolder.thirdTitleText.setText(context.getResources().getString(R.string.AWAKE));

                // The third row is drawn in the faded gray on the daily view; the monthly listener
                // sets its own color on these views.
                cardViewHolder.thirdTitleText.setTextColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                cardViewHolder.thirdHoursText.setTextColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                cardViewHolder.thirdMinutesText.setTextColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                cardViewHolder.thirdHoursUnitText.setTextColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                cardViewHolder.thirdMinutesUnitText.setTextColor(ContextCompat.getColor(context, R.color.gray_mid_faded));


                try {
                    Date date = fromSimpleDateFormat.parse(sleepDays.get(index).getDate());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // The date text is the month abbreviation, the day and the year, separated by
                    // " / ".
                    cardViewHolder.selectedDateText.setText(months[calendar.get(Calendar.MONTH)] + " / " + calendar.get(Calendar.DATE) + " / " + calendar.get(Calendar.YEAR));
                    cardViewHolder.selectedDateText.setVisibility(View.VISIBLE);
                    // showDailySleepBar gets that day's segments and a height of 60 dp, and
                    // redraws the card's horizontal bar and its start and end times. A date that
                    // fails to parse skips both the date text and the bar.
                    showDailySleepBar(context, cardViewHolder.sleepBarChart, sleepDays.get(index).getSegments(), cardViewHolder,60);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected() {
                // Clearing the selection hides the whole details layout, including the horizontal
                // bar inside it.
                cardViewHolder.sleepDetailsLayout.setVisibility(View.GONE);
            }

        });
        // Show tooltip on-hover
        MarkerViewPopup mv = new MarkerViewPopup(context, R.layout.tooltip_popup, FitnessType.Sleep.toString());
        // The tooltip uses the Sleep type name and is bound to this chart for its bounds.
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
        // Enable or disable scrolling through chart
        chart.setVisibleXRange(0, 6);
        // Disable pinch-to-zoom
        chart.setPinchZoom(false);
        // Disable double tap to zoom numerically
        chart.setDoubleTapToZoomEnabled(false);
        // Show latest entries
        chart.moveViewToX(labels.length);
        // Highlight the whole stacked bar
        chart.setHighlightFullBarEnabled(true);
        // Animate sleep chart
        animateChart(chart);
        // Invalidate chart
        chart.invalidate();
        // Clear from memory
        sleepDataGraphPlotModels.clear();
    }

    // Monthly sleep averages, rebuilt at most every 15 minutes
    private static Map<String, HeartRateRecord> sleepCache;
    // Last fetch time
    private static long lastFetchTime = 0;

    /**
     * Build monthly sleep chart
     * @param context FragmentActivity
     * @param cardViewHolder CardViewHolder
     */
    public static void setupSleepMonthlyChart(FragmentActivity context, CardViewHolder cardViewHolder) {

        // The cache is built on first use and afterwards rebuilt only when more than 15 * 60 *
        // 1000 = 900000 ms have passed since the last build. Within that window, new sleep records
        // in the view model do not appear. Because both fields are static, every caller shares the
        // same cache and timer.
        if (sleepCache != null) {
            // Compare difference between this and the last fetch time
            if (System.currentTimeMillis() - lastFetchTime > 15 * 60 * 1000) {
                // Set the current fetch time
                lastFetchTime = System.currentTimeMillis();
                // Rebuild sleep cache
                sleepCache = buildMonthlySleepMap(context);
            }
        } else {
            // Set the current fetch time
            lastFetchTime = System.currentTimeMillis();
            // Build sleep cache
            sleepCache = buildMonthlySleepMap(context);
        }
        // Build the chart
        BarChart chart = cardViewHolder.barChart;
        // Clear the chart
        chart.clear();
        // Month lines are cleared before rebuilding, as in the daily sleep chart.
        chart.getXAxis().removeAllLimitLines();
        // Months array
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        List<SleepDataGraphPlotModel> sleepDataGraphPlotModels = new ArrayList<>();
        List<LimitLine> limitLineList = new ArrayList<>();
        ArrayList<Integer> monthList = new ArrayList<>();
        List<HeartRateRecord> sleepRecords = ViewModelProviders.of(context).get(DashboardViewModel.class).getHeartRateRecords();
        // Sort
        Collections.sort(sleepRecords, new CodeDateComparator());
        Set<HeartRateRecord> sleepDaySet = new TreeSet<>(new CodeComparator());
        sleepDaySet.addAll(sleepRecords);
        // The plotted months come from the cache, not from the heart-rate lists above.
        // LinkedHashMap values keep insertion order, so index i is the i-th month in which
        // buildMonthlySleepMap first found a qualifying day.
        ArrayList<HeartRateRecord> sleepDays = new ArrayList<>(sleepCache.values());
        SimpleDateFormat fromSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Add graph data to chart
        for (int i = 0; i < sleepDays.size(); i++) {
            // The cached values are averaged minutes, divided by 60.0F into hours; an average of
            // 120 deep and 30 awake minutes stacks 2.0 and 0.5.
            float[] sleepHoursArray = {sleepDays.get(i).getDeepMinutes() / 60.0F, sleepDays.get(i).getAwakeMinutes() / 60.0F};
            sleepDataGraphPlotModels.add(new SleepDataGraphPlotModel(i, sleepHoursArray));
        }
        List<BarEntry> values = new ArrayList<>();
        // Add the data for the chart
        for (int i = 0; i < sleepDataGraphPlotModels.size(); i++) {
            values.add(new BarEntry(sleepDataGraphPlotModels.get(i).getXAxisDayData(), sleepDataGraphPlotModels.get(i).getYAxisSleepData()));
        }
        // Creates a ChartData object, which contains all the data for a bar chart
        BarDataSet dataSet = new BarDataSet(values, "");
        dataSet.setColor(ContextCompat.getColor(context, R.color.graph_area_color));
        dataSet.setHighLightColor(ContextCompat.getColor(context, R.color.graph_area_highlight_color));
        dataSet.setHighlightEnabled(true);
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(10f);
        // The monthly stacks use the same two stage colors as the daily chart, in segment order.
        dataSet.setColors(getSleepStageColors(context));
        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        // Creates a BarData object, which contains the formatted parameters for the bar chart
        BarData barData = new BarData(dataSet);
        barData.setBarWidth(0.4f);
        // Set the data for the chart
        chart.setData(barData);
        // One label per cached month, indexed like the bars.
        final String[] labels = new String[sleepDays.size()];
        // Add labels
        for(int i = 0; i < sleepDays.size(); i++) {
            try {
                // Each cached record carries the date of its month's first qualifying day, so the
                // label is that month's abbreviation.
                Date date = fromSimpleDateFormat.parse(sleepDays.get(i).getDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                labels[i] = months[calendar.get(Calendar.MONTH)];
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Indices outside the cached month list show a blank label.
                return labels.length > (int) value && (int) value >= 0 ? labels[(int) value] : "";
            }
        };
        // Get the x-axis from the chart
        XAxis xAxis = chart.getXAxis();
        // Set x-axis positioning and values
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(2f);
        // Insert limit lines
        for(int i = 0; i < sleepDays.size(); i++) {
            try {
                Date date = fromSimpleDateFormat.parse(sleepDays.get(i).getDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Start inserting limit lines at the start of the month
                if(calendar.get(Calendar.DATE) == 1) {
                    // A month line appears only when that stored first day is the 1st, so a month
                    // whose first qualifying day comes later draws no line.
                    LimitLine limitLine;
                    if (i > 0) {
                        limitLine = new LimitLine((float) i - 0.5f);
                    } else {
                        limitLine = new LimitLine((float) i + 0.5f);
                    }
                    limitLine.setLabel(months[calendar.get(Calendar.MONTH)]);
                    limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                    limitLine.setXOffset(20);
                    limitLine.setLineColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.setTextSize(16f);
                    limitLine.setTextColor(ContextCompat.getColor(context, R.color.gray_mid_faded));
                    limitLine.enableDashedLine(10f, 10f, 0f);
                    limitLineList.add(limitLine);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < limitLineList.size(); i++) {
            xAxis.addLimitLine(limitLineList.get(i));
        }
        // Padding of 0.3 after the last monthly bar.
        xAxis.setSpaceMax(0.3f);
        // Insert right y-axis labels
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setXOffset(10f);
        yAxisRight.setAxisLineWidth(2f);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setAxisMinimum(0);
        yAxisRight.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                float returnValueFloat = value;
                return getCurrentValue(returnValueFloat);
            }

            // The same hour and minute split as the daily sleep axis: 2.25 prints as 2 hr, with 15
            // passed to formatWholeNumber for the minutes.
            private String getCurrentValue(float value) {
                if (value > 0) {
                    float hours = value;
                    float minutes = (hours * 60) % 60;
                    return (int)hours + " hr " + FitnessUtils.formatWholeNumber(minutes) + " min";
                }
                return "0";
            }

        });
        // Disable left axis labels
        chart.getAxisLeft().setEnabled(false);
        // Set chart border
        chart.setBorderColor(ContextCompat.getColor(context, R.color.gray));
        // Remove chart description
        chart.getDescription().setEnabled(false);
        // Remove chart legend
        chart.getLegend().setEnabled(false);
        // Disable pinch to zoom
        chart.setScaleEnabled(false);
        // No tooltip on the monthly chart
        chart.setMarker(null);
        // Selecting a month fills the details from that record's text getters and passes a
        // one-element sublist to showMonthlySleepBar, so the horizontal bar shows only that month.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                cardViewHolder.sleepDetailsLayout.setVisibility(View.VISIBLE);
                h.getX();
                Entry item = e;
                // The x value was set to the record's index in sleepDays, so the cast recovers
                // that index.
                int index = (int) item.getX();
                cardViewHolder.firstHoursText.setText(sleepDays.get(index).getDeepHoursText());
                cardViewHolder.firstMinutesText.setText(sleepDays.get(index).getDeepMinutesText());

                cardViewHolder.secondHoursText.setText(sleepDays.get(index).getRemHoursText());
                cardViewHolder.secondMinutesText.setText(sleepDays.get(index).getAwakeHoursText());

                cardViewHolder.thirdHoursText.setText(sleepDays.get(index).getScoreText());
                cardViewHolder.thirdMinutesText.setText(sleepDays.get(index).getGoalText());

                cardViewHolder.thirdHoursText.setTextColor(ContextCompat.getColor(context, 2131099788));
                cardViewHolder.thirdMinutesText.setTextColor(ContextCompat.getColor(context, 2131099788));
                cardViewHolder.thirdHoursUnitText.setTextColor(ContextCompat.getColor(context, 2131099788));
                cardViewHolder.thirdMinutesUnitText.setTextColor(ContextCompat.getColor(context, 2131099788));
                cardViewHolder.thirdTitleText.setTextColor(ContextCompat.getColor(context, 2131099788));

                // The monthly titles replace the daily ones in the same views.
                cardViewHolder.firstTitleText.setText(context.getResources().getString(R.string.average_deep));
                cardViewHolder.secondTitleText.setText(context.getResources().getString(R.string.sleeping));
                cardViewHolder.thirdTitleText.setText(context.getResources().getString(R.string.awake));

                try {
                    Date date = fromSimpleDateFormat.parse(sleepDays.get(index).getDate());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // The monthly date text is the month abbreviation and the year only.
                    cardViewHolder.selectedDateText.setText(months[calendar.get(Calendar.MONTH)] + " / " + calendar.get(Calendar.YEAR));
                    cardViewHolder.selectedDateText.setVisibility(View.VISIBLE);
                    // The month from the stored date is passed as the month to match. The
                    // one-element list holds that same record and its date already parsed here, so
                    // its bar is drawn.
                    showMonthlySleepBar(context, cardViewHolder.sleepBarChart, calendar.get(Calendar.MONTH), cardViewHolder,60, sleepDays.subList(index, index + 1));
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected() {
                // Clearing the selection hides the details layout and its horizontal bar.
                cardViewHolder.sleepDetailsLayout.setVisibility(View.GONE);
            }

        });
        // Enable or disable scrolling through chart
        chart.setVisibleXRange(0, 6);
        // Disable pinch-to-zoom
        chart.setPinchZoom(false);
        // Disable double tap to zoom numerically
        chart.setDoubleTapToZoomEnabled(false);
        // Show latest entries
        chart.moveViewToX(labels.length);
        // Highlight the whole stacked bar
        chart.setHighlightFullBarEnabled(true);
        // Animate sleep chart
        animateChart(chart);
        // Invalidate chart
        chart.invalidate();
        // Clear from memory
        sleepDataGraphPlotModels.clear();
    }

    // Colors of the stacked sleep bars

    private static int[] getSleepStageColors(Context context) {
        // Two colors for the two stack segments of the vertical sleep bars, in segment order.
        return new int[]{ContextCompat.getColor(context, 2131099767), ContextCompat.getColor(context, 2131099764)};
    }

    /**
     * Two colors for the horizontal monthly bar; showMonthlySleepBar applies them to the data set
     * it draws.
     */
    private static int[] getSleepBarColors(Context context) {
        return new int[]{ContextCompat.getColor(context, R.color.graph_awake_color), ContextCompat.getColor(context, R.color.graph_awake_highlight_color)};
    }

    /**
     * Draws one horizontal stacked bar for a single day. Interval values are grouped into runs of
     * equal stage, and each run becomes a stack segment whose length is its count, colored by
     * stage 1 or 2. The method also fills the start and end time texts and the three figure pairs
     * on cardViewHolder. With an empty sampleList, the views shown at the top stay visible over a
     * cleared chart with nothing drawn.
     */
    public static void showDailySleepBar(FragmentActivity context, HorizontalBarChart chart, List<SleepMinuteData> sampleList,CardViewHolder cardViewHolder,int heightInDp) {
        // The device type here comes from DialogUtils.getDeviceType, not from the AppPreferences
        // lookup that the setup methods use.
        DeviceModel deviceType = DialogUtils.getDeviceType(context);
        chart.setVisibility(View.VISIBLE);
        cardViewHolder.sleepStartLabel.setVisibility(View.VISIBLE);
        cardViewHolder.sleepEndLabel.setVisibility(View.VISIBLE);
        cardViewHolder.sleepStartText.setVisibility(View.VISIBLE);
        cardViewHolder.sleepEndText.setVisibility(View.VISIBLE);
        cardViewHolder.sleepBarLayout.setVisibility(View.VISIBLE);
        // The monthly legend and the third title are hidden for the daily bar; showMonthlySleepBar
        // makes them visible again.
        cardViewHolder.monthlyLegendLayout.setVisibility(View.GONE);
        cardViewHolder.thirdTitleText.setVisibility(View.GONE);


        cardViewHolder.firstTitleText.setText(context.getResources().getString(R.string.SLEEPING));
        cardViewHolder.secondTitleText.setText(context.getResources().getString(R.string.RESTLESS));

        chart.clear();
        String sleepStart = "";
        String sleepEnd = "";

        byte[] lineByteArray = null;
        SleepDataModel sleepDataModel = null;
        SleepAnalyzer mSSleepSensor = null;

        if (!sampleList.isEmpty()) {
            // Decode the minute stages unless the band is a Meizu
            if (DeviceModel.MEIZU != deviceType) {
                // The same 1440-slot packing as in the setup methods. sleepDataModel stays null if
                // the analyzer throws, which sends the start and end times down the fallback route
                // below.
                lineByteArray = new byte[1440];
                int index = 0;
                for (int i = 0; i < sampleList.size(); i++) {
                    for (Integer slot : sampleList.get(i).getIntervals()) {
                        if (slot != null) {
                            lineByteArray[index] = slot.byteValue();
                        } else {
                            lineByteArray[index] = -1;
                        }
                        index++;
                    }
                }
                try {
                    mSSleepSensor = new SleepAnalyzer(lineByteArray, BaseSleepParser.Encoding.ENCODING_NONE);
                } catch (Exception l) {
                    l.printStackTrace();
                }
                if (mSSleepSensor != null) {
                    sleepDataModel = mSSleepSensor.parseHours();
                }
            }

            ArrayList<Integer> valueList = new ArrayList<>();
            ArrayList<Integer> colorArrayList = new ArrayList<>();
            ContextCompat.getColor(context, R.color.white);
            // Stage 1 runs get the first color and stage 2 runs the second.
            int sleepColor1 = ContextCompat.getColor(context, R.color.graph_awake_color);
            int sleepColor2 = ContextCompat.getColor(context, R.color.graph_awake_highlight_color);
            // Any exception while scanning, such as intValue on a null interval, is printed, and
            // the start and end texts keep whatever was built so far.
            try {
                // Sleep start: first minute flagged 1 in the earliest segment containing one
                int startMinute = 0;
                boolean startFound = false;
                // The outer loop stops once startFound is set; the inner break only leaves the
                // interval loop.
                for (int x = 0; x < sampleList.size() && !startFound; x++) {
                    SleepMinuteData sleepMinuteEntry = sampleList.get(x);
                    List<Integer> minutes = sleepMinuteEntry.getIntervals();
                    for (int l = 0; l < minutes.size(); l++) {
                        if (minutes.get(l).intValue() == 1) {
                            sleepStart = sleepMinuteEntry.getStartTime();
                            // For the device type tested here, each interval index counts as two
                            // minutes, so index 14 means minute 28. For other types, index 14
                            // means minute 14.
                            if (deviceType == DeviceModel.MEIZU) {
                                startMinute = 2 * l;
                            } else {
                                startMinute = l;
                            }
                            startFound = true;
                            break;
                        }
                    }
                }
                // When the analyzer produced a model, its start hour and minute replace the
                // scanned value. Otherwise the hour is taken from getStartTime up to the first
                // ':', and the scanned minute is appended, so "23:00:00" with minute 28 becomes
                // "23:28:00".
                if (deviceType != DeviceModel.MEIZU && sleepDataModel != null) {
                    sleepStart = sleepDataModel.getStartHour() + ":" + sleepDataModel.getStartMinute() + ":00";
                } else {
                    sleepStart = sleepStart.split(":")[0] + ":" + startMinute + ":00";
                }
                // Sleep end: last minute flagged 1 in the last segment with shallow minutes
                int endMinute = 0;
                // Scanning backwards, the first segment with positive getShallowMinutes is the
                // only one examined. Within it, the last index holding 1 wins because the inner
                // loop does not break, and the outer break then ends the search even if that
                // segment holds no 1.
                for (int x = sampleList.size() - 1; x >= 0; x--) {
                    SleepMinuteData sleepMinuteEntry = sampleList.get(x);
                    if (sleepMinuteEntry.getShallowMinutes() > 0) {
                        List<Integer> minutes = sleepMinuteEntry.getIntervals();
                        for (int l = 0; l < minutes.size(); l++) {
                            if (minutes.get(l).intValue() == 1) {
                                sleepEnd = sleepMinuteEntry.getStartTime();
                                if (deviceType == DeviceModel.MEIZU) {
                                    endMinute = 2 * l;
                                } else {
                                    endMinute = l;
                                }
                            }
                        }
                        break;
                    }
                }
                // The end time follows the same rule: the model's end hour and minute when
                // present, otherwise the segment hour with the scanned minute.
                if (deviceType != DeviceModel.MEIZU && sleepDataModel != null) {
                    sleepEnd = sleepDataModel.getEndHour() + ":" + sleepDataModel.getEndMinute() + ":00";
                } else {
                    sleepEnd = sleepEnd.split(":")[0] + ":" + endMinute + ":00";
                }
            } catch (Exception l) {
                l.printStackTrace();

            }

            // Both times are parsed as HH:mm:ss and reformatted as h:mm a. SimpleDateFormat is
            // lenient by default, so unpadded text such as "23:5:00" parses and, in an English
            // locale, prints as "11:05 PM". A ParseException leaves the 24-hour text in place.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            try {
                Date d1 = format.parse(sleepStart);
                Date d2 = format.parse(sleepEnd);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d2);

                String time1 = new SimpleDateFormat("h:mm a").format(d1);
                String time2 = new SimpleDateFormat("h:mm a").format(d2);
                // The "h" pattern gives the hour of the half-day as 1 to 12, so noon and midnight
                // show as 12.
                sleepStart = time1;
                sleepEnd = time2;

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Totals, only summed for a Meizu band
            int dd=0;
            int dw=0;
            int dr=0;
            // Interval values 0 and 3 are passed over, neither extending nor ending a run. The
            // first other value opens a run, and an equal value adds one to its count. A different
            // value closes the run, appending its count and, for stage 1 or 2, its color, then
            // switches stage and restarts the count at 0. For 1,1,1,2,2, the 3 closes with the
            // first color when the first 2 arrives, and the 2s end with a count of 1.
            if(deviceType==DeviceModel.MEIZU){
                int sleepCount = 0;
                int sleepState = -1;
                for (SleepMinuteData minuteEntry :sampleList){
                    dd+= minuteEntry.getShallowMinutes();
                    dw+= minuteEntry.getDeepMinutes();
                    dr+= minuteEntry.getScore();
                    List<Integer> stringIntegerHashMap= minuteEntry.getIntervals();
                    for (int x = 0; x < stringIntegerHashMap.size(); x++) {
                        if (stringIntegerHashMap.get(x) != 3 && stringIntegerHashMap.get(x) != 0) {
                            if (sleepState == -1) {
                                if (stringIntegerHashMap.get(x) != null) {
                                    sleepState = stringIntegerHashMap.get(x).intValue();
                                } else {
                                    sleepState = 0;
                                }
                            }
                            if (sleepState == (stringIntegerHashMap.get(x) != null ? stringIntegerHashMap.get(x).intValue() : 0)) {
                                sleepCount++;
                            } else {
                                valueList.add(sleepCount);
                                if (sleepState == 1) {
                                    colorArrayList.add(sleepColor1);
                                } else if (sleepState == 2) {
                                    colorArrayList.add(sleepColor2);
                                }
                                sleepState = (stringIntegerHashMap.get(x) != null ? stringIntegerHashMap.get(x).intValue() : 0);
                                sleepCount = 0;
                            }
                        }
                    }
                }
                // The last open run is appended after the loop with its stage color; a count of 0
                // is dropped.
                if (sleepCount > 0) {
                    valueList.add(sleepCount);
                    if (sleepState == 1) {
                        colorArrayList.add(sleepColor1);
                    } else if (sleepState == 2) {
                        colorArrayList.add(sleepColor2);
                    }
                }
            }else {
                // The same run building over sleepDataModel.getStages(), where -1 is compared as
                // 0. This branch reads sleepDataModel, so it needs the analyzer to have produced a
                // model.
                int sleepCount = 0;
                byte sleepByte = -1;
                for (int x = 0; x < sleepDataModel.getStages().length; x++) {
                    if (sleepDataModel.getStages()[x] != 3 && sleepDataModel.getStages()[x] != 0) {
                        if (sleepByte == -1) {
                            if (sleepDataModel.getStages()[x] != -1) {
                                sleepByte = sleepDataModel.getStages()[x];
                            } else {
                                sleepByte = 0;
                            }
                        }
                        if (sleepByte == (sleepDataModel.getStages()[x] != -1 ? sleepDataModel.getStages()[x] : 0)) {
                            sleepCount++;
                        } else {
                            valueList.add(sleepCount);
                            if (sleepByte == 1) {
                                colorArrayList.add(sleepColor1);
                            } else if (sleepByte == 2) {
                                colorArrayList.add(sleepColor2);
                            }
                            sleepByte = (sleepDataModel.getStages()[x] != -1 ? sleepDataModel.getStages()[x] : 0);
                            sleepCount = 0;
                        }
                    }
                }
                if (sleepCount > 0) {
                    valueList.add(sleepCount);
                    if (sleepByte == 1) {
                        colorArrayList.add(sleepColor1);
                    } else if (sleepByte == 2) {
                        colorArrayList.add(sleepColor2);
                    }
                }
            }


            // With no colored run there is nothing to draw, so the bar, its time texts and the
            // date are hidden. The figure texts keep whatever the caller set, because the return
            // comes before they are written.
            if (colorArrayList.size() == 0) {
                chart.setVisibility(View.GONE);
                cardViewHolder.sleepStartLabel.setVisibility(View.GONE);
                cardViewHolder.sleepEndLabel.setVisibility(View.GONE);
                cardViewHolder.sleepStartText.setVisibility(View.GONE);
                cardViewHolder.sleepEndText.setVisibility(View.GONE);
                cardViewHolder.sleepBarLayout.setVisibility(View.GONE);
                cardViewHolder.selectedDateText.setVisibility(View.GONE);
                return;
            }
            // A time like "11:05 PM" splits on ':' into "11" and "05 PM", and joining the first
            // two parts gives "11:05 PM" again. If the earlier parse failed, "23:5:00" gives
            // "23:5", dropping the seconds. Text without a ':' throws
            // ArrayIndexOutOfBoundsException, which nothing here catches.
            String[] tempSizeHrs = sleepStart.split(":");
            tempSizeHrs = new String[]{tempSizeHrs[0], tempSizeHrs[1]};
            String stringStart = TextUtils.join(":", tempSizeHrs);
            cardViewHolder.sleepStartText.setText(stringStart);
            String[] tempSizeHrss = sleepEnd.split(":");
            tempSizeHrss = new String[]{tempSizeHrss[0], tempSizeHrss[1]};
            String stringEnd = TextUtils.join(":", tempSizeHrss);
            cardViewHolder.sleepEndText.setText(stringEnd);
            // Sleep statistics
            if(deviceType==DeviceModel.SS01 && sleepDataModel != null) {
                cardViewHolder.firstHoursText.setText(String.valueOf(sleepDataModel.getDeepMinutes() / 60));
                cardViewHolder.firstMinutesText.setText(String.valueOf(sleepDataModel.getDeepMinutes() % 60));

                cardViewHolder.secondHoursText.setText(String.valueOf(sleepDataModel.getLightMinutes() / 60));
                cardViewHolder.secondMinutesText.setText(String.valueOf(sleepDataModel.getLightMinutes() % 60));

                cardViewHolder.thirdHoursText.setText(String.valueOf(sleepDataModel.getScore() / 60));
                cardViewHolder.thirdMinutesText.setText(String.valueOf(sleepDataModel.getScore() % 60));
            }else {
                cardViewHolder.firstHoursText.setText(String.valueOf(dd / 60));
                cardViewHolder.firstMinutesText.setText(String.valueOf(dd % 60));
                cardViewHolder.secondHoursText.setText(String.valueOf(dw / 60));
                cardViewHolder.secondMinutesText.setText(String.valueOf(dw % 60));
                cardViewHolder.thirdHoursText.setText(String.valueOf(dr / 60));
                cardViewHolder.thirdMinutesText.setText(String.valueOf(dr % 60));



            }

            // The horizontal bar is reduced to a plain strip: no grid, no axes, no description,
            // legend or values, and no zoom.
            chart.setDrawGridBackground(false);
            chart.getDescription().setEnabled(false);
            chart.setPinchZoom(false);
            chart.setDrawBarShadow(false);
            chart.setDrawValueAboveBar(false);
            chart.setHighlightFullBarEnabled(false);
            // Y-axis
            chart.getAxisLeft().setEnabled(false);
            chart.getAxisRight().setEnabled(false);
            chart.getAxisRight().setDrawGridLines(false);

            XAxis xAxis = chart.getXAxis();
            xAxis.setEnabled(false);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);


            // One stacked bar: the length of each sleep run
            ArrayList<BarEntry> yVals1 = new ArrayList<>();
            // A single BarEntry at x 1 holds every run length as one stack element. Floats.toArray
            // and Ints.toArray turn the Integer lists into primitive arrays, and segment k takes
            // colorArrayList's k-th color.
            BarEntry value = new BarEntry(1, Floats.toArray(valueList));
            yVals1.add(value);

            BarDataSet set1 = new BarDataSet(yVals1, "");
            set1.setDrawValues(false);
            set1.setColors(Ints.toArray(colorArrayList));

            BarData data = new BarData(set1);


            chart.setData(data);

            chart.getDescription().setEnabled(false);

            chart.getLegend().setEnabled(false);

            chart.setPinchZoom(false);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setScaleEnabled(false);
            // A visible range of at most 1 x unit keeps the single entry filling the view.
            chart.setVisibleXRangeMaximum(1f);

            // The height is written into the chart's existing LayoutParams object, using
            // heightInDp converted by FitnessUtils.dpToPx; both callers in this class pass 60.
            ViewGroup.LayoutParams params = chart.getLayoutParams();
            params.height = FitnessUtils.dpToPx(heightInDp, context);
            chart.getXAxis().setGranularityEnabled(false);

            // Returning true from the touch listener consumes every touch on the bar, so the
            // view's own touch handling never runs.
            chart.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            animateChart(chart);

            chart.invalidate();

            // The selection handler logs the absolute size of the touched stack segment, chosen by
            // the highlight's stack index.
            chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    BarEntry barEntry = (BarEntry) e;
                    Log.i(TAG, "Value: " + Math.abs(barEntry.getYVals()[h.getStackIndex()]));
                }

                @Override
                public void onNothingSelected() {

                }
            });
        }
    }

    /**
     * Draws the horizontal bar for the first record in sleepRecords whose date falls in the given
     * month, where Calendar.MONTH is 0 for January, and then returns. Only the month is compared,
     * not the year. If nothing matches, the chart stays cleared and visible with no data. Unlike
     * the daily bar, the start and end times are hidden and the monthly legend and third title are
     * shown.
     */
    public static void showMonthlySleepBar(FragmentActivity context, HorizontalBarChart chart,int month, CardViewHolder cardViewHolder,int heightInDp, List<HeartRateRecord> sleepRecords) {
        chart.setVisibility(View.VISIBLE);
        cardViewHolder.sleepStartLabel.setVisibility(View.GONE);
        cardViewHolder.sleepEndLabel.setVisibility(View.GONE);
        cardViewHolder.sleepStartText.setVisibility(View.GONE);
        cardViewHolder.sleepEndText.setVisibility(View.GONE);
        cardViewHolder.sleepBarLayout.setVisibility(View.VISIBLE);
        cardViewHolder.monthlyLegendLayout.setVisibility(View.VISIBLE);
        cardViewHolder.thirdTitleText.setVisibility(View.VISIBLE);
        chart.clear();
        SimpleDateFormat fromSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Each model is built with index i, so its x is the record's position in sleepRecords; the
        // one-element list from the caller puts the entry at x 0.
        List<SleepDataGraphPlotModel> sleepDataGraphPlotModels = new ArrayList<>();
        for(int i = 0; i < sleepRecords.size(); i++) {
            HeartRateRecord sleepDay = sleepRecords.get(i);
            try {
                Date date = fromSimpleDateFormat.parse(sleepDay.getDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                // Only the selected month
                if(month == calendar.get(Calendar.MONTH)) {

                    // The values stay in minutes here, unlike the hour units of the monthly
                    // vertical chart.
                    float[] sleepHoursArray = {sleepDay.getDeepMinutes(),sleepDay.getAwakeMinutes()};
                    sleepDataGraphPlotModels.add(new SleepDataGraphPlotModel(i, sleepHoursArray));

                    List<BarEntry> values = new ArrayList<>();
                    // Add the data for the chart
                    for (int k = 0; k < sleepDataGraphPlotModels.size(); k++) {
                        values.add(new BarEntry(sleepDataGraphPlotModels.get(k).getXAxisDayData(), sleepDataGraphPlotModels.get(k).getYAxisSleepData()));
                    }
                    // Creates a ChartData object, which contains all the data for a bar chart
                    BarDataSet dataSet = new BarDataSet(values, "");
                    // dataSet holds the two colors from getSleepBarColors, and it is the set that
                    // the BarData below wraps, so the two segments take those colors in order.
                    dataSet.setColors(getSleepBarColors(context));
                    dataSet.setDrawValues(false);

                    chart.setDrawGridBackground(false);
                    chart.getDescription().setEnabled(false);
                    chart.setPinchZoom(false);
                    chart.setDrawBarShadow(false);
                    chart.setDrawValueAboveBar(false);
                    chart.setHighlightFullBarEnabled(false);
                    // Y-axis
                    chart.getAxisLeft().setEnabled(false);
                    chart.getAxisRight().setEnabled(false);
                    chart.getAxisRight().setDrawGridLines(false);

                    XAxis xAxis = chart.getXAxis();
                    xAxis.setEnabled(false);
                    xAxis.setDrawGridLines(false);
                    xAxis.setDrawAxisLine(false);


                    ArrayList<BarEntry> yVals1 = new ArrayList<>();
                    BarEntry value = new BarEntry(1, new float[]{sleepDay.getDeepMinutes(),sleepDay.getAwakeMinutes()});
                    yVals1.add(value);

                    BarDataSet set1 = new BarDataSet(yVals1, "");
                    set1.setDrawValues(false);
                    set1.setColors(new int[]{ContextCompat.getColor(context, R.color.graph_awake_color),ContextCompat.getColor(context, R.color.graph_awake_highlight_color)});

                    BarData data = new BarData(dataSet);


                    chart.setData(data);

                    chart.getDescription().setEnabled(false);

                    chart.getLegend().setEnabled(false);

                    chart.setPinchZoom(false);
                    chart.setDoubleTapToZoomEnabled(false);
                    chart.setScaleEnabled(false);
                    chart.setVisibleXRangeMaximum(1f);

                    ViewGroup.LayoutParams params = chart.getLayoutParams();
                    // The height is converted from dp with FitnessUtils.dpToPx and written into
                    // the existing LayoutParams, as in the daily bar.
                    params.height = FitnessUtils.dpToPx(heightInDp, context);
                    chart.getXAxis().setGranularityEnabled(false);

                    // Consuming every touch keeps the monthly bar from reacting to drags or taps.
                    chart.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });

                    animateChart(chart);

                    chart.invalidate();

                    chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            BarEntry barEntry = (BarEntry) e;
                            Log.i(TAG, "Value: " + Math.abs(barEntry.getYVals()[h.getStackIndex()]));
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });
                    return;

                }


            } catch (ParseException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Runs a y-axis animation of 1000 ms; each chart builder in this class calls it right before
     * invalidate.
     */
    private static void animateChart(Chart mChart) {
        mChart.animateY(1000);
    }

    /**
     * Turns the view model's sleep records into one averaged HeartRateRecord per year and month.
     * Records are sorted and deduplicated as in setupSleepDailyChart. Only while the selected
     * model is DeviceModel.SS01, each day's intervals are decoded by SleepAnalyzer, and days with
     * positive deep minutes are grouped under their month key. For any other model no day is
     * grouped and the map returned is empty.
     */
    public static Map<String, HeartRateRecord> buildMonthlySleepMap(FragmentActivity context) {
        // Build the sleep data aggregation
        List<SleepDay> sleepRecords = ViewModelProviders.of(context).get(DashboardViewModel.class).getSleepRecords();
        //sort by date
        Collections.sort(sleepRecords, new NameDateComparator());
        //group by date
        Set<SleepDay> sleepDaySet = new TreeSet<>(new NameComparator());
        sleepDaySet.addAll(sleepRecords);

        ArrayList<SleepDay> sleepDays = new ArrayList<>(sleepDaySet);
        Map<String, List<HeartRateRecord>> monthlySleepData = new LinkedHashMap<>();
        for(int i = 0; i < sleepDays.size(); i++) {
            List<SleepMinuteData> segments = sleepDays.get(i).getSegments();
            if(AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.SS01) {
                // The same 1440-slot packing as the chart code; null intervals become -1, and more
                // than 1440 intervals in total throws ArrayIndexOutOfBoundsException.
                byte[] lineByteArray = new byte[1440];
                int index = 0;
                for (int ii = 0; ii < segments.size(); ii++) {
                    for (Integer slot : segments.get(ii).getIntervals()) {
                        if (slot != null) {
                            lineByteArray[index] = slot.byteValue();
                        } else {
                            lineByteArray[index] = -1;
                        }
                        index++;
                    }
                }
                SleepAnalyzer mSSleepSensor = null;
                try {
                    mSSleepSensor = new SleepAnalyzer(lineByteArray, BaseSleepParser.Encoding.ENCODING_NONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A day whose analyzer cannot be built is skipped entirely and adds nothing to any
                // month.
                if (mSSleepSensor == null) {
                    continue;
                }
                SleepDataModel sleepDataModel = mSSleepSensor.parseHours();
                String date = sleepDays.get(i).getDate();
                // Records are keyed by the year field followed by the month field, so each
                // calendar month has its own key and average.
                String month = date.split("-")[0] + date.split("-")[1];
                String day = date.split("-")[2];
                // These hold the analyzer's minute counts; the light count is stored as the
                // record's awake minutes.
                float ssDeepHours = sleepDataModel.getDeepMinutes();
                float ssLightHours = sleepDataModel.getLightMinutes();
                float ssScore = sleepDataModel.getScore();

                HeartRateRecord sleepDay2 = new HeartRateRecord();
                sleepDay2.setAwakeMinutes(ssLightHours);
                sleepDay2.setDeepMinutes(ssDeepHours);
                // The record keeps the full day date, so the first kept day of each month is the
                // date its average later carries.
                sleepDay2.setDate(date);

                // Days with zero deep minutes never reach the map, so every list handed to
                // aggregateMonthlySleep holds at least one record with positive deep minutes.
                if(ssDeepHours > 0) {
                    if(monthlySleepData.containsKey(month)) {
                        monthlySleepData.get(month).add(sleepDay2);
                    } else {
                        List<HeartRateRecord> sleepDays2 = new ArrayList<>();
                        sleepDays2.add(sleepDay2);
                        monthlySleepData.put(month, sleepDays2);
                    }
                }
            }
        }
        // Average per month
        return aggregateMonthlySleep(monthlySleepData);
    }

    /**
     * Averages each month's records. The first record with positive deep minutes becomes the
     * month's entry, later ones are added into it, and both totals are then divided by the full
     * list size, so deep minutes of 90, 120 and 150 sum to 360 and average 120. That first record
     * is changed in place, so the input list's element ends up holding the average. A list with no
     * positive record leaves no entry to divide, and the division throws NullPointerException.
     */
    public static Map<String, HeartRateRecord> aggregateMonthlySleep(Map<String, List<HeartRateRecord>> monthlySleepData) {
        Map<String, HeartRateRecord> monthlySleepMap = new LinkedHashMap<>();
        Set<String> months = monthlySleepData.keySet();
        for(String month: months) {
            List<HeartRateRecord> sleepDays = monthlySleepData.get(month);
            for(HeartRateRecord sleepDay: sleepDays) {
                if(sleepDay.getDeepMinutes() > 0) {
                    if(monthlySleepMap.containsKey(month)) {
                        HeartRateRecord tempSleepDay = monthlySleepMap.get(month);
                        tempSleepDay.setDeepMinutes(tempSleepDay.getDeepMinutes() + sleepDay.getDeepMinutes());
                        tempSleepDay.setAwakeMinutes(tempSleepDay.getAwakeMinutes() + sleepDay.getAwakeMinutes());
                        monthlySleepMap.put(month, tempSleepDay);
                    } else {
                        monthlySleepMap.put(month, sleepDay);
                    }
                }
            }
            // The divisor is the full list size, so a record with zero deep minutes would still
            // count in it even though its minutes were not added.
            monthlySleepMap.get(month).setDeepMinutes(monthlySleepMap.get(month).getDeepMinutes() / sleepDays.size());
            monthlySleepMap.get(month).setAwakeMinutes(monthlySleepMap.get(month).getAwakeMinutes() / sleepDays.size());
        }
        return monthlySleepMap;
    }
}
