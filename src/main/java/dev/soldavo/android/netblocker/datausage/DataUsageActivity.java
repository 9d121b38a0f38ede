/*
 * Shows one app's data usage as a bar chart with a mobile tab and a Wi-Fi tab. The app name and
 * uid come from the launching intent, and the activity closes if the name is missing. onCreate
 * builds the ad, the tabs, the chart axes and a swipe gesture listener, then calls selectTab.
 * selectTab records the tab, animates the tab highlight and the sliding indicator, shows the
 * loading view and starts a background thread that loads that tab's data.
 */
package dev.soldavo.android.netblocker.datausage;

import tasks.BackgroundTask;

import unnamed.AppLog;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import chart.ChartValueFormatter;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;

import dev.soldavo.android.netblocker.R;

import java.util.ArrayList;

import gestures.GestureTouchListener;

import base.BaseActivity;
import base.ActivityRunnable;
import base.ActivityLayoutListener;

import ads.AdManager;
import ads.AdPolicy;

import helpers.DataUsageHelper;
import helpers.UiUtils;

import usage.DataUsageClickListener;
import usage.DataUsageGestureListener;

public class DataUsageActivity extends BaseActivity {
    /**
     * Raw list, shared with the helper classes this activity passes itself to.
     */
    public ArrayList entries;
    public BarChart barChart;
    /**
     * Stays -1 when the intent carries no uid extra.
     */
    public int uid = -1;
    public DataUsageActivity activity;
    public AdManager adController;
    public DataUsageHelper dataHelper;

    /// ui view
    public View mobileTab;
    public View wifiTab;
    public View tabIndicator;
    public TextView headerText;
    public ViewGroup chartContainer;
    public View loadingView;
    public View contentView;

    // state; tab 1 is the mobile tab
    public int selectedTab = 1;
    public long lastUpdateTime = 0;

    ////////////////////////////////////////////////////////////////////////////////
    /// Lifecycle
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        setContentView(R.layout.activity_data_usage);

        String name = null;
        if (getIntent() != null) {
            name = getIntent().getStringExtra("name");
            uid = getIntent().getIntExtra("uid", -1);
        }
        AppLog.log("DataUsageActivity: onCreate: name=" + name + ", uid=" + uid);
        // Without a name there is nothing to title the screen. Finishing here leaves adController
        // null, which onDestroy allows for.
        if (name == null) { // invalid parent intent
            activity.finish();
            return;
        }

        // Ad
        adController = new AdManager(activity, null);
        adController.autoLoad = true;
        boolean isAdNeedToShow = AdPolicy.shouldShowAds(activity, prefs);
        adController.loadAd(this, null, "ca-app-pub-0000000000000000/0000000000", isAdNeedToShow, prefs.isAdPersonalized());

        /// init ui
        // Header
        TextView titleText = findViewById(R.id.header_title);
        titleText.setText(name);

        // Back button
        findViewById(R.id.header_left_button).setOnClickListener(new DataUsageClickListener(this, 0));

        mobileTab = findViewById(R.id.tab_mobile);
        wifiTab = findViewById(R.id.tab_wifi);
        tabIndicator = findViewById(R.id.tab_indicator);
        // Posted to the indicator's queue so the runnable runs after this onCreate pass, not
        // inside it.
        tabIndicator.post(new ActivityRunnable(16, this));

        // Tabs
        mobileTab.setOnClickListener(new DataUsageClickListener(this, 1));
        wifiTab.setOnClickListener(new DataUsageClickListener(this, 2));

        // Header text
        headerText = findViewById(R.id.header_info);

        // Chart
        chartContainer = findViewById(R.id.chart_container);
        chartContainer.addOnLayoutChangeListener(new ActivityLayoutListener(this, 1));

        // State
        loadingView = findViewById(R.id.loading_view);
        contentView = findViewById(R.id.content_view);


        /// init chart
        barChart = findViewById(R.id.chart);

        // Legend
        barChart.getLegend().setEnabled(false);

        // DESCRIPTION
        barChart.getDescription().setEnabled(false);

        // SCALING
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        // A maximum of 0 visible values means the chart never draws value labels on the bars.
        barChart.setMaxVisibleValueCount(0);
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);

        // X AXIS
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(UiUtils.getThemeColor(this, R.attr.chart_axis_text_color));
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps x-axis labels on whole-number steps, so one bar gets at most one
        // label.
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);

        // One formatter is shared by both y axes so their labels match.
        ChartValueFormatter valueFormatter = new ChartValueFormatter(2, this);

        // Y AXIS
        YAxis yLAxis = barChart.getAxisLeft();
        yLAxis.setDrawGridLines(true);
        yLAxis.setDrawLabels(true);
        yLAxis.setTextColor(UiUtils.getThemeColor(this, R.attr.chart_axis_text_color));
        yLAxis.setValueFormatter(valueFormatter);
        yLAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Leaves 15 percent of the axis range empty above the tallest bar.
        yLAxis.setSpaceTop(15f);

        // start the axis at zero
        yLAxis.setAxisMinimum(0f);

        YAxis yRAxis = barChart.getAxisRight();
        yRAxis.setDrawGridLines(false);
        yRAxis.setDrawLabels(true);
        yRAxis.setTextColor(UiUtils.getThemeColor(this, R.attr.chart_axis_text_color));
        yRAxis.setValueFormatter(valueFormatter);
        yRAxis.setSpaceTop(15f);

        // start the axis at zero
        yRAxis.setAxisMinimum(0f);

        /// done init chart

        dataHelper = new DataUsageHelper(activity);
        // Loads the mobile tab first, because selectedTab starts at 1.
        selectTab(selectedTab);

        View rootView = findViewById(R.id.root_view);
        // The gesture listener is attached only when the layout has a root view with this id.
        if (rootView == null) return;
        GestureDetector gestureDetector = new GestureDetector(this, new DataUsageGestureListener(this));
        rootView.setOnTouchListener(new GestureTouchListener(1, gestureDetector));
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing to do if no ad manager exists or the orientation has not changed.
        if (adController == null || adController.orientation == newConfig.orientation) return;

        AppLog.log("DataUsageActivity: onConfigurationChanged");

        // Reload the ad for the new orientation if it was loaded.
        if (adController.loaded) {
            // Reloads for the new size, using prefs.isAdsShown as the show flag.
            adController.loadAd(this, null, "ca-app-pub-0000000000000000/0000000000", prefs.isAdsShown(), prefs.isAdPersonalized());
        }
    }

    @Override
    public final void onDestroy() {
        AppLog.log("DataUsageActivity: onDestroy");

        if (adController != null) adController.destroy();

        super.onDestroy();
    }

    ////////////////////////////////////////////////////////////////////////////////
    /// events
    ////////////////////////////////////////////////////////////////////////////////


    public final void selectTab(int type) {
        selectedTab = type;

        if (type == 1) {
            highlightTab(mobileTab, wifiTab);
        } else {
            highlightTab(wifiTab, mobileTab);
        }

        showLoading(true);
        Thread loadThread = new Thread(new BackgroundTask(type, 17, this));
        loadThread.start();
    }

    /**
     * Moves the indicator using selectedTab, so selectedTab must be set before this call, as
     * selectTab does.
     */
    public final void highlightTab(View selected, View unselected) {
        moveIndicator(selectedTab, true);
        selected.animate().alpha(1f).setDuration(300).start();
        unselected.animate().alpha(0.6f).setDuration(300).start();
    }

    /**
     * Places the indicator over the tab using the tab's left and top within its parent. For a tab
     * 180 px wide at left 180, the indicator gets width 180 and translationX 180.
     */
    public final void moveIndicator(int type, boolean animate) {
        View view = (type == 1) ? mobileTab : wifiTab;
        float targetLeft = view.getLeft();
        float targetTop = view.getTop();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        // Before layout the width is 0, so there is no target yet and the call does nothing.
        if (viewWidth <= 0) return;

        ViewGroup.LayoutParams params = tabIndicator.getLayoutParams();
        // Sets layout params only when the size differs, so repeated calls do not request a new
        // layout.
        if (params.width != viewWidth || params.height != viewHeight) {
            params.width = viewWidth;
            params.height = viewHeight;
            tabIndicator.setLayoutParams(params);
        }

        if(animate) {
            tabIndicator
                .animate()
                .translationX(targetLeft)
                .translationY(targetTop)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
        else {
            tabIndicator.setTranslationX(targetLeft);
            tabIndicator.setTranslationY(targetTop);
        }
    }

    /**
     * Fades the loading view in over 400 ms while hiding the content. Hiding is instant, with no
     * fade.
     */
    public final void showLoading(boolean show) {
        if (show) {
            UiUtils.setAnimating(chartContainer, true);
            loadingView.setAlpha(0f);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.animate().alpha(1f).setDuration(400).start();
            contentView.setVisibility(View.INVISIBLE);
        } else {
            UiUtils.setAnimating(chartContainer, false);
            loadingView.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
