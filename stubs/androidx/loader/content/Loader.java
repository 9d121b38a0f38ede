// Stand-in for androidx Loader Loader (helper of the AppLoader stand-in): start, force, cancel, reset and result delivery.
package androidx.loader.content;

import android.content.Context;

public class Loader<D> {
    public interface OnLoadCompleteListener<D> {
        void onLoadComplete(Loader<D> loader, D data);
    }

    int id;
    OnLoadCompleteListener<D> listener;
    boolean started;
    boolean abandoned;
    boolean reset = true;
    private final Context context;

    public Loader(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public int getId() {
        return id;
    }

    public void registerListener(int id, OnLoadCompleteListener<D> listener) {
        this.id = id;
        this.listener = listener;
    }

    public void unregisterListener(OnLoadCompleteListener<D> listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void deliverResult(D data) {
        if (listener != null) {
            listener.onLoadComplete(this, data);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isAbandoned() {
        return abandoned;
    }

    public boolean isReset() {
        return reset;
    }

    public final void startLoading() {
        started = true;
        reset = false;
        abandoned = false;
        onStartLoading();
    }

    public void forceLoad() {
        onForceLoad();
    }

    public boolean cancelLoad() {
        return onCancelLoad();
    }

    public void stopLoading() {
        started = false;
        onStopLoading();
    }

    public void abandon() {
        abandoned = true;
        onAbandon();
    }

    public void reset() {
        onReset();
        reset = true;
        started = false;
        abandoned = false;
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

    protected void onAbandon() {
    }

    protected void onReset() {
    }
}
