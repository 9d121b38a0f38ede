/*
 * Creates the main screen's loaders. Each loader id gets a LoaderTask that does its own work and
 * delivers its own result. The manager's finish and reset callbacks therefore carry no logic.
 */
package unnamed;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Loader callbacks of the main screen (kind 6): id 1 loads the app list, id 2 searches it. The
 * results reach the screen through the task itself (handler message 1, or the adapter for a
 * search), so the finish and reset callbacks have nothing left to do.
 */
public final class LoaderCallback implements LoaderManager.LoaderCallbacks<Object> {
    public final MainActivity activity;
    public final byte kind;

    public LoaderCallback(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // The id and the args go to the task unchanged. The task chooses its work by id, and
        // replaces null args with an empty Bundle.
        return new LoaderTask(activity, id, args);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // delivered by the task
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        // the task was cancelled by the manager
    }
}
