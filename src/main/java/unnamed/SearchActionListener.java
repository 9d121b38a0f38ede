/*
 * Editor-action handler for the search field that hides the keyboard and, in search mode, searches
 * for the field's text.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * IME action of the search field: runs the search for the current text and hides the keyboard.
 */
public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public SearchActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Notifications.hideKeyboard(activity, activity.searchEditText);
        if (activity.searchMode) {
            activity.searchAppList(v.getText().toString(), false);
        }
        // Returns true for every action, so the action is consumed even when not in search mode.
        return true;
    }
}
