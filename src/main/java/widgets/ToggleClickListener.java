package widgets;

import android.view.View;
import android.widget.Switch;

import dev.soldavo.android.netblocker.setting.SettingsActivity;

/**
 * Click kinds on settings views. Kind 3: the hidden-options row flips its switch and the
 * app-limit option. Kind 6: the app-monitor guideline's close button hides it for good.
 */
public class ToggleClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final int kind;
    public final View target;

    public ToggleClickListener(SettingsActivity activity, int kind, View target) {
        this.activity = activity;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 3: {
                boolean on = !activity.prefs.isAppLimitEnabled();
                activity.prefs.putString("app_limit_enabled", Boolean.toString(on));
                ((Switch) target).setChecked(on);
                break;
            }
            case 6:
                target.setVisibility(View.GONE);
                activity.prefs.putString("app_monitor_show_select_apps_guideline", Boolean.toString(false));
                break;
            default:
                break;
        }
    }
}
