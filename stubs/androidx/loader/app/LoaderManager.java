// Stand-in for androidx Loader LoaderManager (helper of the AppLoader stand-in): the callbacks interface and the manager's calls.
package androidx.loader.app;

import android.os.Bundle;

import androidx.loader.content.Loader;

/**
 * No getInstance or initLoader, unlike the library's LoaderManager.
 */
public abstract class LoaderManager {
    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    public abstract <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callback);

    public abstract void destroyLoader(int id);

    public abstract <D> Loader<D> getLoader(int id);
}
