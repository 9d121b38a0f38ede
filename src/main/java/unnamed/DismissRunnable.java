/*
 * Posted with a delay to close a popup window used as a toast. Kind 22 and any other kind take the
 * same path: the popup is dismissed only while it is still showing.
 */
package unnamed;

import android.widget.PopupWindow;

/**
 * Kind 22: closes the popup toast once its display time is over.
 */
public final class DismissRunnable implements Runnable {
    public final Object target;
    public final byte kind;

    public DismissRunnable(PopupWindow popup, byte kind) {
        this.target = popup;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 22:
            default: {
                PopupWindow popup = (PopupWindow) target;
                // The host window may already be gone; dismissing then throws, which is ignored.
                try {
                    // The isShowing check skips popups that were already closed, so dismiss is not
                    // called twice.
                    if (popup.isShowing()) {
                        popup.dismiss();
                    }
                } catch (Exception e) {
                    AppLog.w("ToastCompat: dismiss: " + e);
                }
                return;
            }
        }
    }
}
