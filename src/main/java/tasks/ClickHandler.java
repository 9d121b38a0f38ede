/*
 * Maps each button of the unblock screen to an action by kind. Kinds 1 to 5 all end with
 * handleBackPressed; kind 0 and unknown kinds return early. The lasting unblocks go through
 * unblock(), which writes the rule's three flags as "1"/"0" strings through
 * settingsStore.updateRule and cancels the app's notification. Kind 2 instead sets the activity's
 * unblocked flags and calls updateInUsePackage.
 */
package tasks;

import android.content.ContentValues;
import android.view.View;

import data.NetworkUsageProvider;
import dev.soldavo.android.netblocker.appmonitor.UnblockActivity;
import unnamed.AppLog;
import unnamed.AppUtils;
import util.ProfileStore;

/**
 * Clicks on the unblock screen, by kind: 0 the app icon (app info), 1 keep blocked,
 * 2 unblock once, 3 unblock for good, 4 unblock on Wi-Fi for good, 5 unblock on mobile for good.
 * A lasting change is written to the apps table; the VPN service watches that table and reloads.
 */
public final class ClickHandler implements View.OnClickListener {
    public final UnblockActivity activity;
    public final int kind;

    public ClickHandler(UnblockActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        UnblockActivity a = activity;
        AppLog.d("UnblockActivity: onClick: " + kind);
        switch (kind) {
            case 0:
                AppUtils.openAppSettings(a, a.packageName);
                return;
            case 1:
                // Keep blocked changes nothing stored and goes straight to handleBackPressed
                // below.
                break;
            case 2:
                a.showProgress(true);
                // Marks as unblocked exactly the networks that are blocked now. For example, Wi-Fi
                // blocked and mobile not gives wifiUnblocked true and mobileUnblocked false.
                a.wifiUnblocked = a.wifiBlocked;
                a.mobileUnblocked = a.mobileBlocked;
                UnblockActivity.updateInUsePackage(a, a.packageName, true, a.wifiBlocked, a.mobileBlocked);
                break;
            case 3:
                // Clears all three flags: blocked everywhere, on Wi-Fi and on mobile.
                unblock("0", "0", "0");
                break;
            case 4:
                a.wifiUnblocked = true;
                // Clears Wi-Fi, while the all-networks flag and the mobile flag both follow
                // mobileBlocked. For example, mobileBlocked true writes "1", "0", "1", so the app
                // stays blocked on mobile.
                unblock(a.mobileBlocked ? "1" : "0", "0", a.mobileBlocked ? "1" : "0");
                break;
            case 5:
                a.mobileUnblocked = true;
                // Mirror of kind 4: clears mobile, while the all-networks flag and the Wi-Fi flag
                // follow wifiBlocked.
                unblock(a.wifiBlocked ? "1" : "0", a.wifiBlocked ? "1" : "0", "0");
                break;
            default:
                return;
        }
        a.handleBackPressed();
    }

    private void unblock(String useVpn, String blockedWifi, String blockedMobile) {
        UnblockActivity a = activity;
        a.showProgress(true);
        int uid = AppUtils.getApplicationUid(a, a.packageName);
        // A negative uid stops here without writing anything; onClick still calls
        // handleBackPressed afterwards.
        if (uid < 0) {
            return;
        }
        try {
            if (a.dataLimitReached) {
                // Unblocking an app over its limit lifts the limit too, or it would be blocked
                // again at the next check.
                ContentValues values = new ContentValues();
                values.put("data_limit_reached", 0);
                values.put("data_limit_bytes", 0);
                a.getContentResolver().update(NetworkUsageProvider.APPS_URI, values, "uid=?", new String[]{String.valueOf(uid)});
            }
            // Writes the caller's three flags for this uid, with the uid passed as a string.
            a.settingsStore.updateRule(true, String.valueOf(uid), useVpn, blockedWifi, blockedMobile);
            new ProfileStore(a).cancelAppNotification(uid);
        } catch (Exception e) {
            AppLog.w("UnblockActivity: unblock: " + e);
        }
    }
}
