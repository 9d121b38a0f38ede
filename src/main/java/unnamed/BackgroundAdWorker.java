/*
 * Coordinates native-ad loading between the UI thread and a dedicated HandlerThread. bindAd runs
 * when the ad row is bound and posts message 1 when no load has run yet or the last one is at
 * least a minute old. The worker thread then runs a BackgroundTask, whose outcome reaches
 * onLoadFinished. That method records the time and the result and, on success, asks the adapter on
 * the main thread to reload the ad. The volatile flags active, destroyed and adLoaded are read
 * from both threads.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * The native ad shown in the ad row of the list. Loads run on its own thread (message 1 on
 * workerHandler); while paused a request is only remembered (paused=true) and resent on resume.
 * The ad row stays collapsed until an ad is loaded.
 */
public final class BackgroundAdWorker {
    /**
     * Minimum gap between loads; bindAd compares the elapsed time since lastLoadTime against it.
     */
    public static final long RELOAD_INTERVAL_MS = 60_000L;

    public final MainActivity activity;
    public boolean showAdsGuide;
    public volatile boolean active;
    public volatile boolean destroyed;
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final HandlerThread workerThread;
    public final Handler workerHandler;
    public volatile BackgroundTask task;
    public volatile long lastLoadTime;
    public volatile boolean adLoaded;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BackgroundAdWorker(MainActivity activity, boolean showAdsGuide) {
        this.activity = activity;
        this.showAdsGuide = showAdsGuide;
        workerThread = new HandlerThread("BackgroundAdWorker");
        workerThread.start();
        // Only message 1 starts a load; returning true marks every message as handled, so it goes
        // no further.
        workerHandler = new Handler(workerThread.getLooper(), msg -> {
            if (msg.what == 1) {
                load();
            }
            return true;
        });
        // The worker starts inactive while the ads guide shows or when ads are not allowed.
        active = !showAdsGuide && PermissionUtils.isAdsAllowed(activity, activity.prefs);
    }

    public void load() {
        if (destroyed || !active) {
            return;
        }
        if (paused.get()) {
            return;
        }
        // The task is published before it runs, so onLoadFinished can recognise this run as the
        // current one and release can cancel it.
        final BackgroundTask t = new BackgroundTask(this);
        task = t;
        t.run();
    }

    public void onLoadFinished(BackgroundTask t, boolean loaded) {
        // Results from a task that is no longer current, or that arrive after destroy, are
        // dropped.
        if (t != task || destroyed) {
            return;
        }
        task = null;
        // lastLoadTime is set after failures too, so a failed load also waits the full interval
        // before bindAd asks again.
        lastLoadTime = System.currentTimeMillis();
        adLoaded = loaded;
        if (loaded) {
            // The adapter is reached through the main looper because this method runs on the
            // worker thread.
            mainHandler.post(() -> {
                final AppListAdapter adapter = activity.appListAdapter;
                if (adapter != null) {
                    adapter.reloadNativeAd(false);
                }
            });
        }
    }

    /** Binds the ad row: shown with a loaded ad, collapsed otherwise (and a load is asked for). */
    public void bindAd(MainActivity host, AdViewHolder holder) {
        // Visibility is set before the early returns, so an inactive worker always collapses the
        // row.
        holder.setAdVisible(active && adLoaded);
        if (!active || destroyed) {
            return;
        }
        // A lastLoadTime of 0 means no load has run yet. Example: last load at 100000 ms and now
        // 150000 ms gives 50000 < 60000, so no request is sent.
        if (System.currentTimeMillis() - lastLoadTime >= RELOAD_INTERVAL_MS || lastLoadTime == 0) {
            if (paused.get()) {
                return;
            }
            // Any queued request is removed first, so at most one load is pending.
            workerHandler.removeMessages(1);
            workerHandler.sendEmptyMessage(1);
        }
    }

    /** The ad hosts are no longer reachable (excluded from the VPN): stop loading ads. */
    public void release() {
        // Setting active to false makes later load and bindAd calls return early, and clearing
        // adLoaded collapses the row on its next bind.
        active = false;
        adLoaded = false;
        final BackgroundTask t = task;
        if (t != null) {
            t.cancel();
        }
        workerHandler.removeMessages(1);
    }
}
