/*
 * Re-reads stored preferences into the settings screen whenever a content change is reported. The
 * Handler passed to the constructor decides which thread onChange runs on. The one-argument
 * onChange forwards to the two-argument one, so both paths go through the same checks.
 */
package settings;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import dev.soldavo.android.netblocker.setting.SettingsActivity;
import unnamed.AppLog;

/**
 * Observer kinds of the settings screen. Kind 0: a preference changed (a purchase was recorded,
 * the trial changed, another screen switched a feature): the switches, hints and trial info are
 * refreshed from the stored values.
 */
public class SettingsObserver extends ContentObserver {
    public final SettingsActivity activity;
    public final int kind;

    public SettingsObserver(SettingsActivity activity, Handler handler, int kind) {
        super(handler);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Skips other kinds, a screen that is closing, and a screen whose views are not set up yet
        // (trialTimeText still null). A notification that arrives before layout therefore does
        // nothing.
        if (kind != 0 || activity.isFinishing() || activity.trialTimeText == null) {
            return;
        }
        // Failures are logged rather than thrown, so one bad refresh cannot escape onChange.
        try {
            SettingsClickListener.refreshSwitches(activity);
            activity.updateFreeTrialInfo();
        } catch (Exception e) {
            AppLog.w("SettingsObserver: onChange: " + e);
        }
    }
}
