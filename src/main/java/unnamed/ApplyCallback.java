/*
 * Runs on the UI thread once a profile has been applied, taking the settings screen from the
 * task's secondary field.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.setting.SettingsActivity;

/**
 * UI-thread end of applying a profile from the settings screen (DispatchRunnable kind 12): closes
 * the "please wait" dialog, reports the applied profile as the screen's result so the main list
 * reloads, and restarts the VPN when it was on or connecting.
 */
public final class ApplyCallback implements Runnable {
    public final DispatchRunnable task;
    public final boolean needRefresh;
    public final ProfileResult result;

    public ApplyCallback(DispatchRunnable task, boolean needRefresh, ProfileResult result) {
        this.task = task;
        this.needRefresh = needRefresh;
        this.result = result;
    }

    @Override
    public void run() {
        SettingsActivity activity = (SettingsActivity) task.secondary;
        // The dialog is dismissed before the finishing check, so it does not stay showing on a
        // screen being torn down.
        if (activity.progressDialogHelper != null) {
            activity.progressDialogHelper.dismiss();
        }
        // A finishing or destroyed screen gets no result and no VPN restart.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("data_changed", true);
        // The cast selects the Parcelable putExtra overload; if result is not a ProfileSetting,
        // this line throws ClassCastException.
        data.putExtra("result_data", (ProfileSetting) result);
        activity.setResult(Activity.RESULT_OK, data);
        // reconnectVpnAfterPurchase runs only when needRefresh is set. A false return is logged
        // and shown as a long toast, while the result set above stays in place.
        if (needRefresh && !activity.reconnectVpnAfterPurchase()) {
            AppLog.w("SettingsActivity: handleProfileSelected: reconnect vpn failed");
            ToastCompat.fromResource(activity, R.string.profile_on_connected_failed, Toast.LENGTH_LONG).show();
        }
    }
}
