/*
 * Keeps a free-trial expiry deadline correct across reboots and clock changes, forwards package
 * add, change and remove broadcasts to AppUtils, and marks an active VPN for restart at shutdown.
 * The deadline is held in two preference keys: a wall-clock time and an elapsedRealtime-based
 * time. The receiver converts between them on locked boot, on time change and on shutdown. Only
 * the two boot actions fall through to the VPN state check after the switch.
 */
package dev.soldavo.android.netblocker.common;

import unnamed.AppLog;

import prefs.PreferenceStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import unnamed.AppUtils;

public class XReceiver extends BroadcastReceiver {
    public static volatile boolean initialized = false;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts with no action are ignored, since the switch needs an action string.
        if (intent == null || intent.getAction() == null) return;

        AppLog.log("XReceiver: onReceive: action=" + intent.getAction());

        PreferenceStore pref = new PreferenceStore(context, false);
        switch (intent.getAction()) {
            // Wall-clock deadline to since-boot deadline: expiry 1,000,000 with now 400,000 leaves
            // 600,000 ms, and at elapsedRealtime 5,000 the stored value is 605,000. A past or
            // negative expiry stores the current elapsed time.
            case Intent.ACTION_LOCKED_BOOT_COMPLETED: {
                long currentSinceBoot = SystemClock.elapsedRealtime();
                long currentTime = System.currentTimeMillis();
                long value = pref.getLong("free_trial_expired_time");
                if (value < 0) value = 0;
                long remaining = value > currentTime ? value - currentTime : 0;
                pref.putString("free_trial_expired_time_since_boot", Long.toString(currentSinceBoot + remaining));
                break;
            }

            case Intent.ACTION_BOOT_COMPLETED:
                break;

            case Intent.ACTION_PACKAGE_CHANGED:
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REMOVED:
                AppUtils.handlePackageIntent(context, intent, null, pref, null);
                return;

            // Since-boot deadline to wall-clock deadline, so a changed system clock neither
            // extends nor shortens the remaining time.
            case Intent.ACTION_TIME_CHANGED: {
                long currentTime = System.currentTimeMillis();
                long currentSinceBoot = SystemClock.elapsedRealtime();
                long value = pref.getFreeTrialExpiredTimeSinceBoot();
                long remaining = value > currentSinceBoot ? value - currentSinceBoot : 0;
                pref.putString("free_trial_expired_time", Long.toString(currentTime + remaining));
                return;
            }

            // Saves the wall-clock deadline before shutdown, because elapsedRealtime restarts at
            // zero on the next boot.
            case Intent.ACTION_SHUTDOWN: {
                long currentTime = System.currentTimeMillis();
                long currentSinceBoot = SystemClock.elapsedRealtime();
                long value = pref.getFreeTrialExpiredTimeSinceBoot();
                long remaining = value > currentSinceBoot ? value - currentSinceBoot : 0;
                pref.putString("free_trial_expired_time", Long.toString(currentTime + remaining));

                int status = pref.getVpnState(PreferenceStore.VPN_OFF);
                AppLog.log("XReceiver: onReceive: status=" + status);

                // Mark the service to be started again after the next boot
                if (status == PreferenceStore.VPN_ON || status == PreferenceStore.VPN_CONNECTING) {
                    pref.setVpnState(PreferenceStore.VPN_INTERFACE_DOWN);
                }
                return;
            }

            default:
                return;
        }

        // Only reached for the two boot actions, because every other case returns.
        int status = pref.getVpnState(PreferenceStore.VPN_OFF);
        AppLog.log("XReceiver: onReceive: status=" + status);

        if (status == PreferenceStore.VPN_INTERFACE_DOWN) {
            AppLog.log("XReceiver: onReceive: need to start vpn");
        }
    }
}
