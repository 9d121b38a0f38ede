// Stand-in for androidx Loader Loader (helper of the AppLoader stand-in): start, force, cancel, stop and reset, each through its hook.
package androidx.loader.content;

import android.content.Context;

public class Loader<D> {
    public interface OnLoadCompleteListener<D> {
        void onLoadComplete(Loader<D> loader, D data);
    }

    OnLoadCompleteListener<D> listener;

    /**
     * The context is dropped; the library's Loader keeps it for getContext.
     */
    public Loader(Context context) {
    }

    /**
     * The id is not kept, unlike the library.
     */
    public void registerListener(int id, OnLoadCompleteListener<D> listener) {
        this.listener = listener;
    }

    public void unregisterListener(OnLoadCompleteListener<D> listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public final void startLoading() {
        onStartLoading();
    }

    public void forceLoad() {
        onForceLoad();
    }

    public boolean cancelLoad() {
        return onCancelLoad();
    }

    public void stopLoading() {
        onStopLoading();
    }

    public void reset() {
        onReset();
    }

    protected void onStartLoading() {
    }

    protected void onForceLoad() {
    }

    protected boolean onCancelLoad() {
        return false;
    }

    protected void onStopLoading() {
    }

    protected void onReset() {
    }
}
