/*
 * Routes every tap on the main screen to one action, chosen by the kind fixed at construction.
 * Most kinds call straight into MainActivity or change a preference. The options popup, the
 * companion-apps dialog and the battery settings screen have their own methods. Tip cards are
 * hidden on screen, and their show flags are stored as the strings "true" and "false", so later
 * launches respect the choice.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;

/**
 * Click listener of the main screen, by kind:
 * 0 hide/show-ads toggle, 1 night/light theme toggle, 2 header icon (back to the top of the
 * list), 3 VPN switch, 4 search field (focus + keyboard), 5 search close (clear the text, or
 * leave search), 6 leave group selection, 7 enter search (recent apps), 8 options menu, 9 our
 * other apps, 10 share, 11 close the guide card, 12 guide card (settings with the purchase and
 * trial rows), 13 close the battery card, 14 battery-optimization settings, 15 close the donate
 * card, 16 donate card, 17 donate menu item.
 */
public final class MainClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final byte kind;

    public MainClickListener(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        final MainActivity a = activity;
        switch (kind) {
            case 0: {
                final boolean show = !a.prefs.isAdsShown();
                a.prefs.setAdsPreference(show);
                a.updateAdToggleIcon();
                // showAds gets the stored value read back, not the local flag, so the ads follow
                // what the preference store actually holds.
                a.showAds(a.prefs.isAdsShown());
                return;
            }
            case 1: {
                // display_mode: 0 light, 1 dark (the order of the display_options array)
                final boolean night = a.prefs.isNightModeSelected();
                // The mode is flipped to the other value. recreate then rebuilds the whole
                // activity, so every view picks up the new theme.
                a.prefs.putString("display_mode", night ? "0" : "1");
                a.recreate();
                return;
            }
            case 2:
                if (a.appListView != null) {
                    a.appListView.scrollToPosition(0);
                }
                return;
            case 3:
                a.toggleVpn();
                return;
            case 4:
                a.searchEditText.requestFocus();
                Notifications.showKeyboard(a, a.searchEditText);
                return;
            case 5:
                // The first tap on a non-empty field only clears the text. A tap on an empty field
                // leaves search through the back handling.
                if (!TextUtils.isEmpty(a.searchEditText.getText())) {
                    a.searchEditText.setText("");
                }
                else {
                    a.tryDismissAd();
                    a.handleBackPressed();
                }
                return;
            case 6:
                a.tryDismissAd();
                return;
            case 7:
                // Search mode starts with no query. The empty search that follows lists the
                // recently changed apps, which is the empty-query path of the search loader.
                a.setSearchMode(null, true);
                a.searchAppList("", true);
                return;
            case 8:
                showOptionsMenu(v);
                return;
            case 9:
                showOtherApps();
                return;
            case 10:
                AppUtils.shareApp(a);
                return;
            case 11:
                if (a.guideTipCard != null) {
                    a.guideTipCard.setVisibility(View.GONE);
                }
                // Closing the guide card turns off both the guide tip and the trial tip.
                a.prefs.putString("show_guide_tip", "false");
                a.prefs.putString("show_trial_tip", "false");
                return;
            case 12:
                // caller id 5 scrolls the settings screen to the purchase / free-trial row
                a.openSettings(5, null, null);
                return;
            case 13:
                if (a.batteryTipCard != null) {
                    a.batteryTipCard.setVisibility(View.GONE);
                }
                // The do-not-show flag is stored only when its box is ticked. Otherwise the card
                // is just hidden until it is shown again.
                if (a.batteryNotShowCheck != null && a.batteryNotShowCheck.isChecked()) {
                    a.prefs.putString("not_show_ignore_battery_optimization_tip", "true");
                }
                return;
            case 14:
                openBatterySettings();
                return;
            case 15:
                if (a.donateTipCard != null) {
                    a.donateTipCard.setVisibility(View.GONE);
                }
                a.prefs.putString("show_donate_tip", "false");
                // Closing the donate card stores the current time and resets the open count to
                // "0", which restarts whatever timing the stored values drive.
                a.prefs.putString("tip_change_last_time", Long.toString(System.currentTimeMillis()));
                a.prefs.putString("open_app_count", "0");
                return;
            case 16:
            case 17:
                // With no purchase helper, the tap does nothing.
                if (a.purchaseDialogHelper != null) {
                    a.purchaseDialogHelper.show();
                }
                return;
            default:
        }
    }

    /**
     * Builds the options popup, binds the MenuItem fields MainActivity updates in updateSortMenu,
     * and hands item clicks to MenuListener (DispatchRunnable kind 7).
     */
    public void showOptionsMenu(View anchor) {
        final MainActivity a = activity;
        final PopupMenu popup = new PopupMenu(a, anchor);
        popup.inflate(R.menu.main_options);
        final Menu menu = popup.getMenu();
        // A new popup is built on every tap, so these fields are rebound each time. updateSortMenu
        // must come after the binding, or it would update the items of an earlier menu.
        a.sortByNameItem = menu.findItem(R.id.menu_sort_by_name);
        a.sortByUidItem = menu.findItem(R.id.menu_sort_by_uid);
        a.blockedOnTopItem = menu.findItem(R.id.menu_show_blocked_apps_on_top);
        a.nonLaunchableItem = menu.findItem(R.id.menu_show_non_launchable_apps);
        a.appGroupsItem = menu.findItem(R.id.menu_show_app_groups);
        a.groupMenuItem = menu.findItem(R.id.menu_create_new_group);
        // debugging entries of the ads SDK are not for users
        final MenuItem inspector = menu.findItem(R.id.menu_ad_inspector);
        // Each item is null-checked, so a menu resource without these entries still works.
        if (inspector != null) {
            inspector.setVisible(false);
        }
        final MenuItem resetUmp = menu.findItem(R.id.menu_reset_ump);
        if (resetUmp != null) {
            resetUmp.setVisible(false);
        }
        a.updateSortMenu();
        popup.setOnMenuItemClickListener(new MenuListener(this));
        popup.show();
    }

    /**
     * "Apps" menu: lists the companion apps not yet installed and offers the developer page.
     */
    public void showOtherApps() {
        final MainActivity a = activity;
        try {
            final AlertDialog dialog = new AlertDialog.Builder(a)
                    .setMessage(a.buildAdsDescription(R.string.ads_description_title))
                    .setPositiveButton(R.string.ok, (d, which) -> AppUtils.openAppStore(a))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            Notifications.setupDialog(dialog, true);
        }
        catch (RuntimeException e) {
            AppLog.e("MainActivity: showOtherApps: " + e);
        }
    }

    public void openBatterySettings() {
        try {
            activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        }
        catch (Exception e) {
            AppLog.e("MainActivity: openBatterySettings: " + e);
        }
    }
}
