/*
 * Text watcher on the search field that re-runs the search after each edit, but only while the
 * activity is in search mode.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Search field watcher (kind 2): searches as the user types, only while in search mode.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final byte kind;

    public SearchTextWatcher(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * Only afterTextChanged acts; this callback and onTextChanged are left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits made while searchMode is false start no search.
        if (activity.searchMode) {
            activity.searchAppList(s.toString(), false);
        }
    }
}
