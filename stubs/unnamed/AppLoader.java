// Stand-in for androidx Loader LoaderManagerImpl(LifecycleOwner, ViewModelStore): keeps loaders by id in LoaderState and starts them.
package unnamed;

import android.os.Bundle;
import android.os.Looper;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public final class AppLoader extends LoaderManager {
    public final Object owner;
    /** The LoaderViewModel (read by MainActivity as LoaderState). */
    public final Object state = new LoaderState();

    /**
     * LoaderManagerImpl gets its LoaderViewModel from viewModelStore; this stub ignores it and
     * keeps its own state.
     */
    public AppLoader(Object owner, Object viewModelStore) {
        this.owner = owner;
    }

    private LoaderState loaderState() {
        return (LoaderState) state;
    }

    private static void checkMainThread(String method) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(method + " must be called on the main thread");
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        checkMainThread("restartLoader");
        LoaderState s = loaderState();
        if (s.creatingLoader) {
            Checks.illegalState("Called while creating a loader");
        }
        destroyLoader(id);
        Loader<D> created;
        s.creatingLoader = true;
        try {
            created = callback.onCreateLoader(id, args);
            if (created == null) {
                throw new IllegalArgumentException("Object returned from onCreateLoader must not be null");
            }
        } finally {
            s.creatingLoader = false;
        }
        LoaderEntry entry = new LoaderEntry(id, args, (LoaderTask) (Loader) created, callback);
        s.loaders.put(id, entry);
        created.registerListener(id, entry);
        // LoaderManagerImpl starts the loader only once the owner's lifecycle is started; this
        // stub starts it at once.
        created.startLoading();
        return created;
    }

    @Override
    public void destroyLoader(int id) {
        checkMainThread("destroyLoader");
        LoaderState s = loaderState();
        if (s.creatingLoader) {
            Checks.illegalState("Called while creating a loader");
        }
        Object value = s.loaders.get(id);
        if (value != null) {
            s.loaders.remove(id);
            ((LoaderEntry) value).destroy();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <D> Loader<D> getLoader(int id) {
        LoaderState s = loaderState();
        if (s.creatingLoader) {
            Checks.illegalState("Called while creating a loader");
        }
        Object value = s.loaders.get(id);
        return value == null ? null : (Loader<D>) (Loader) ((LoaderEntry) value).loader;
    }
}
