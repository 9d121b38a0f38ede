/*
 * Keeps a reference to the app list adapter so a data-usage result handler built on this holder
 * can reach it.
 */
package unnamed;

/**
 * Data-usage entry of an app row. The result handler is a DispatchWrapper over (entry, this),
 * whose onActivityResult clears the pending app lock and opens DataUsageActivity for the entry.
 */
public final class ResultLauncherHolder {
    public final AppListAdapter adapter;

    public ResultLauncherHolder(AppListAdapter adapter) {
        this.adapter = adapter;
    }
}
