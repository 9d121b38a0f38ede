/*
 * Handles taps on settings rows by kind. A toggling kind flips the stored value, checks the
 * feature gate only when turning it on, writes the preference, mirrors it into the switch, and
 * then updates what depends on it: a VPN reconnect, the tile or the widget. A locked feature leads
 * to offer, whose confirm dialog starts a purchase on positive and shows the free-trial dialog on
 * negative. refreshSwitches redraws every switch and hint from stored preferences, and the static
 * helpers are shared with other callers.
 */
package settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import billing.FeatureCatalog;

import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.appwidget.XWidgetProvider;
import dev.soldavo.android.netblocker.billing.BillingActivity;
import dev.soldavo.android.netblocker.quicksetting.XTileService;
import dev.soldavo.android.netblocker.setting.SettingsActivity;

import helper.OverlayHelper;

import prefs.PreferenceStore;

import schedule.OptionAdapter;

/**
 * Click kinds of the settings rows:
 * 0 battery optimisation, 1 auto-block new apps, 2 view blocked data usage, 3 block per network
 * type, 4 block scheduler on/off, 5 block scheduler time ranges, 6 profiles, 7 quick-settings
 * tile, 8 profiles widget, 9 create app group, 10 free-trial reward, 11 app monitor, 12 overlay
 * warning, 13 purchase screen, 14 show ads, 15 back, 16 always-on VPN.
 * A paid feature is switched on only when it is bought or the free trial runs; otherwise the
 * purchase / free-trial dialog is shown. Switching a feature off is always allowed.
 */
public class SettingsClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final int kind;

    public SettingsClickListener(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        SettingsActivity act = activity;
        PreferenceStore prefs = act.prefs;
        switch (kind) {
            case 0:
                openBatterySettings(act);
                break;
            case 1: {
                // on is the requested new state, read before anything is written. A refused gate
                // leaves both the preference and the switch unchanged.
                boolean on = !prefs.isAutoBlockNewApps();
                if (on && !unlocked(prefs.hasAutoBlockFeature(), FeatureCatalog.AUTO_BLOCK_NEW_APPS, R.string.auto_block_new_apps)) {
                    break;
                }
                prefs.setAutoBlockNewApps(on);
                act.autoBlockNewAppsSwitch.setChecked(on);
                break;
            }
            case 2: {
                boolean on = !prefs.isViewBlockedDataUsage();
                if (on && !unlocked(prefs.hasDataUsageFeature(), FeatureCatalog.VIEW_BLOCKED_DATA_USAGE, R.string.view_blocked_data_usage)) {
                    break;
                }
                prefs.setViewBlockedDataUsage(on);
                act.viewBlockedDataUsageSwitch.setChecked(on);
                // These settings change how the VPN filters, so it is reconnected to apply them.
                act.reconnectVpnAfterPurchase();
                break;
            }
            case 3: {
                boolean on = !prefs.isBlockPerNetworkType();
                if (on && !unlocked(prefs.hasNetworkTypeFeature(), FeatureCatalog.BLOCK_PER_NETWORK_TYPE, R.string.block_per_network_type)) {
                    break;
                }
                prefs.setBlockPerNetworkType(on);
                act.blockPerNetworkTypeSwitch.setChecked(on);
                act.reconnectVpnAfterPurchase();
                break;
            }
            case 4: {
                boolean on = !prefs.isBlockSchedulerEnabled();
                if (on && !unlocked(prefs.hasSchedulerFeature(), FeatureCatalog.BLOCK_SCHEDULER, R.string.block_scheduler)) {
                    break;
                }
                // If the prerequisites are refused, the switch is reset to the stored value so it
                // never shows an unsaved state.
                if (SettingsActivity.ensureFeaturePrerequisites(act, on)) {
                    prefs.setBlockSchedulerEnabled(on);
                    act.blockSchedulerSwitch.setChecked(on);
                } else {
                    act.blockSchedulerSwitch.setChecked(prefs.isBlockSchedulerEnabled());
                }
                break;
            }
            case 5:
                // Kind 5 has no toggle; it opens the schedule dialog only when unlocked.
                if (unlocked(prefs.hasSchedulerFeature(), FeatureCatalog.BLOCK_SCHEDULER, R.string.block_scheduler)) {
                    OptionAdapter.showScheduleDialog(act);
                }
                break;
            case 6:
                // With the feature owned, kinds 6 and 9 do nothing here; they only offer a
                // purchase when it is missing.
                if (!prefs.hasProfilesFeature()) {
                    offer(FeatureCatalog.PROFILES, R.string.profiles);
                }
                break;
            case 7: {
                boolean on = !prefs.isQuickSettingsEnabled();
                if (on && !unlocked(prefs.hasQuickTileFeature(), FeatureCatalog.QUICK_SETTINGS, R.string.quick_toggle_tile)) {
                    break;
                }
                prefs.setQuickSettingsEnabled(on);
                act.quickTileSwitch.setChecked(on);
                XTileService.requestTileUpdate(act);
                break;
            }
            case 8: {
                boolean on = !prefs.isProfilesWidgetEnabled();
                if (on && !unlocked(prefs.hasProfilesWidgetFeature(), FeatureCatalog.PROFILES_WIDGET, R.string.profiles_widget)) {
                    break;
                }
                prefs.setProfilesWidgetEnabled(on);
                act.profilesWidgetSwitch.setChecked(on);
                XWidgetProvider.requestUpdate(act);
                break;
            }
            case 9:
                if (!prefs.hasAppGroupFeature()) {
                    offer(FeatureCatalog.CREATE_GROUP, R.string.create_app_group);
                }
                break;
            case 10:
                showRewardDialog(act);
                break;
            case 11: {
                boolean on = !prefs.isAppMonitorEnabled();
                // Overlay permission is needed only to turn these on. Without it the permission
                // dialog opens instead, and OverlayDeniedListener turns both features off if the
                // user refuses.
                if (on && !OverlayHelper.hasOverlayPermission(act)) {
                    SettingsActivity.showOverlayPermissionDialog(act);
                    break;
                }
                prefs.setAppMonitorEnabled(on);
                act.appMonitorSwitch.setChecked(on);
                act.reconnectVpnAfterPurchase();
                break;
            }
            case 12: {
                boolean on = !prefs.isOverlayWarningEnabled();
                if (on && !OverlayHelper.hasOverlayPermission(act)) {
                    SettingsActivity.showOverlayPermissionDialog(act);
                    break;
                }
                // Stored as the string "true" or "false", not as a boolean.
                prefs.putString("app_limit_warning_enabled", Boolean.toString(on));
                act.overlayWarningSwitch.setChecked(on);
                break;
            }
            case 13:
                act.startActivity(new Intent(act, BillingActivity.class));
                break;
            case 14: {
                boolean show = !prefs.isAdsShown();
                prefs.setShowAds(show);
                // Premium or a running hide-ads period keep ads off whatever the switch says.
                boolean shown = prefs.isAdsShown();
                act.showAdsSwitch.setChecked(shown);
                if (act.bannerAds != null) {
                    // The banner follows the effective value, not the one that was requested.
                    act.bannerAds.apply(act, shown, prefs.isAdPersonalized());
                }
                break;
            }
            case 15: {
                Intent result = new Intent();
                // The data_changed extra tells the caller to reload after the screen closes.
                result.putExtra("data_changed", true);
                act.setResult(SettingsActivity.RESULT_OK, result);
                act.finish();
                break;
            }
            case 16: {
                Intent intent;
                try {
                    // prepare returns an intent when VPN consent is still needed and null when it
                    // is already given. A failure is treated as null, so the flow continues to the
                    // notification dialog.
                    intent = VpnService.prepare(act);
                } catch (Exception e) {
                    intent = null;
                }
                if (intent != null) {
                    try {
                        // The consent result returns to the activity under request code 101.
                        act.startActivityForResult(intent, 101);
                    } catch (Exception e) {
                        Toast.makeText(act, R.string.there_is_an_error_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    act.showNotificationPermissionDialog();
                }
                break;
            }
            default:
                break;
        }
    }

    /** True when the feature may be used; otherwise offers to buy it or try it and returns false. */
    private boolean unlocked(boolean hasFeature, int featureIndex, int titleRes) {
        if (hasFeature) {
            return true;
        }
        offer(featureIndex, titleRes);
        return false;
    }

    private void offer(int featureIndex, int titleRes) {
        final SettingsActivity act = activity;
        // Product ids are indexed by the FeatureCatalog constant, and each entry is cast to
        // String.
        final String productId = (String) FeatureCatalog.productIds.get(featureIndex);
        final String name = act.getString(titleRes);
        // The positive button buys the product under its display name; the negative button opens
        // the free-trial dialog.
        SettingsActivity.showConfirmDialog(act, titleRes,
                (dialog, which) -> act.startPurchase(productId, name),
                (dialog, which) -> showRewardDialog(act));
    }

    /**
     * The free-trial reward: watching a rewarded ad adds the minutes shown on the screen. With no
     * ad to show, nothing is granted and the user is told so.
     */
    public static void showRewardDialog(SettingsActivity act) {
        // A second tap while the dialog is showing does nothing, so dialogs don't stack.
        if (act.rewardDialog != null && act.rewardDialog.isShowing()) {
            return;
        }
        try {
            // The dialog repeats the text currently shown in the trial reward view.
            act.rewardDialog = new AlertDialog.Builder(act)
                    .setMessage(act.trialRewardText.getText())
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            // No rewarded ad can be loaded, so the trial is not extended.
                            Toast.makeText(act, R.string.there_is_an_error_please_try_again, Toast.LENGTH_SHORT).show())
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } catch (Exception e) {
            Toast.makeText(act, R.string.there_is_an_error_please_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    private static void openBatterySettings(SettingsActivity act) {
        try {
            PowerManager pm = (PowerManager) act.getSystemService(android.content.Context.POWER_SERVICE);
            Intent intent;
            // An app not yet exempt gets the direct request for this package. If it is already
            // exempt, or there is no PowerManager, the general optimisation list opens instead.
            if (pm != null && !pm.isIgnoringBatteryOptimizations(act.getPackageName())) {
                intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + act.getPackageName()));
            } else {
                intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            }
            act.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(act, R.string.there_is_an_error_please_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    /** Sets every feature switch and hint from the stored preferences (after a change elsewhere). */
    public static void refreshSwitches(SettingsActivity act) {
        // Each hint is hidden once its prompted flag is set.
        PreferenceStore prefs = act.prefs;
        act.autoBlockNewAppsSwitch.setChecked(prefs.isBlockWhenOff());
        act.autoBlockNewAppsHint.setVisibility(prefs.isExactAlarmSet() ? View.GONE : View.VISIBLE);
        act.viewBlockedDataUsageSwitch.setChecked(prefs.isNotificationsEnabled());
        act.viewBlockedDataUsageHint.setVisibility(prefs.isNotificationsPrompted() ? View.GONE : View.VISIBLE);
        act.blockPerNetworkTypeSwitch.setChecked(prefs.isAutoStart());
        act.blockPerNetworkTypeHint.setVisibility(prefs.isAutoStartPrompted() ? View.GONE : View.VISIBLE);
        act.blockSchedulerSwitch.setChecked(prefs.isWifiOnly());
        act.blockSchedulerHint.setVisibility(prefs.isWifiOnlyPrompted() ? View.GONE : View.VISIBLE);
        act.profilesHint.setVisibility(prefs.isVpnAutoStartPrompted() ? View.GONE : View.VISIBLE);
        act.quickTileSwitch.setChecked(prefs.isIpv6Enabled());
        act.quickTileHint.setVisibility(prefs.isIpv6Prompted() ? View.GONE : View.VISIBLE);
        act.profilesWidgetSwitch.setChecked(prefs.isDataSaverEnabled());
        act.profilesWidgetHint.setVisibility(prefs.isDataSaverPrompted() ? View.GONE : View.VISIBLE);
        act.createGroupHint.setVisibility(prefs.isAppLimitPrompted() ? View.GONE : View.VISIBLE);
        // The overlay switches show on only while the permission is held, so a revoked permission
        // shows off even if the preference is still true.
        act.appMonitorSwitch.setChecked(prefs.isAppMonitorEnabled() && OverlayHelper.hasOverlayPermission(act));
        act.overlayWarningSwitch.setChecked(prefs.isOverlayWarningEnabled() && OverlayHelper.hasOverlayPermission(act));
        act.showAdsSwitch.setChecked(prefs.isAdsShown());
    }
}
