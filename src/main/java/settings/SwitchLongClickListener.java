/*
 * Keeps two views and makes both visible on a long press. Nothing here hides them again.
 */
package settings;

import android.view.View;

/** A long press on the settings top tile reveals the hidden-options row and its divider. */
public class SwitchLongClickListener implements View.OnLongClickListener {
    public final View row;
    public final View divider;

    public SwitchLongClickListener(View row, View divider) {
        this.row = row;
        this.divider = divider;
    }

    @Override
    public boolean onLongClick(View view) {
        row.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
