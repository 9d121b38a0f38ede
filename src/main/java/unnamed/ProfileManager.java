/*
 * Owns the profiles dialog and the helpers around it. showProfilesDialog either redirects to the
 * settings screen, or builds a fresh ProfileListAdapter, fills it from ProfileDatabase through
 * reload and shows the dialog. Its Save button opens a second dialog that stores
 * currentBlockedUids under a new name. dialog and listAdapter live only while a dialog is open:
 * release dismisses and clears them, and refresh re-reads rows only while the dialog is showing.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.TreeSet;

import billing.FeatureCatalog;
import data.DataLimitStore;
import data.NetworkUsageProvider;
import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.model.ProfileItem;
import prefs.PreferenceStore;
import profile.WidgetLaunchHelper;
import util.ProfileStore;

/**
 * Profiles: saved sets of blocked apps (the uids blocked on any network). The profiles dialog
 * lists them; picking one applies it through the callback; "Save" stores the current blocking
 * under a new name. {@link #apply} writes a profile's rules into the apps table.
 */
public class ProfileManager {
    public final Context context;
    public final ProfileDatabase profileDb;
    public Dialog dialog;
    public ArrayAdapter adapter;
    public ProfileListAdapter listAdapter;

    public ProfileManager(Context context) {
        this.context = context;
        this.profileDb = new ProfileDatabase(context);
    }

    /** Blocks exactly the profile's uids (comma-separated) on every network. */
    public static boolean apply(String profile, DataLimitStore repo, ProfileStore cleaner) {
        // Delegates entirely to WidgetLaunchHelper.applyProfile and passes its boolean result back
        // unchanged.
        return WidgetLaunchHelper.applyProfile(profile, repo, cleaner);
    }

    /** The uids blocked now, comma-separated and sorted. */
    public static String currentBlockedUids(Context context) {
        // The TreeSet removes duplicate uids and sorts them: rows with uids 10105, 10042 and 10105
        // give "10042,10105".
        TreeSet<Integer> uids = new TreeSet<>();
        // A uid counts as blocked when any one of the three columns is 1.
        try (Cursor cursor = context.getContentResolver().query(NetworkUsageProvider.APPS_URI, new String[]{"uid"},
                "use_vpn=? OR blocked_wifi=? OR blocked_mobile=?", new String[]{"1", "1", "1"}, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    uids.add(cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            LogUtil.log(new StringBuilder(), ProfileDatabase.TAG, "currentBlockedUids: ", e);
        }
        // No matching rows, or a failed query, give an empty string.
        return TextUtils.join(",", uids);
    }

    /**
     * The profiles dialog: a list of the stored profiles (tap applies, long press renames) and
     * "Save current". Without the profiles feature (paid or trial) the settings screen offers it
     * instead.
     */
    public void showProfilesDialog(final MainActivity activity, boolean firstRun, DataLimitStore repo,
                                   PreferenceStore prefs, final ProfileCallback callback) {
        // With a null store the feature check is skipped and the dialog is shown.
        if (prefs != null && !prefs.hasProfilesFeature()) {
            activity.openSettings(3, FeatureCatalog.productIds.get(FeatureCatalog.PROFILES), activity.getString(R.string.profiles));
            return;
        }
        // Any earlier dialog is dismissed first, so only one list adapter is live at a time.
        release();
        listAdapter = new ProfileListAdapter(activity, profileDb, new ArrayList<Profile>(), callback);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(listAdapter);
        // reload needs listAdapter to be set, which is why the adapter is created first.
        reload();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.profiles)
                .setView(list)
                .setPositiveButton(R.string.save_current_profile, (d, which) -> showSaveDialog(activity))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    private void showSaveDialog(final Activity activity) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.save_profile)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    String name = input.getText().toString().trim();
                    // A blank name, or one already used by a type-0 profile, closes the dialog
                    // without saving anything; the insert's result is ignored.
                    if (!TextUtils.isEmpty(name) && !profileDb.nameExists(name, 0)) {
                        profileDb.insert(name, currentBlockedUids(activity), null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Does nothing without an adapter; otherwise it replaces every row with type-0 Profiles, in
     * the newest-first order of getAll.
     */
    private void reload() {
        if (listAdapter != null) {
            listAdapter.profiles.clear();
            for (ProfileItem item : profileDb.getAll()) {
                listAdapter.profiles.add(new Profile(item.id, item.name, item.value, 0));
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /** Re-reads the profiles of an open dialog. */
    public void refresh() {
        if (dialog != null && dialog.isShowing()) {
            reload();
        }
    }

    /**
     * The profiles feature ended without a purchase: no profile counts as applied any more and
     * the profiles widget is switched off. The saved profiles are kept.
     */
    public void disableProfiles(ContextWrapper context, PreferenceStore prefs) {
        prefs.putString("profile_id_last_applied", "");
        prefs.setProfilesWidgetEnabled(false);
    }

    public void release() {
        // The references are cleared even when the dialog was already closed, so a later refresh
        // does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        listAdapter = null;
    }
}
