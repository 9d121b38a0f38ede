/*
 * Exercises the profiles feature on Robolectric, end to end: apps rows are seeded through
 * NetworkUsageProvider, MainActivity is launched, and the Profiles entry of its options popup is
 * used to save, apply and rename profiles. The helpers turn provider state into short strings so
 * that assertions compare plain text. Each test launches the activity before it marks the PROFILES
 * product as purchased, because the sync that runs at start-up would otherwise clear the purchase.
 * Without that purchase the menu entry opens SettingsActivity instead of the dialog.
 */
package dev.soldavo.android.netblocker.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import billing.FeatureCatalog;
import data.NetworkUsageProvider;
import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.common.XProvider;
import dev.soldavo.android.netblocker.setting.SettingsActivity;
import dev.soldavo.android.netblocker.vpn.XVpnService;
import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    /**
     * All helpers share this application resolver, so rows written in setUp are visible to the
     * activity under test.
     */
    private ContentResolver resolver;
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        prefs = new PreferenceStore(RuntimeEnvironment.getApplication(), false);
        // The VPN service is not running: a bind without BIND_AUTO_CREATE never connects.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), XVpnService.class));
        // 10050 starts with use_vpn 1 and 10051 with 0. A profile saved from this state therefore
        // records only 10050.
        app(10050, "a.one", 1);
        app(10051, "a.two", 0);
    }

    /**
     * Only use_vpn is set from blocked, so blocked_wifi and blocked_mobile keep the provider's
     * column defaults. The display name is set to the package name.
     */
    private void app(int uid, String pkg, int blocked) {
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("package", pkg);
        v.put("name", pkg);
        v.put("use_vpn", blocked);
        resolver.insert(NetworkUsageProvider.APPS_URI, v);
    }

    /**
     * Changes use_vpn for the matching uid only. If no row has that uid, nothing is updated.
     */
    private void block(int uid, int on) {
        ContentValues v = new ContentValues();
        v.put("use_vpn", on);
        resolver.update(NetworkUsageProvider.APPS_URI, v, "uid=?", new String[]{"" + uid});
    }

    /**
     * Joins use_vpn, blocked_wifi and blocked_mobile into one string in that order, so 1, 1, 1
     * gives "111". The "" after the first getInt makes the whole expression string concatenation
     * instead of integer addition. The uid must already have a row, since moveToFirst is not
     * checked.
     */
    private String rule(int uid) {
        try (Cursor c = resolver.query(NetworkUsageProvider.APPS_URI, new String[]{"use_vpn", "blocked_wifi", "blocked_mobile"},
                "uid=?", new String[]{"" + uid}, null)) {
            c.moveToFirst();
            return c.getInt(0) + "" + c.getInt(1) + c.getInt(2);
        }
    }

    /**
     * Rows are ordered by _id, so the string follows insertion order, for example "Work=10050;".
     * An empty table gives "".
     */
    private String profiles() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = resolver.query(NetworkUsageProvider.PROFILES_URI, new String[]{"name", "value"}, null, null, "_id")) {
            while (c.moveToNext()) {
                sb.append(c.getString(0)).append('=').append(c.getString(1)).append(';');
            }
        }
        return sb.toString();
    }

    private MainActivity launch() {
        // setup() runs the activity through create, start and resume. Idling the main looper then
        // runs the work the activity posted during start-up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Options menu, Profiles: the dialog (null when the settings screen was opened instead). */
    private AlertDialog openProfiles(MainActivity activity) {
        // Resetting first means getLatestAlertDialog returns null unless this click opened a
        // dialog; that null is how a caller detects the settings-screen path.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.menu_option_layout).performClick();
        // The click on menu_option_layout opens a popup menu, and the Profiles item is triggered
        // directly on the most recent popup.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_profiles, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The RecyclerView creates its children only after measure and layout. The list is given an
     * exact width of 800 and a height of at most 1200, so getChildAt(0) is the first bound row.
     */
    private ViewGroup rows(AlertDialog dialog) {
        RecyclerView list = (RecyclerView) shadowOf(dialog).getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        return list;
    }

    /**
     * Expects the newest dialog to be a prompt whose content view is an EditText. It types the
     * text, presses OK, and idles so the results posted by that click are applied.
     */
    private void answer(String text) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesTheCurrentBlockingAndAppliesItFromTheDialog() throws InterruptedException {
        MainActivity activity = launch();
        // After start-up, whose billing sync (nothing bought) clears purchases.
        prefs.setPurchased(FeatureCatalog.productIds.get(FeatureCatalog.PROFILES), true);

        // The positive button of the profiles dialog opens a name prompt, which answer fills with
        // "Work". The saved value lists the uids blocked at that moment.
        openProfiles(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer("Work");
        assertEquals("Work=10050;", profiles());

        // Swapping the blocking state means only a real apply of Work can bring back 10050 as
        // blocked and 10051 as unblocked.
        block(10050, 0);
        block(10051, 1);
        // The profile's list load is still reading (the database is held) when the apps table's
        // change reloads the list silently.
        SQLiteDatabase db = ((XProvider) resolver.acquireContentProviderClient(NetworkUsageProvider.APPS_URI)
                .getLocalContentProvider()).dbHelper.getWritableDatabase();
        // The open transaction holds the database, so the apply's read cannot finish before
        // appsObserver.reload starts a second load that overlaps it.
        db.beginTransaction();
        rows(openProfiles(activity)).getChildAt(0).performClick();
        activity.appsObserver.reload();
        db.setTransactionSuccessful();
        db.endTransaction();
        // Each round sleeps so the loader thread can run and then advances the main looper by 300
        // ms, giving the posted results up to ten chances to arrive.
        for (int i = 0; i < 10; i++) { // the loads end on the loader's thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // The progress dialog must be closed once both loads end. The profile's uids must also be
        // applied in full: 10050 goes to "111" on all three flags, and 10051 goes to "000".
        assertFalse(((Dialog) activity.progressHelper.dialog).isShowing());
        assertEquals("111", rule(10050));
        assertEquals("000", rule(10051));
        // "1" is the _id of Work, the only profile inserted in this test, and it is stored as a
        // string.
        assertEquals("1", prefs.getString("profile_id_last_applied"));
    }

    @Test
    public void renameRefusesAnEmptyOrUsedNameAndTheDialogNeedsTheFeature() {
        MainActivity activity = launch();
        // Before the purchase no dialog opens. The click starts SettingsActivity instead.
        assertEquals(null, openProfiles(activity));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        prefs.setPurchased(FeatureCatalog.productIds.get(FeatureCatalog.PROFILES), true);
        // Both profiles store the same uid list, so the final check can tell which names changed
        // while the values stay the same.
        for (String name : new String[]{"Home", "Work"}) {
            ContentValues v = new ContentValues();
            v.put("name", name);
            v.put("value", "10051");
            resolver.insert(NetworkUsageProvider.PROFILES_URI, v);
        }
        ViewGroup list = rows(openProfiles(activity));
        TextView row = (TextView) list.getChildAt(0);
        String first = row.getText().toString();
        // The test does not assume a row order. other is whichever name the first row does not
        // show.
        String other = first.equals("Home") ? "Work" : "Home";
        // The same row is renamed three times, each time through a new long-click prompt. The
        // empty name and the other profile's name are refused, and only "Play" is accepted.
        for (String name : new String[]{"", other, "Play"}) {
            row.performLongClick();
            answer(name);
        }
        assertEquals("Play", row.getText().toString());
        // The profile listing is passed as the failure message, so a failed run shows the stored
        // rows.
        assertTrue(profiles(), profiles().contains("Play=10051;") && profiles().contains(other + "=10051;"));
    }
}
