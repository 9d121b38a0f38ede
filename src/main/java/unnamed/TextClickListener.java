/*
 * Click handler that toggles a TextView between one ellipsized line and its full text.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Tap on a detail line of an app row: shows the whole text, or back to one line.
 */
public final class TextClickListener implements View.OnClickListener {
    public TextClickListener() {
    }

    @Override
    public void onClick(View v) {
        // Taps on anything other than a TextView are ignored.
        if (!(v instanceof TextView)) {
            return;
        }
        final TextView text = (TextView) v;
        // Only a max-lines value of exactly 1 counts as collapsed; any other value, including the
        // expanded Integer.MAX_VALUE, collapses back to one line ending in an ellipsis.
        if (text.getMaxLines() == 1) {
            text.setMaxLines(Integer.MAX_VALUE);
            text.setEllipsize(null);
        }
        else {
            text.setMaxLines(1);
            text.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
