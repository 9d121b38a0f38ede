package dev.soldavo.android.netblocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import dev.soldavo.android.netblocker.setting.SettingsActivity;
import unnamed.AppItemHolder;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static final Uri APPS = Uri.parse("content://dev.example.android.netblocker.provider/apps");
    static final Uri GROUPS = Uri.parse("content://dev.example.android.netblocker.provider/app_groups");
    MainActivity a;

    static void install(String pkg, String label, int uid, boolean launchable) {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionName = "1.0";
        p.requestedPermissions = new String[]{"android.permission.INTERNET"};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.uid = uid;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(ctx.getPackageManager()).installPackage(p);
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    MainActivity launch() {
        install("com.example.maps", "Maps", 10098, true);
        install("com.example.browser", "Browser", 10100, true);
        install("com.example.mail", "Mail", 10101, true);
        install("com.example.service", "Sync service", 10099, false);
        a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        settle();
        return a;
    }

    void settle() {
        for (int i = 0; i < 15; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** The names the list shows, in order. */
    ArrayList<String> names() {
        ArrayList<String> out = new ArrayList<>();
        ViewGroup list = a.findViewById(R.id.apps_list_view);
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.item_name_tv);
            if (t == null) t = list.getChildAt(i).findViewById(R.id.group_title_tv);
            if (t != null && list.getChildAt(i).getVisibility() == View.VISIBLE) out.add(t.getText().toString());
        }
        return out;
    }

    View row(String name) {
        ViewGroup list = a.findViewById(R.id.apps_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.item_name_tv);
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + names());
    }

    void click(int id) {
        assertTrue(a.findViewById(id).performClick());
        settle();
    }

    void menu(int itemId) {
        click(R.id.menu_option_layout);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().performIdentifierAction(itemId, 0));
        settle();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    int blockedFlags(int uid) {
        try (Cursor c = a.getContentResolver().query(APPS, new String[]{"blocked_wifi", "blocked_mobile"},
                "uid=?", new String[]{"" + uid}, null)) {
            return c.moveToFirst() ? c.getInt(0) * 2 + c.getInt(1) : -1;
        }
    }

    @Test
    public void startShowsTheLaunchableAppsByName() {
        launch();
        assertEquals(java.util.Arrays.asList("Browser", "Mail", "Maps"), names());
        assertEquals("No apps blocked from using internet", text(R.id.apps_list_header_tv));
    }

    @Test
    public void internetButtonBlocksAndUnblocksTheApp() {
        launch();
        row("Mail").findViewById(R.id.item_internet_btn).performClick();
        settle();
        assertEquals(3, blockedFlags(10101));
        assertEquals("Blocked 1 app from using internet", text(R.id.apps_list_header_tv));
        assertTrue(row("Mail").findViewById(R.id.item_internet_iv).isActivated());
        row("Mail").findViewById(R.id.item_internet_btn).performClick();
        settle();
        assertEquals(0, blockedFlags(10101));
        assertEquals("No apps blocked from using internet", text(R.id.apps_list_header_tv));
    }

    @Test
    public void wifiAndMobileButtonsBlockTheirNetworkWhenBlockingPerNetworkType() {
        prefs.PreferenceStore p = new prefs.PreferenceStore(RuntimeEnvironment.getApplication());
        p.setPurchased(billing.FeatureCatalog.productIds.get(billing.FeatureCatalog.BLOCK_PER_NETWORK_TYPE), true);
        p.setBlockPerNetworkType(true);
        launch();
        row("Mail").findViewById(R.id.item_wifi_btn).performClick();
        settle();
        assertEquals(2, blockedFlags(10101));
        row("Mail").findViewById(R.id.item_mobile_btn).performClick();
        settle();
        assertEquals(3, blockedFlags(10101));
        row("Mail").findViewById(R.id.item_wifi_btn).performClick();
        settle();
        assertEquals(1, blockedFlags(10101));
    }

    @Test
    public void searchFindsAppsAndCloses() {
        launch();
        click(R.id.menu_search_layout);
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_view_layout).getVisibility());
        ((EditText) a.findViewById(R.id.search_bar_edit_text)).setText("ma");
        settle();
        assertEquals(java.util.Arrays.asList("Mail", "Maps"), names());
        ((EditText) a.findViewById(R.id.search_bar_edit_text)).setText("zzz");
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_search_result_tv).getVisibility());
        assertEquals(java.util.Arrays.asList(), names());
        click(R.id.search_bar_close_btn);
        click(R.id.search_bar_close_btn);
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.search_view_layout).getVisibility());
        assertEquals(java.util.Arrays.asList("Browser", "Mail", "Maps"), names());
    }

    @Test
    public void searchMatchesNameUidOrPackageAndListsRecentApps() {
        launch();
        row("Maps").findViewById(R.id.item_internet_btn).performClick();
        settle();
        click(R.id.menu_search_layout);
        assertEquals(java.util.Arrays.asList("Maps"), names());
        EditText edit = a.findViewById(R.id.search_bar_edit_text);
        edit.setText("10100");
        settle();
        assertEquals(java.util.Arrays.asList("Browser"), names());
        edit.setText("example.ma");
        settle();
        assertEquals(java.util.Arrays.asList("Mail", "Maps"), names());
    }

    @Test
    public void optionsMenuSortsAndOpensSettings() {
        launch();
        menu(R.id.menu_sort_by_uid);
        assertEquals("uid", a.prefs.getString("sort_by_column"));
        assertEquals(java.util.Arrays.asList("Maps", "Browser", "Mail"), names());
        menu(R.id.menu_show_non_launchable_apps);
        assertEquals(java.util.Arrays.asList("Maps", "Sync service", "Browser", "Mail"), names());
        menu(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        menu(R.id.menu_create_new_group); // a paid feature: the settings screen offers it
        Intent offer = shadowOf(a).getNextStartedActivity();
        assertNotNull(offer.getStringExtra("feature_product_id"));
        assertEquals("Create app group", offer.getStringExtra("feature_name"));
        menu(R.id.menu_overall_data_usage);
        assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith("OverallDataUsageActivity"));
        menu(R.id.menu_profiles); // paid as well
        offer = shadowOf(a).getNextStartedActivity();
        assertEquals(3, offer.getIntExtra("caller_id", 0));
        assertEquals("Profiles", offer.getStringExtra("feature_name"));
    }

    @Test
    public void blockedOnTopPutsTheBlockedAppsFirstUntilTurnedOff() {
        launch();
        row("Mail").findViewById(R.id.item_internet_btn).performClick();
        settle();
        menu(R.id.menu_show_blocked_apps_on_top);
        assertEquals(java.util.Arrays.asList("Mail", "Browser", "Maps"), names());
        menu(R.id.menu_show_blocked_apps_on_top);
        assertEquals(java.util.Arrays.asList("Browser", "Mail", "Maps"), names());
    }

    @Test
    public void rowDetailsOpenAppInfoAndDataUsage() {
        launch();
        View mail = row("Mail");
        mail.findViewById(R.id.item_main_layout).performClick();
        settle();
        mail = row("Mail");
        assertEquals(View.VISIBLE, mail.findViewById(R.id.item_app_detail_layout).getVisibility());
        mail.findViewById(R.id.item_app_info_btn_tv).performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.mail", info.getDataString());
        mail.findViewById(R.id.item_data_usage_btn_tv).performClick();
        Intent usage = shadowOf(a).getNextStartedActivity();
        assertEquals(10101, usage.getIntExtra("uid", 0));
        mail.findViewById(R.id.item_app_limit_btn_tv).performClick();
        android.app.AlertDialog limit = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(limit).getView()).setText("50");
        limit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        try (Cursor c = a.getContentResolver().query(APPS, new String[]{"data_limit_bytes"}, "uid=10101", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(50000000L, c.getLong(0));
        }
        assertEquals("Data limit: 50.00 MB", ((TextView) row("Mail").findViewById(R.id.item_info_tv)).getText().toString());
        row("Mail").findViewById(R.id.item_more_btn).performClick();
        org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertEquals("com.example.mail", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        mail = row("Mail");
        mail.findViewById(R.id.item_main_layout).performClick();
        settle();
        assertEquals(View.GONE, row("Mail").findViewById(R.id.item_app_detail_layout).getVisibility());
    }

    @Test
    public void tipCardsCloseAndShareOpensTheChooser() {
        launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.guide_tip_card_layout).getVisibility());
        click(R.id.guide_tip_card_close_btn);
        assertEquals(View.GONE, a.findViewById(R.id.guide_tip_card_layout).getVisibility());
        assertEquals("false", a.prefs.getString("show_guide_tip"));
        click(R.id.donate_tip_card_close_btn);
        assertEquals("false", a.prefs.getString("show_donate_tip"));
        click(R.id.menu_share_layout);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    }

    View group(String prefix) {
        ViewGroup list = a.findViewById(R.id.apps_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.group_title_tv);
            if (t != null && t.getText().toString().startsWith(prefix)) return list.getChildAt(i);
        }
        throw new AssertionError("no group " + prefix + " in " + names());
    }

    @Test
    public void groupRowsSelectionAndGroupActions() {
        ContentValues work = new ContentValues();
        work.put("name", "Work");
        work.put("uids", "10101,10098");
        RuntimeEnvironment.getApplication().getContentResolver().insert(GROUPS, work);
        prefs.PreferenceStore p = new prefs.PreferenceStore(RuntimeEnvironment.getApplication());
        p.put("show_app_groups", "true");
        // Groups are a paid feature: the free trial is running.
        p.put("free_trial_period_total", "3600000");
        p.put("free_trial_expired_time_since_boot", Long.toString(android.os.SystemClock.elapsedRealtime() + 3600000));
        launch();
        // The app's own catch-all group takes the app no other group names.
        assertEquals(java.util.Arrays.asList("Other apps (1)", "Work (2)"), names());
        group("Work").findViewById(R.id.group_main_layout).performClick();
        settle();
        assertEquals(java.util.Arrays.asList("Other apps (1)", "Work (2)", "Mail", "Maps"), names());
        group("Work").findViewById(R.id.group_internet_btn).performClick();
        settle();
        assertEquals(3, blockedFlags(10101));
        assertEquals(3, blockedFlags(10098));
        assertEquals(0, blockedFlags(10100));
        assertTrue(row("Mail").findViewById(R.id.item_main_layout).performLongClick());
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_bar_group_menu_layout).getVisibility());
        assertEquals("1 selected", text(R.id.selected_items_count_tv));
        row("Maps").findViewById(R.id.item_main_layout).performClick();
        settle();
        assertEquals("2 selected", text(R.id.selected_items_count_tv));
        click(R.id.group_menu_more_layout);
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(2, 0));
        settle();
        assertEquals(0, blockedFlags(10101));
        assertEquals(0, blockedFlags(10098));
        click(R.id.group_menu_close_btn);
        assertEquals(View.GONE, a.findViewById(R.id.bottom_bar_group_menu_layout).getVisibility());
    }

    /** A group created from the menu takes the apps checked in selection mode through the bar's "more" menu. */
    @Test
    public void createdGroupTakesTheSelectedApps() {
        prefs.PreferenceStore p = new prefs.PreferenceStore(RuntimeEnvironment.getApplication());
        p.put("free_trial_period_total", "3600000");
        p.put("free_trial_expired_time_since_boot", Long.toString(android.os.SystemClock.elapsedRealtime() + 3600000));
        launch();
        menu(R.id.menu_show_app_groups);
        menu(R.id.menu_create_new_group);
        android.app.AlertDialog create = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(create).getView()).setText("Work");
        create.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        group("Other apps").findViewById(R.id.group_main_layout).performClick();
        settle();
        assertTrue(row("Mail").findViewById(R.id.item_main_layout).performLongClick());
        settle();
        row("Maps").findViewById(R.id.item_main_layout).performClick();
        settle();
        click(R.id.group_menu_more_layout);
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(3, 0));
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertTrue(names().toString(), names().containsAll(java.util.Arrays.asList("Other apps (1)", "Work (2)")));
        try (Cursor c = a.getContentResolver().query(GROUPS, new String[]{"_id", "uids"}, "name=?", new String[]{"Work"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("10101,10098", c.getString(1));
            try (Cursor app = a.getContentResolver().query(APPS, new String[]{"app_group_id"}, "uid=10098", null, null)) {
                assertTrue(app.moveToFirst());
                assertEquals(c.getLong(0), app.getLong(0));
            }
        }
    }

    @Test
    public void themeAdsToggleAndDeveloperPage() {
        launch();
        boolean ads = a.prefs.isAdsShown();
        click(R.id.hide_ad_toggle_btn);
        assertEquals(!ads, a.prefs.isAdsShown());
        click(R.id.dev_info_btn);
        assertEquals("market://developer?id=Example+Apps", shadowOf(a).getNextStartedActivity().getDataString());
        boolean night = a.prefs.isNightModeSelected();
        click(R.id.theme_toggle_btn);
        assertEquals(!night, a.prefs.isNightModeSelected());
    }

    @Test
    public void donateTipComesBackAfterTenOpensOrSevenDays() {
        prefs.PreferenceStore p = new prefs.PreferenceStore(RuntimeEnvironment.getApplication(), false);
        p.putString("show_donate_tip", "false");
        p.putString("open_app_count", "3");
        p.putString("tip_change_last_time", "" + System.currentTimeMillis());
        launch();
        assertEquals(View.GONE, a.findViewById(R.id.donate_tip_card_layout).getVisibility());
        assertEquals(4, p.getInt("open_app_count"));
        p.putString("open_app_count", "11");
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, second.findViewById(R.id.donate_tip_card_layout).getVisibility());
        assertEquals(0, p.getInt("open_app_count"));
        p.putString("show_donate_tip", "false");
        p.putString("tip_change_last_time", "" + (System.currentTimeMillis() - 8L * 86400000L));
        second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, second.findViewById(R.id.donate_tip_card_layout).getVisibility());
    }
}
