// Stand-in for androidx Loader LoaderManagerImpl.LoaderInfo: one loader, its callbacks and its last result.
package unnamed;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public final class LoaderEntry implements Loader.OnLoadCompleteListener {
    public final int id;
    public final Bundle args;
    /** mLoader. */
    public final LoaderTask loader;
    final LoaderManager.LoaderCallbacks callbacks;
    boolean delivered;

    LoaderEntry(int id, Bundle args, LoaderTask loader, LoaderManager.LoaderCallbacks callbacks) {
        this.id = id;
        this.args = args;
        this.loader = loader;
        this.callbacks = callbacks;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadComplete(Loader source, Object data) {
        delivered = true;
        // Calls back at once on the calling thread, whereas androidx LoaderInfo passes the result
        // through LiveData to an observer that is started.
        callbacks.onLoadFinished(source, data);
    }

    @SuppressWarnings("unchecked")
    void destroy() {
        loader.cancelLoad();
        loader.stopLoading();
        loader.unregisterListener(this);
        if (delivered) {
            callbacks.onLoaderReset(loader);
        }
        loader.reset();
    }
}
