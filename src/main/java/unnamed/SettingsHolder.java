package unnamed;

import dev.soldavo.android.netblocker.setting.SettingsActivity;

/**
 * Settings-screen side of the section and profile pickers: a picked section title opens that
 * section (DispatchRunnable kind 10) on the UI thread.
 */
public final class SettingsHolder {
    public final SettingsActivity activity;

    public SettingsHolder(SettingsActivity activity) {
        this.activity = activity;
    }

    public void openSection(String title) {
        activity.runOnUiThread(new DispatchRunnable(title, this, (byte) 10));
    }
}
