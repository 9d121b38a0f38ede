/*
 * Application start-up that registers a broadcast receiver in the main process, creates the
 * notification channel, refreshes the quick-settings tile and the widget, runs one-time upgrade
 * steps, and restarts the VPN if the saved state says it was on. Each upgrade step is keyed on the
 * version code saved in preferences compared with the installed one, and fires only when that pair
 * crosses its threshold, so each step runs once per upgrade across it. The preferences object
 * comes from BaseApplication and is shared by every step.
 */
package dev.soldavo.android.netblocker.common;

import manager.MigrationTask;
import manager.NotificationHelper;

import unnamed.AppLog;

import prefs.PreferenceStore;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import unnamed.LogUtil;

import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.appwidget.XWidgetProvider;
import dev.soldavo.android.netblocker.quicksetting.XTileService;
import dev.soldavo.android.netblocker.vpn.XVpnService;

import java.util.Objects;

import app.BaseApplication;

import data.DataLimitStore;

import data.OverlayWarningHelper;
import unnamed.AppUtils;
import util.ProfileStore;

public class XApplication extends BaseApplication {
    public XApplication() {
        this.featureEnabled = false;
        this.defaultEnabled = true;
    }

    @Override
    public final void onCreate() {
        int versionCode;
        super.onCreate();
        Context context = getApplicationContext();
        // Comparing the process name with the package name tells the main process apart from the
        // app's other processes.
        String processName = AppUtils.getCurrentProcessName(context);
        AppLog.d("XApplication: onCreate:" + processName);
        // The receiver is registered only in the main process and only on API 28+. The static
        // XReceiver.initialized flag prevents a second registration within the same process.
        // Everything after this block runs in every process.
        if (Objects.equals(context.getPackageName(), processName)) {
            boolean registered = XReceiver.initialized;
            if (Build.VERSION.SDK_INT >= 28) {
                AppLog.d("XReceiver: registerReceiver: registered=" + XReceiver.initialized);
                if (!XReceiver.initialized) {
                    try {
                        XReceiver receiver = new XReceiver();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("android.intent.action.ACTION_SHUTDOWN");
                        context.registerReceiver(receiver, filter);
                        IntentFilter packageFilter = new IntentFilter();
                        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
                        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
                        packageFilter.addAction("android.intent.action.PACKAGE_CHANGED");
                        packageFilter.addDataScheme("package");
                        context.registerReceiver(receiver, packageFilter);
                        // Set only after both registrations succeed; if either call throws, the
                        // flag stays false.
                        XReceiver.initialized = true;
                    } catch (Exception e) {
                        LogUtil.logError("XReceiver: registerReceiver: error: ", e);
                    }
                }
            }
        }
        try {
            // Notification channels exist only from API 26 on.
            if (Build.VERSION.SDK_INT >= 26) {
                ProfileStore.createNotificationChannel(this);
            }
        } catch (Exception e) {
            LogUtil.logError("XApplication: onCreate: create notification channel failed: ", e);
        }
        String tag = AppUtils.logTag;
        XTileService.requestTileUpdate(this);
        XWidgetProvider.requestUpdate(this);
        // Each block below runs when the saved code is below its threshold N and the installed
        // code is at or above N; for example, saved 45 and installed 49 run the blocks for 47, 48
        // and 49 in order, but not those for 43 or 51.
        int savedVersion = this.preferences.getInt("version_code");
        try {
            versionCode = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            LogUtil.logError("XApplication: onCreate: get app version failed: 93, ", e);
            // If the package lookup fails, the fixed code 93 named in the log message is used
            // instead.
            versionCode = 93;
        }
        AppLog.d("XApplication: onCreate: update version: " + savedVersion + ">" + versionCode);
        // The code is saved only when it goes up, and it is saved before the upgrade blocks run,
        // so a block that throws is not retried on the next start.
        if (savedVersion < versionCode) {
            this.preferences.putString("version_code", Integer.toString(versionCode));
            AppLog.d("XApplication: onCreate: updated app");
        }
        if (savedVersion < 8 && versionCode >= 8) {
            this.preferences.setReloadAppList(true);
            AppLog.d("XApplication: onCreate: updated app: need to reload app list");
        }
        if (savedVersion < 13 && versionCode >= 13) {
            this.preferences.putString("tip_change_last_time", Long.toString(System.currentTimeMillis()));
        }
        if (savedVersion < 14 && versionCode >= 14) {
            this.preferences.setReloadAppList(true);
        }
        if (savedVersion < 17 && versionCode >= 17) {
            this.preferences.setShowChangelog(true);
            this.preferences.putBoolean("show_donate_tip", true);
        }
        if (savedVersion < 19 && versionCode >= 19) {
            this.preferences.setShowChangelog(true);
        }
        if (savedVersion < 24 && versionCode >= 24) {
            this.preferences.setShowChangelog(true);
        }
        // Other apps are hidden only when both listed packages are installed.
        if (savedVersion < 25 && versionCode >= 25 && AppUtils.isInstalledApp(context, "dev.example.android.applocker") && AppUtils.isInstalledApp(context, "dev.example.android.filelocker")) {
            this.preferences.setShowOtherApps(false);
        }
        if (savedVersion < 26 && versionCode >= 26) {
            this.preferences.putString("tip_change_last_time_for_ads", Long.toString(System.currentTimeMillis()));
        }
        if (savedVersion < 27 && versionCode >= 27) {
            this.preferences.setShowChangelog(true);
        }
        if (savedVersion < 28 && versionCode >= 28) {
            String str = AppUtils.logTag;
            this.preferences.setShowChangelog(true);
        }
        if (savedVersion < 29 && versionCode >= 29) {
            String str2 = AppUtils.logTag;
            this.preferences.putBoolean("show_ignore_battery_optimization_dialog", true);
        }
        if (savedVersion < 33 && versionCode >= 33) {
            this.preferences.setShowChangelog(true);
        }
        // Ads are turned on only when the show_ads setting was never set and the user is not
        // premium.
        if (savedVersion < 35 && versionCode >= 35 && TextUtils.isEmpty(this.preferences.getString("show_ads")) && !this.preferences.isPremium()) {
            this.preferences.setShowAds(true);
        }
        if (savedVersion < 40 && versionCode >= 40) {
            this.preferences.setShowChangelog(true);
        }
        // Ads are turned back on only when there is no active purchase and no positive hide-ads
        // expiration time is stored.
        if (savedVersion < 43 && versionCode >= 43 && !this.preferences.hasActivePurchase() && this.preferences.getLong("hide_ads_expiration_time") <= 0L) {
            this.preferences.setShowAds(true);
        }
        if (savedVersion < 47 && versionCode >= 47) {
            // run() is called directly, so the migration finishes on this thread before onCreate
            // continues.
            new MigrationTask(this, null, null).run();
            this.preferences.setShowChangelog(true);
        }
        // Other apps are shown again when the listed note app is not installed.
        if (savedVersion < 48 && versionCode >= 48 && !AppUtils.isInstalledApp(context, "dev.example.android.securenote")) {
            this.preferences.setShowOtherApps(true);
        }
        if (savedVersion < 49 && versionCode >= 49) {
            this.preferences.putBoolean("app_monitor_show_settings_guide_dialog", true);
        }
        if (savedVersion < 51 && versionCode >= 51) {
            this.preferences.putBoolean("app_monitor_show_settings_guide_dialog", true);
        }
        if (savedVersion < 57 && versionCode >= 57) {
            // Clears the main and extra notification ids and also id -1.
            NotificationHelper notificationHelper = new NotificationHelper(this);
            notificationHelper.cancel(ProfileStore.NOTIFICATION_ID_MAIN);
            notificationHelper.cancel(ProfileStore.NOTIFICATION_ID_EXTRA);
            notificationHelper.cancel(-1);
        }
        if (savedVersion < 69 && versionCode >= 69) {
            String overlayTag = OverlayWarningHelper.TAG;
            // Seeds the warning setting from the current overlay permission, stored as the string
            // "true" or "false".
            this.preferences.putString("app_limit_warning_enabled", Boolean.toString(Settings.canDrawOverlays(context)));
        }
        if (savedVersion < 71 && versionCode >= 71) {
            this.preferences.putBoolean("app_limit_show_guide", true);
            this.preferences.setShowOtherApps(true);
        }
        if (savedVersion < 73 && versionCode >= 73) {
            this.preferences.setShowOtherApps(true);
        }
        if (savedVersion < 74 && versionCode >= 74) {
            this.preferences.setShowOtherApps(true);
        }
        if (savedVersion < 84 && versionCode >= 84) {
            // Deletes the data-limit entries stored under the package "0root".
            new DataLimitStore(context).deleteByPackage("0root");
        }
        // Runs only in builds whose flavor is not 0; ids 1000 and 1001 are removed from the task
        // before it runs, and then an app list reload is requested.
        if (savedVersion < 86 && versionCode >= 86 && BaseApplication.buildFlavor != 0) {
            MigrationTask migrationTask = new MigrationTask(this, null, null);
            migrationTask.remove(1000);
            migrationTask.remove(1001);
            migrationTask.run();
            this.preferences.setReloadAppList(true);
        }
        // VPN_OFF is the fallback when no state is stored.
        int vpnStatus = this.preferences.getVpnState(PreferenceStore.VPN_OFF);
        // Any of these three states means the VPN was meant to be running, so it is started again.
        if (vpnStatus == PreferenceStore.VPN_ON || vpnStatus == PreferenceStore.VPN_INTERFACE_DOWN || vpnStatus == PreferenceStore.VPN_CONNECTING) {
            try {
                AppLog.w("XApplication: onCreate: start vpn");
                // On failure the user sees a toast, the saved state is reset to VPN_OFF, and the
                // notification is rebuilt from the updated preferences.
                if (!XVpnService.startVpn(context, false, true, false)) {
                    Toast.makeText(context, context.getResources().getString(R.string.failed_to_establish_vpn), Toast.LENGTH_SHORT).show();
                    this.preferences.setVpnState(PreferenceStore.VPN_OFF);
                    ProfileStore profileStore = new ProfileStore(context);
                    profileStore.resetNotification();
                    profileStore.updateNotification(getApplicationContext(), this.preferences, null, -1L, true);
                }
            } catch (Exception e) {
                LogUtil.logError("XApplication: onCreate: start vpn failed: ", e);
            }
        }
    }
}
