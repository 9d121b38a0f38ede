/*
 * Keeps every app setting as a string row in the app's content provider and puts typed, named
 * accessors over that one table. Each getter runs a fresh query through getString and parses the
 * result, and each setter goes through putString. Nothing is cached, so every instance sees the
 * provider's current value. Feature checks combine purchase flags, keyed by FeatureCatalog product
 * ids, with one shared free-trial deadline. Many accessors are second names for the same key.
 */
package prefs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;

import billing.FeatureCatalog;
import data.NetworkUsageProvider;
import unnamed.AppLog;

/**
 * The app's one preference store. Every value is a string in the provider's {@code preference}
 * table (columns {@code _key}, {@code value}), read and written through the ContentResolver at
 * {@code content://<authority>/preference/<key>}. Booleans are "true"/"false", numbers are
 * decimal strings. Typed getters parse the strings; a missing or unparsable value gives the
 * default (-1 for ints and longs, unless a default is given).
 *
 * Several files call the same preference under other names; those names are kept here as
 * one-line forwards to the one accessor (for example putString = putValue = put = putPreference).
 */
public class PreferenceStore {
    /** VPN state values kept under {@link #KEY_VPN_STATE}. */
    public static final int VPN_ON = 1;
    public static final int VPN_OFF = 2;
    public static final int VPN_INTERFACE_DOWN = 3;
    public static final int VPN_CONNECTING = 4;

    /**
     * Row keys in the preference table; keyUri appends them to PREFERENCE_URI, so each key
     * addresses its own row.
     */
    public static final String KEY_VPN_STATE = "vpn_state";
    public static final String KEY_DISPLAY_MODE = "display_mode";
    public static final String KEY_SHOW_ADS = "show_ads";
    public static final String KEY_HIDE_ADS_EXPIRATION = "hide_ads_expiration_time";
    public static final String KEY_TRIAL_TOTAL = "free_trial_period_total";
    public static final String KEY_TRIAL_END = "free_trial_expired_time";
    public static final String KEY_TRIAL_END_SINCE_BOOT = "free_trial_expired_time_since_boot";
    /** Prefix of the "product bought" flags that the billing glue writes. */
    public static final String KEY_PURCHASED_PREFIX = "purchased_";

    /**
     * Either the application context or, for an unattached wrapper, the object passed in; it is
     * asked for a resolver or resources only when a value is needed.
     */
    public final Context context;

    public PreferenceStore(Context context) {
        // A service's constructor (XTileService) passes itself before its base context is
        // attached: it is kept, and asked for its resolver only when a value is read.
        boolean unattached = context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() == null;
        // getApplicationContext would go through the missing base context, so the && stops before
        // calling it when the wrapper is unattached; a null application context also falls back to
        // the given context.
        this.context = !unattached && context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private ContentResolver resolver() {
        // Fetched on each call rather than in the constructor, so a context that is attached after
        // construction works by the time a value is read.
        return context.getContentResolver();
    }

    /** The flag is not used: every instance reads the provider directly. */
    public PreferenceStore(Context context, boolean unused) {
        this(context);
    }

    private static Uri keyUri(String key) {
        // The key travels in the URI path; the query and update calls below pass no selection, so
        // the path alone picks the row.
        return Uri.withAppendedPath(NetworkUsageProvider.PREFERENCE_URI, key);
    }

    /** Returns the stored string, or "" when the key has no value. */
    public String getString(String key) {
        // No projection or selection is passed, and the value column is looked up by name.
        try (Cursor cursor = resolver().query(keyUri(key), null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("value");
                // A missing row, a missing column, SQL NULL and any exception all fall through to
                // "", which the typed getters treat as unset.
                if (column >= 0 && !cursor.isNull(column)) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            AppLog.e("PreferenceStore: getString: " + key + ": " + e);
        }
        return "";
    }

    /** Updates the row of the key, and inserts it when there is none. */
    public void putString(String key, String value) {
        if (key == null) {
            return;
        }
        // null is stored as "", which reads back the same as a missing key.
        String stored = value == null ? "" : value;
        try {
            ContentValues values = new ContentValues();
            values.put("value", stored);
            // Update first: a count of 0 means no row exists yet, so the _key column is added and
            // the row is inserted.
            int count = resolver().update(keyUri(key), values, null, null);
            if (count <= 0) {
                values.put("_key", key);
                resolver().insert(keyUri(key), values);
            }
        } catch (Exception e) {
            AppLog.e("PreferenceStore: putString: " + key + ": " + e);
        }
    }

    public int getInt(String key) {
        // Unset or unparsable gives -1, which isNightModeSelected relies on to mean not chosen.
        return getInt(key, -1);
    }

    public int getInt(String key, int def) {
        String s = getString(key);
        if (TextUtils.isEmpty(s)) {
            return def;
        }
        try {
            // trim() lets " 42 " parse as 42; text such as "4.5" or "abc", or a number beyond int
            // range, gives def.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long getLong(String key) {
        return getLong(key, -1L);
    }

    public long getLong(String key, long def) {
        String s = getString(key);
        if (TextUtils.isEmpty(s)) {
            return def;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean getBoolean(String key, boolean def) {
        String s = getString(key);
        if (TextUtils.isEmpty(s)) {
            return def;
        }
        // parseBoolean ignores case: "TRUE" is true, while "1", "yes" or any other text is false,
        // not def.
        return Boolean.parseBoolean(s.trim());
    }

    public void putBoolean(String key, boolean value) {
        putString(key, Boolean.toString(value));
    }

    /** Same as {@link #getString(String)}. */
    public String getValue(String key) {
        return getString(key);
    }

    /** Same as {@link #putString(String, String)}. */
    public void putValue(String key, String value) {
        putString(key, value);
    }

    /** Same as {@link #putString(String, String)}. */
    public void put(String key, String value) {
        putString(key, value);
    }

    /** Same as {@link #putString(String, String)}. */
    public void putPreference(String key, String value) {
        putString(key, value);
    }

    public int getVpnState(int def) {
        // Stored as an int from VPN_ON to VPN_CONNECTING; an unset or unparsable state reads as
        // def.
        return getInt(KEY_VPN_STATE, def);
    }

    public int getVpnState() {
        return getVpnState(VPN_OFF);
    }

    public void setVpnState(int state) {
        putString(KEY_VPN_STATE, Integer.toString(state));
    }

    public boolean isBlockedAppsOnTop() {
        return getBoolean("show_blocked_apps_on_top", false);
    }

    public boolean isShowNonLaunchableApps() {
        return getBoolean("show_non_launchable_apps", false);
    }

    public boolean isShowAppGroups() {
        return getBoolean("show_app_groups", false);
    }

    /** Group rows carry data only while app groups are shown. */
    public boolean hasData() {
        return isShowAppGroups();
    }

    public boolean isAlwaysShowProgress() {
        return getBoolean("always_show_progress", false);
    }

    public void setLocaleChanged(boolean changed) {
        putBoolean("locale_changed", changed);
    }

    public void setReloadAppList(boolean reload) {
        putBoolean("reload_app_list", reload);
    }

    public void setAppListChanged(boolean changed) {
        putBoolean("app_list_changed", changed);
    }

    public int getInstalledAppsHashCode() {
        return getInt("installed_apps_hash_code", 0);
    }

    public void setShowChangelog(boolean show) {
        putBoolean("show_changelog", show);
    }

    public void setShowOtherApps(boolean show) {
        putBoolean("show_other_apps", show);
    }

    public boolean isFirstRun() {
        // Any non-empty profile_id_last_applied, even one that does not parse, counts as not the
        // first run.
        return TextUtils.isEmpty(getString("profile_id_last_applied"));
    }

    /** True when the system is in night mode (the default for the display mode). */
    public boolean isDarkDisplayDefault() {
        // Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES, so an
        // undefined night mode counts as light.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    /** display_mode is an index of the display options: 0 light, 1 dark. */
    public boolean isNightModeSelected() {
        int mode = getInt(KEY_DISPLAY_MODE);
        // Unset (-1) follows the system; any value other than 1, such as 0 or 2, is light.
        if (mode < 0) {
            return isDarkDisplayDefault();
        }
        return mode == 1;
    }

    /** The user answered the ads question: show_ads holds "true" or "false". */
    public boolean hasAdsPreference() {
        // Checks only that some value was written, so "false" counts as answered too.
        return !TextUtils.isEmpty(getString(KEY_SHOW_ADS));
    }

    public void setAdsPreference(boolean show) {
        putBoolean(KEY_SHOW_ADS, show);
    }

    public void setShowAds(boolean show) {
        setAdsPreference(show);
    }

    public void setAdsTipFlag(boolean show) {
        putBoolean("show_ads_tip", show);
    }

    public boolean isShowAdsGuide() {
        return getBoolean("show_ads_guide", false);
    }

    public void setShowAdsGuide(boolean show) {
        putBoolean("show_ads_guide", show);
    }

    /** Ads are shown unless the user is premium, a hide-ads period runs, or the user said no. */
    public boolean isAdsShown() {
        if (isPremium()) {
            return false;
        }
        // The hide-ads expiry is wall-clock milliseconds; unset reads as -1, which is never after
        // now, so only a future deadline hides ads.
        if (getLong(KEY_HIDE_ADS_EXPIRATION) > System.currentTimeMillis()) {
            return false;
        }
        // Unanswered defaults to true: ads show until the user says no.
        return getBoolean(KEY_SHOW_ADS, true);
    }

    /** Personalised ads only when the user allowed them. */
    public boolean isAdPersonalized() {
        return getBoolean("ads_personalized", true);
    }

    /** True when billing recorded the product as bought. */
    public boolean isPurchased(String productId) {
        // A null id is never purchased; otherwise the purchased_<id> flag is read, and an unset
        // flag is false.
        return productId != null && getBoolean(KEY_PURCHASED_PREFIX + productId, false);
    }

    public void setPurchased(String productId, boolean purchased) {
        if (productId != null) {
            putBoolean(KEY_PURCHASED_PREFIX + productId, purchased);
        }
    }

    /**
     * Returns on the first bought id; each check is a separate provider query.
     */
    private boolean isAnyPurchased(List<?> ids) {
        for (Object id : ids) {
            if (isPurchased((String) id)) {
                return true;
            }
        }
        return false;
    }

    /** A donation or subscription was bought. */
    public boolean isPremium() {
        // A bought product in either list counts.
        return isAnyPurchased(FeatureCatalog.primaryProductIds) || isAnyPurchased(FeatureCatalog.secondaryProductIds);
    }

    /**
     * Only the secondary products count here, unlike isPremium.
     */
    public boolean hasActivePurchase() {
        return isAnyPurchased(FeatureCatalog.secondaryProductIds);
    }

    public boolean hasPurchase() {
        return isPremium();
    }

    public long getFreeTrialExpiredTimeSinceBoot() {
        return getLong(KEY_TRIAL_END_SINCE_BOOT);
    }

    public long getFreeTrialEndTime() {
        // The same since-boot value under a second name; it is not a wall-clock time.
        return getFreeTrialExpiredTimeSinceBoot();
    }

    /** The free trial runs while its since-boot deadline lies ahead. */
    public boolean isFreeTrialActive() {
        // Both values must be set: an unset (-1) or zero total makes the trial inactive whatever
        // the deadline. The deadline is compared with SystemClock.elapsedRealtime, the time since
        // boot, not with wall-clock time.
        return getLong(KEY_TRIAL_TOTAL) > 0L && getFreeTrialExpiredTimeSinceBoot() > SystemClock.elapsedRealtime();
    }

    /**
     * No free-trial time is left. It does not read free_trial_period_total: SettingsActivity
     * resets that to 0 before it asks AppUtils.handleIfPaidFeatureDisabled to act on the expiry.
     */
    public boolean isPaidFeatureExpired() {
        // An unset deadline reads as -1, which is at most elapsedRealtime, so with no trial
        // recorded this is true. Example: with a deadline of 5,000,000 and elapsedRealtime at
        // 4,000,000 it gives false; at 5,000,000 or later it gives true.
        return getFreeTrialExpiredTimeSinceBoot() <= SystemClock.elapsedRealtime();
    }

    private boolean isFeaturePaid(int index) {
        // index is a position in FeatureCatalog.productIds; the feature is paid when that
        // product's purchased flag is true.
        return isPurchased((String) FeatureCatalog.productIds.get(index));
    }

    public boolean isAutoBlockNewAppsPaid() {
        return isFeaturePaid(FeatureCatalog.AUTO_BLOCK_NEW_APPS);
    }

    public boolean isViewBlockedDataUsagePaid() {
        return isFeaturePaid(FeatureCatalog.VIEW_BLOCKED_DATA_USAGE);
    }

    public boolean isBlockPerNetworkTypePaid() {
        return isFeaturePaid(FeatureCatalog.BLOCK_PER_NETWORK_TYPE);
    }

    public boolean isProfilesPaid() {
        return isFeaturePaid(FeatureCatalog.PROFILES);
    }

    public boolean isProfilesWidgetPaid() {
        return isFeaturePaid(FeatureCatalog.PROFILES_WIDGET);
    }

    public boolean isQuickSettingsPaid() {
        return isFeaturePaid(FeatureCatalog.QUICK_SETTINGS);
    }

    public boolean isBlockSchedulerPaid() {
        return isFeaturePaid(FeatureCatalog.BLOCK_SCHEDULER);
    }

    public boolean isCreateGroupPaid() {
        return isFeaturePaid(FeatureCatalog.CREATE_GROUP);
    }

    /** Paid, or inside the free trial. */
    public boolean hasAutoBlockFeature() {
        // Each has...Feature method pairs one product's purchase with the shared trial, so the
        // trial opens all eight features together, and its end closes every unpaid one at once.
        return isAutoBlockNewAppsPaid() || isFreeTrialActive();
    }

    public boolean hasDataUsageFeature() {
        return isViewBlockedDataUsagePaid() || isFreeTrialActive();
    }

    public boolean hasNetworkTypeFeature() {
        return isBlockPerNetworkTypePaid() || isFreeTrialActive();
    }

    public boolean hasProfilesFeature() {
        return isProfilesPaid() || isFreeTrialActive();
    }

    public boolean hasProfilesWidgetFeature() {
        return isProfilesWidgetPaid() || isFreeTrialActive();
    }

    public boolean hasQuickTileFeature() {
        return isQuickSettingsPaid() || isFreeTrialActive();
    }

    public boolean hasSchedulerFeature() {
        return isBlockSchedulerPaid() || isFreeTrialActive();
    }

    public boolean hasAppGroupFeature() {
        return isCreateGroupPaid() || isFreeTrialActive();
    }

    /** Clears the settings that only paid features use once the trial is over. */
    public void resetPaidSettings() {
        // Paid profiles keep the last applied id. Writing "" here makes isFirstRun return true
        // afterwards, since it tests the same key.
        if (!isProfilesPaid()) {
            putString("profile_id_last_applied", "");
        }
    }

    public boolean isAutoBlockNewApps() {
        return getBoolean("auto_block_new_apps", false);
    }

    public void setAutoBlockNewApps(boolean on) {
        putBoolean("auto_block_new_apps", on);
    }

    public boolean isViewBlockedDataUsage() {
        return getBoolean("view_blocked_data_usage", false);
    }

    public void setViewBlockedDataUsage(boolean on) {
        putBoolean("view_blocked_data_usage", on);
    }

    public boolean isBlockPerNetworkType() {
        return getBoolean("block_per_network_type", false);
    }

    public void setBlockPerNetworkType(boolean on) {
        putBoolean("block_per_network_type", on);
    }

    public boolean isQuickSettingsEnabled() {
        return getBoolean("quick_settings_enabled", false);
    }

    public void setQuickSettingsEnabled(boolean on) {
        putBoolean("quick_settings_enabled", on);
    }

    public boolean isProfilesWidgetEnabled() {
        return getBoolean("profiles_widget_enabled", false);
    }

    public void setProfilesWidgetEnabled(boolean on) {
        putBoolean("profiles_widget_enabled", on);
    }

    public boolean isBlockSchedulerEnabled() {
        return getBoolean("block_scheduler_enabled", false);
    }

    public void setBlockSchedulerEnabled(boolean on) {
        putBoolean("block_scheduler_enabled", on);
    }

    /**
     * Called with false once no scheduler alarm is left: the block scheduler is switched off
     * (the value is stored as the scheduler's enabled flag).
     */
    public void setAlarmsCompleted(boolean schedulerEnabled) {
        setBlockSchedulerEnabled(schedulerEnabled);
    }

    /** The quick-settings tile may be used (paid or trial). */
    public boolean isSupported() {
        // Tile availability follows the paid flag or the free trial, not the user's switch, which
        // isEnabled reads.
        return hasQuickTileFeature();
    }

    /** The quick-settings tile is switched on. */
    public boolean isEnabled() {
        return isQuickSettingsEnabled();
    }

    /** The profiles widget is switched on and usable. */
    public boolean hasProfiles() {
        // The enabled flag and the feature must both hold; isProfileSelected covers enabled
        // without the feature, so at most one of the two is true.
        return isProfilesWidgetEnabled() && hasProfilesWidgetFeature();
    }

    /** The profiles widget was chosen but cannot be used (not paid, trial over). */
    public boolean isProfileSelected() {
        return isProfilesWidgetEnabled() && !hasProfilesWidgetFeature();
    }

    // Names SettingsActivity uses for the eight rows.
    public boolean isBlockWhenOff() {
        // Each row name reads either a feature's stored on/off choice or its purchased flag: the
        // ...Prompted names and isExactAlarmSet return purchased flags only, never the trial, and
        // the rest return the stored choices.
        return isAutoBlockNewApps();
    }

    public boolean isExactAlarmSet() {
        return isAutoBlockNewAppsPaid();
    }

    public boolean isAutoStart() {
        return isBlockPerNetworkType();
    }

    public boolean isAutoStartPrompted() {
        return isBlockPerNetworkTypePaid();
    }

    public boolean isWifiOnly() {
        return isBlockSchedulerEnabled();
    }

    public boolean isWifiOnlyPrompted() {
        return isBlockSchedulerPaid();
    }

    public boolean isAppLimitPrompted() {
        return isCreateGroupPaid();
    }

    public boolean isVpnAutoStartPrompted() {
        return isProfilesPaid();
    }

    public boolean isDataSaverEnabled() {
        return isProfilesWidgetEnabled();
    }

    public boolean isDataSaverPrompted() {
        return isProfilesWidgetPaid();
    }

    public boolean isIpv6Enabled() {
        return isQuickSettingsEnabled();
    }

    public boolean isIpv6Prompted() {
        return isQuickSettingsPaid();
    }

    public boolean isNotificationsEnabled() {
        return isViewBlockedDataUsage();
    }

    public boolean isNotificationsPrompted() {
        return isViewBlockedDataUsagePaid();
    }

    public void setCurrentNetwork(int type) {
        putString("current_network", Integer.toString(type));
    }

    /** Keep the service (state 3) while there is no network, rather than stopping it. */
    public boolean keepServiceWithoutNetwork() {
        // Unset defaults to true, so the service is kept unless the user turned this off.
        return getBoolean("keep_service_without_network", true);
    }

    /** The status notification shows the blocked bytes (updater thread): "View blocked data usage". */
    public boolean isUpdaterEnabled() {
        return isViewBlockedDataUsage();
    }

    public boolean isAppMonitorEnabled() {
        return getBoolean("app_monitor_enabled", false);
    }

    public void setAppMonitorEnabled(boolean on) {
        putBoolean("app_monitor_enabled", on);
    }

    public boolean isRulesWatcherEnabled() {
        // Both names read app_monitor_enabled; there is no separate stored value.
        return isAppMonitorEnabled();
    }

    public boolean isAppMonitorConfigured() {
        return isAppMonitorEnabled();
    }

    public boolean isOverlayWarningEnabled() {
        // Stored under app_limit_warning_enabled, not under an overlay-named key.
        return getBoolean("app_limit_warning_enabled", false);
    }

    /** Hidden option: the app-limit (data limit) rows. */
    public boolean isAppLimitEnabled() {
        return getBoolean("app_limit_enabled", false);
    }

    /** The user has set the VPN up as always-on. */
    public boolean isAlwaysOnMode() {
        return getBoolean("always_on_mode", false);
    }
}
