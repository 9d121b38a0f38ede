/*
 * For kind 1, opens a single-choice dialog of the display modes with the stored mode preselected,
 * then stores the picked index, shows its label and recreates the activity.
 */
package schedule;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import dev.soldavo.android.netblocker.setting.SettingsActivity;

/**
 * Click kinds. Kind 1: the display-mode row offers the modes (0 light, 1 dark); the choice is
 * stored in display_mode and the screen is recreated in the new theme.
 */
public class DisplayModeClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsActivity activity;
    public final String[] modes;
    public final TextView value;

    public DisplayModeClickListener(int kind, SettingsActivity activity, String[] modes, TextView value) {
        this.kind = kind;
        this.activity = activity;
        this.modes = modes;
        this.value = value;
    }

    @Override
    public void onClick(View view) {
        if (kind != 1) {
            return;
        }
        int current = activity.prefs.getInt("display_mode");
        // An unset or out-of-range stored value, for example 5 with two modes, falls back to 1
        // when dark is the default display and to 0 otherwise.
        if (current < 0 || current >= modes.length) {
            current = activity.prefs.isDarkDisplayDefault() ? 1 : 0;
        }
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(modes, current, (dialog, which) -> {
                    dialog.dismiss();
                    // Picking the mode already stored only closes the dialog, so the activity is
                    // not recreated needlessly.
                    if (which == activity.prefs.getInt("display_mode")) {
                        return;
                    }
                    activity.prefs.putString("display_mode", Integer.toString(which));
                    value.setText(modes[which]);
                    activity.recreate();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
