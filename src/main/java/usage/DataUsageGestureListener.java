/*
 * Gesture listener that turns a mostly horizontal fling into a tab switch on DataUsageActivity.
 */
package usage;

import android.view.GestureDetector;
import android.view.MotionEvent;

import dev.soldavo.android.netblocker.datausage.DataUsageActivity;

/** A horizontal fling on the data-usage screen switches between the mobile and Wi-Fi tabs. */
public class DataUsageGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Both thresholds are in raw pixels and pixels per second, the units of MotionEvent
     * coordinates and fling velocity.
     */
    private static final int MIN_DISTANCE = 120;
    private static final int MIN_VELOCITY = 200;

    public final DataUsageActivity activity;

    public DataUsageGestureListener(DataUsageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown is what lets GestureDetector go on to report the fling.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The platform may pass a null start event, so either event may be null.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // A fling is rejected unless horizontal movement is at least as large as vertical, at
        // least 120 px, and at least 200 px/s; for example, dx -150, dy 40 and velocityX -900
        // selects tab 2.
        if (Math.abs(dx) < Math.abs(dy) || Math.abs(dx) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY) {
            return false;
        }
        // Swipe left moves to the Wi-Fi tab (on the right), swipe right back to mobile.
        int tab = dx < 0 ? 2 : 1;
        if (tab != activity.selectedTab) {
            activity.selectTab(tab);
        }
        // A qualifying fling is consumed even when it targets the tab already shown.
        return true;
    }
}
