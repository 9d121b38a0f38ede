/*
 * ScrollView whose automatic scrolling to bring a focused or requested child rectangle on screen
 * can be switched off through autoScrollEnabled.
 */
package dev.soldavo.android.netblocker.common.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class XScrollView extends ScrollView {
    public boolean autoScrollEnabled = true;

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoScrollEnabled(boolean enabled) {
        autoScrollEnabled = enabled;
    }

    /**
     * Returning 0 means no scroll is applied when a child asks to be shown, so focus changes leave
     * the position alone.
     */
    @Override
    public final int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (!autoScrollEnabled) {
            return 0; // IF WE CANT AUTO, DONT BOTHER
        }
        return super.computeScrollDeltaToGetChildRectOnScreen(rect);
    }
}
