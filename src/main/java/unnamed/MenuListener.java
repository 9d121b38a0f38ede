/*
 * Forwards each chosen main-popup item to the main thread's queue as a DispatchRunnable of kind 7,
 * with this listener as its owner, so the choice runs only after the current click handling
 * returns.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Item listener of the main options popup. The chosen item is handled by DispatchRunnable kind 7,
 * posted so the popup closes first.
 */
public final class MenuListener implements PopupMenu.OnMenuItemClickListener {
    public final MainClickListener host;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MenuListener(MainClickListener host) {
        this.host = host;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        handler.post(new DispatchRunnable(item, this, (byte) 7));
        // Returning true marks the click as handled.
        return true;
    }
}
