/*
 * Wraps a SettingsActivity so listeners and runnables built around this holder can call back into
 * the settings screen.
 */
package unnamed;

import dev.soldavo.android.netblocker.setting.SettingsActivity;

/**
 * Settings-screen side of the section and profile pickers: DispatchRunnable kind 10 loads a
 * picked section title into the activity it holds.
 */
public final class SettingsHolder {
    public final SettingsActivity activity;

    public SettingsHolder(SettingsActivity activity) {
        this.activity = activity;
    }
}
