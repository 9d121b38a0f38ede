/*
 * Runs the main screen's loads on one shared background thread. Starting or force-loading a task
 * cancels its previous job and reports progress on the main thread, then submits loadInBackground
 * to the executor. The app-list path loads the installed apps, filters and sorts them, and groups
 * them when asked, keeping the expanded groups currently on screen. It sends the rows to
 * MainActivity's handler. The search path matches apps and posts the rows to the main thread,
 * where they replace the adapter's list. The two flags are written on the main thread and read by
 * the worker.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import androidx.loader.content.Loader;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Background load of the main screen (an androidx Loader: startLoading, cancelLoad, reset).
 * Id 1 builds the app list: installed apps merged with the apps table, non-launchable apps left
 * out unless shown, sorted by name or uid (blocked apps first when asked) and grouped when
 * groups are shown; the rows go to MainActivity as handler message 1. Id 2 searches the
 * apps by name, uid or package (an empty query lists the recently changed apps) and hands the
 * rows straight to the adapter.
 */
public final class LoaderTask extends Loader<Object> {
    public static final int ID_APP_LIST = 1;
    public static final int ID_SEARCH = 2;
    public static final int MAX_RECENT_APPS = 20;

    /**
     * A single static thread serves every task. Loads from all instances therefore run one at a
     * time, in the order they were submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public final MainActivity activity;
    public final int id;
    public final Bundle args;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both flags are volatile, because the main thread writes them and the executor thread reads
     * them.
     */
    public volatile boolean running;
    public volatile boolean cancelled;
    public Future<?> future;

    public LoaderTask(MainActivity activity, int id, Bundle args) {
        super(activity);
        this.activity = activity;
        this.id = id;
        this.args = (args == null) ? new Bundle() : args;
    }

    @Override
    protected void onStartLoading() {
        // Nothing is cached between loads, so every start runs a fresh load.
        forceLoad();
    }

    @Override
    protected void onForceLoad() {
        // A job still queued for an earlier run is removed before the new one is submitted.
        onCancelLoad();
        cancelled = false;
        running = true;
        // The progress update runs on the main thread before the work starts.
        activity.applyProgressUpdate(id, args);
        future = EXECUTOR.submit(this::loadInBackground);
    }

    @Override
    protected boolean onCancelLoad() {
        cancelled = true;
        running = false;
        final Future<?> f = future;
        future = null;
        // cancel(false) removes a queued job but never interrupts one already running. The return
        // value is true only when this call cancelled a live future.
        return f != null && f.cancel(false);
    }

    @Override
    protected void onStopLoading() {
        onCancelLoad();
    }

    @Override
    protected void onReset() {
        onCancelLoad();
    }

    public void loadInBackground() {
        try {
            if (id == ID_APP_LIST) {
                final ArrayList<ListRow> rows = buildAppList();
                if (!cancelled) {
                    // The app-list rows go through the handler straight from the worker thread.
                    // Search rows are posted instead, because deliverSearch touches the adapter
                    // and views.
                    deliverAppList(rows);
                }
            }
            else if (id == ID_SEARCH) {
                final String query = args.getString("search_query");
                final ArrayList<ListRow> rows = search(query);
                if (!cancelled) {
                    mainHandler.post(() -> deliverSearch(query, rows));
                }
            }
        }
        catch (Exception e) {
            AppLog.e("MainActivity: LoaderTask " + id + ": " + e);
            // A failed app-list load still sends message 1, with no rows. A failed search delivers
            // nothing.
            if (!cancelled && id == ID_APP_LIST) {
                deliverAppList(new ArrayList<>());
            }
        }
        finally {
            // running is cleared however the job ends, whether it returns normally, throws, or is
            // cancelled.
            running = false;
        }
    }

    /** Installed apps merged with the stored settings. */
    public ArrayList<AppEntry> loadApps() {
        final Context context = activity.getApplicationContext();
        final List<ApplicationInfo> installed = AppUtils.getInstalledApplications2(context);
        if (installed == null) {
            return new ArrayList<>();
        }
        final ArrayList<AppEntry> apps = AppUtils.getAppItemInfos(context, installed, false,
                activity.appDataHelper, activity.groupDatabase, activity.prefs);
        // The row buttons update the apps table by uid, so it holds every installed app: rebuilt
        // when the installed list changed, as the VPN service does at setup.
        final int hashCode = AppUtils.getInstalledAppsHash(installed);
        // The table is rebuilt only when the installed-app hash changed and the new list is not
        // empty, so an empty result never wipes the stored apps. The hash is saved after clear and
        // add. If either one throws, the next load retries the rebuild.
        if (!apps.isEmpty() && activity.prefs.getInstalledAppsHashCode() != hashCode) {
            activity.appDataHelper.clearApps();
            activity.appDataHelper.addApps(apps);
            activity.prefs.putString("installed_apps_hash_code", String.valueOf(hashCode));
        }
        return apps;
    }

    public ArrayList<ListRow> buildAppList() {
        final ArrayList<AppEntry> apps = loadApps();
        final boolean showNonLaunchable = activity.prefs.isShowNonLaunchableApps();
        final ArrayList<AppEntry> shown = new ArrayList<>();
        for (AppEntry a : apps) {
            if (showNonLaunchable || a.isLaunchable) {
                // Clearing matchField drops any highlight left over from an earlier search,
                // because the same AppEntry objects can come back here.
                a.matchField = null;
                shown.add(a);
            }
        }
        sortApps(shown);

        final ArrayList<ListRow> rows = new ArrayList<>();
        for (AppEntry a : shown) {
            // Rows are built with no parent group. mergeGroupedApps arranges them into groups only
            // when groups are shown and at least one exists.
            rows.add(new ListRow(a, null));
        }
        if (!activity.prefs.isShowAppGroups()) {
            return rows;
        }
        final ArrayList<AppGroup> groups = activity.groupDatabase.getGroups();
        if (groups.isEmpty()) {
            return rows;
        }
        // Groups keep the expanded state they had in the list on screen.
        final HashSet<Long> expandedIds = currentlyExpandedGroups();
        for (AppGroup g : groups) {
            // Every group's expanded flag is overwritten. A group that isn't expanded on screen,
            // or is new, starts collapsed.
            g.expanded = expandedIds.contains(g.id);
        }
        return MainActivity.mergeGroupedApps(rows, groups, false);
    }

    public HashSet<Long> currentlyExpandedGroups() {
        final HashSet<Long> ids = new HashSet<>();
        final AppListAdapter adapter = activity.appListAdapter;
        if (adapter == null) {
            return ids;
        }
        // This runs on the worker thread, so the adapter's item list is read under the adapter's
        // own lock. With no adapter yet, as on the first load, the set is empty.
        synchronized (adapter.lock) {
            if (adapter.items != null) {
                for (Object o : adapter.items) {
                    final ListRow row = (ListRow) o;
                    if (row.isGroup() && row.expanded && row.group != null) {
                        ids.add(row.group.id);
                    }
                }
            }
        }
        return ids;
    }

    public void sortApps(ArrayList<AppEntry> apps) {
        final Collator collator = Collator.getInstance(Locale.getDefault());
        final Comparator<AppEntry> byName = (x, y) -> collator.compare(x.getName(), y.getName());
        Comparator<AppEntry> order = byName;
        if ("uid".equals(activity.prefs.getString("sort_by_column"))) {
            order = Comparator.<AppEntry>comparingInt(x -> x.uid).thenComparing(byName);
        }
        if (activity.prefs.isBlockedAppsOnTop()) {
            // Booleans sort false before true, so keying on !blocked puts blocked apps first. With
            // uid sorting also on, the order is blocked first, then ascending uid, then name by
            // the locale's Collator.
            order = Comparator.<AppEntry, Boolean>comparing(x -> !x.blocked).thenComparing(order);
        }
        Collections.sort(apps, order);
    }

    public void deliverAppList(ArrayList<ListRow> rows) {
        final Handler handler = activity.handler;
        if (handler == null) {
            return;
        }
        final Bundle data = new Bundle();
        data.putParcelableArrayList("item_list", rows);
        // The flags come from the start args, so MainActivity handles the result the way the
        // caller asked. A missing flag is read as false.
        data.putBoolean("is_on_create", args.getBoolean("is_on_create"));
        data.putBoolean("is_silent_update", args.getBoolean("is_silent_update"));
        data.putBoolean("is_show_progress_dialog", args.getBoolean("is_show_progress_dialog"));
        data.putParcelable("profile_need_apply", (Parcelable) args.getParcelable("profile_need_apply"));
        final Message m = handler.obtainMessage(1);
        m.setData(data);
        handler.sendMessage(m);
    }

    public ArrayList<ListRow> search(String query) {
        final ArrayList<AppEntry> apps = loadApps();
        final ArrayList<AppEntry> found = new ArrayList<>();
        if (TextUtils.isEmpty(query)) {
            for (AppEntry a : apps) {
                // An empty query lists only apps chosen before, newest first. The list is capped
                // at 20, so with 25 such apps the 5 oldest are dropped.
                if (a.selectedLastTime > 0) {
                    a.matchField = null;
                    found.add(a);
                }
            }
            Collections.sort(found, (x, y) -> Long.compare(y.selectedLastTime, x.selectedLastTime));
            while (found.size() > MAX_RECENT_APPS) {
                found.remove(found.size() - 1);
            }
        }
        else {
            // Matching is case-insensitive on the trimmed query, and the first matching field
            // wins: name, then uid, then package. For example, "10123" matches an app with uid
            // 10123 as a uid match, unless its name contains "10123". "uid=101" matches only
            // through the prefixed form.
            final String q = query.trim().toLowerCase(Locale.ROOT);
            for (AppEntry a : apps) {
                if (a.getName().toLowerCase(Locale.ROOT).contains(q)) {
                    a.matchField = "name";
                }
                else if (("uid=" + a.uid).contains(q) || String.valueOf(a.uid).contains(q)) {
                    a.matchField = "uid";
                }
                else if (a.packageName != null && a.packageName.toLowerCase(Locale.ROOT).contains(q)) {
                    a.matchField = "package";
                }
                else {
                    continue;
                }
                found.add(a);
            }
            // Search hits use the same order as the main list. The recent list keeps its
            // most-recent-first order.
            sortApps(found);
        }
        final ArrayList<ListRow> rows = new ArrayList<>();
        for (AppEntry a : found) {
            rows.add(new ListRow(a, null));
        }
        return rows;
    }

    public void deliverSearch(String query, ArrayList<ListRow> rows) {
        // The result is dropped if the task was cancelled, search mode was left during the load,
        // or no adapter exists.
        if (cancelled || !activity.searchMode || activity.appListAdapter == null) {
            return;
        }
        // An empty query is passed as null, so the recent-apps list is shown with no search text.
        activity.appListAdapter.replaceList(TextUtils.isEmpty(query) ? null : query, rows, false, false);
        // The no-result text is only ever shown here, never hidden. An empty recent list shows no
        // message.
        if (rows.isEmpty() && !TextUtils.isEmpty(query)) {
            activity.noSearchResultView.setVisibility(View.VISIBLE);
        }
        activity.onPostUpdate(false);
    }
}
