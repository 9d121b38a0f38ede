/*
 * Touch listener that, when its kind is 1, forwards every touch event to a GestureDetector and
 * returns the detector's answer as the consumed flag; any other kind leaves the event alone.
 */
package gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Touch listener kinds. Kind 1: hands every touch to the gesture detector. */
public class GestureTouchListener implements View.OnTouchListener {
    public final int kind;
    public final GestureDetector detector;

    public GestureTouchListener(int kind, GestureDetector detector) {
        this.kind = kind;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 1:
                return detector.onTouchEvent(event);
            // Returning false leaves the event unconsumed, so the view goes on to handle it
            // itself.
            default:
                return false;
        }
    }
}
