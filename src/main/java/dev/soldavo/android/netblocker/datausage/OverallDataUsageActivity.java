/*
 * Lists data usage across apps in a RecyclerView with pull-to-refresh. The adapter reads two lists
 * owned by this activity. refreshData fills them through OverallUsageTask: code 0 runs on the UI
 * thread, code 1 runs on a background thread kept in loadThread. A scroll listener and a
 * FadeAnimator work on the empty view, whose retry button and image have their own click handlers.
 * The ad is handled as in the single-app screen.
 */
package dev.soldavo.android.netblocker.datausage;

import refresh.RefreshListener;

import actions.RetryClickListener;

import unnamed.AppLog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import anim.FadeAnimator;

import clicks.ImageClickListener;

import dev.soldavo.android.netblocker.R;

import java.util.ArrayList;

import base.BaseActivity;

import ads.AdManager;
import ads.AdPolicy;
import ads.ActivityClickListener;

import helpers.DataUsageHelper;

import usage.OverallUsageTask;
import usage.UsageListAdapter;
import usage.UsageScrollListener;

public class OverallDataUsageActivity extends BaseActivity {
    /**
     * Both lists are final and handed to the adapter, so a reload must change their contents
     * rather than replace them.
     */
    public final ArrayList items = new ArrayList();
    public final ArrayList entries = new ArrayList();

    public AdManager adController;
    public DataUsageHelper dataHelper;

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SwipeRefreshLayout swipeRefresh;
    public UsageListAdapter adapter;

    public Handler mainHandler;
    /**
     * The latest loading thread. onDestroy interrupts it if it is still running.
     */
    public Thread loadThread;

    ////////////////////////////////////////////////////////////////////////////////
    /// lifecycle
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_overall_data_usage);

        // ad
        adController = new AdManager(OverallDataUsageActivity.this, null);
        adController.autoLoad = true;
        boolean needLoad = AdPolicy.shouldShowAds(this, prefs);
        adController.loadAd(this, null, "ca-app-pub-0000000000000000/0000000000", needLoad, prefs.isAdPersonalized());

        // Back button
        findViewById(R.id.header_left_button).setOnClickListener(new ActivityClickListener(this, 2));

        // recycler view
        recyclerView = findViewById(R.id.list);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is set up only when the layout has the swipe view. refreshData checks
        // for null as well.
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_progress_color);
            swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_progress_bg_color);
            swipeRefresh.setOnRefreshListener(new RefreshListener(12, this));
        }

        // Bound to the main looper so background work can post UI updates through it.
        mainHandler = new Handler(OverallDataUsageActivity.this.getMainLooper());

        // layout manager
        layoutManager = new LinearLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        // data
        adapter = new UsageListAdapter(this, entries, items);
        recyclerView.setAdapter(adapter);

        View mEmptyView = findViewById(R.id.empty_view);
        View mEmptyViewRetry = findViewById(R.id.empty_view_retry);
        ImageView mEmptyViewImage = findViewById(R.id.empty_view_image);

        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(200);
        // A 200 ms fade from fully visible to hidden, applied to the empty view.
        FadeAnimator animationManager = new FadeAnimator(mEmptyView, fade, 11, false);

        recyclerView.addOnScrollListener(new UsageScrollListener(
                this,
                animationManager,
                mEmptyView,
                mEmptyViewRetry,
                mEmptyViewImage,
                fade
        ));

        mEmptyViewRetry.setOnClickListener(new RetryClickListener(7, this));

        mEmptyViewImage.setOnClickListener(new ImageClickListener(this, 7, mEmptyViewImage));

        dataHelper = new DataUsageHelper(OverallDataUsageActivity.this);

        // Starts the first load as soon as the views exist.
        refreshData();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // As in onCreate, the ad is reloaded only on a real orientation change and only if one had
        // loaded.
        if (adController == null || adController.orientation == newConfig.orientation) return;

        AppLog.log("OverallDataUsageActivity: onConfigurationChanged");

        // Reload the ad for the new orientation if it was loaded.
        if (adController.loaded) {
            adController.loadAd(this, null, "ca-app-pub-0000000000000000/0000000000", prefs.isAdsShown(), prefs.isAdPersonalized());
        }
    }


    @Override
    public final void onDestroy() {
        // Interrupting asks the loader to stop. Clearing the field drops the activity's reference
        // to it.
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            loadThread = null;
        }

        if (adController != null) adController.destroy();

        super.onDestroy();
    }

    public final void refreshData() {
        // The UI-thread task runs only when the spinner exists and is not already showing, such as
        // on the first load. A pull gesture has already started the spinner.
        if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
            runOnUiThread(new OverallUsageTask(this, 0));
        }

        // The background load always starts and replaces any earlier thread reference.
        loadThread = new Thread(new OverallUsageTask(this, 1));
        loadThread.start();
    }
}
