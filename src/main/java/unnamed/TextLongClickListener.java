/*
 * Long-click handler that copies a TextView's text to the system clipboard as plain text.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Long-press on a detail line of an app row: copies its text to the clipboard.
 */
public final class TextLongClickListener implements View.OnLongClickListener {
    public TextLongClickListener() {
    }

    @Override
    public boolean onLongClick(View v) {
        if (!(v instanceof TextView)) {
            return false;
        }
        final CharSequence text = ((TextView) v).getText();
        final ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Returning false when there is no clipboard service or no text leaves the long press
        // unconsumed for other handlers.
        if (clipboard == null || text == null) {
            return false;
        }
        // The text also serves as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        return true;
    }
}
