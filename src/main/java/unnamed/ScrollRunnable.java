/*
 * Two-stage press flash for a row: kind 8 marks the row pressed and schedules a kind 9 copy 600 ms
 * later, which clears the pressed state.
 */
package unnamed;

import android.view.View;

/**
 * Follow-up of the settings scroll (DispatchRunnable kind 11): kind 8 briefly shows the row it
 * scrolled to as pressed, kind 9 releases it.
 */
public final class ScrollRunnable implements Runnable {
    public final Object primary;
    public final Object secondary;
    public final byte kind;

    public ScrollRunnable(Object x0, Object x1, byte kind, boolean swapped) {
        // Takes the two objects in reverse order: primary is the row, secondary the scroll task.
        this.secondary = x0;
        this.primary = x1;
        this.kind = kind;
    }

    @Override
    public void run() {
        View row = (View) primary;
        switch (kind) {
            case 8: {
                row.setPressed(true);
                // The follow-up uses the same reversed argument order, so passing row second keeps
                // it as primary in the new task.
                row.postDelayed(new ScrollRunnable(secondary, row, (byte) 9, false), 600L);
                return;
            }
            // Any kind other than 8, including 9, only releases the press.
            default: {
                row.setPressed(false);
                return;
            }
        }
    }
}
