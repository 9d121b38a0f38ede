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

    /** Opens the data-usage screen of the entry; nothing needs to be granted first here. */
    public void open(AppEntry entry) {
        new DispatchWrapper(entry, this, (byte) 30).onActivityResult(null);
    }
}
