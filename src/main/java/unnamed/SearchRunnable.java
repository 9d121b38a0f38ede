/*
 * Restarts loader 2 on the activity's loader manager with the query and the invisible flag packed
 * in a Bundle, so the loader callback receives them as its arguments.
 */
package unnamed;

import android.os.Bundle;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Kind 0: starts the search loader (id 2) for a query; an empty query lists the recent apps.
 */
public final class SearchRunnable implements Runnable {
    public final MainActivity activity;
    public final String query;
    public final boolean invisible;
    public final byte kind;

    public SearchRunnable(MainActivity activity, String query, boolean invisible, byte kind) {
        this.activity = activity;
        this.query = query;
        this.invisible = invisible;
        this.kind = kind;
    }

    @Override
    public void run() {
        final Bundle args = new Bundle();
        args.putString("search_query", query);
        args.putBoolean("invisible", invisible);
        // restartLoader discards any previous loader with id 2, so only the newest query's results
        // are delivered.
        activity.appLoader.restartLoader(2, args, activity.loaderCallback);
    }
}
