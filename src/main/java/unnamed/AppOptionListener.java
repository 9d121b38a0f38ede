/*
 * Edits one app's daily data limit. onClick opens a numeric dialog prefilled with the current
 * limit in whole MB, and the OK button passes the typed text to save. save writes the limit in
 * bytes through the network-usage content provider, then updates the in-memory entry, notifies the
 * status notification and redraws the row. The database write comes first, so if it throws, the
 * entry and the UI stay unchanged.
 */
package unnamed;

import data.NetworkUsageProvider;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;

/**
 * "App limit" button of an expanded app row: a dialog for the app's daily data limit in MB
 * (empty or 0 removes it). The limit is stored in the apps table for the uid, the VPN is told
 * and the row at the given position is redrawn.
 */
public final class AppOptionListener implements View.OnClickListener {
    public static final long MB = 1000L * 1000L; // the unit Formatter shows the limit in

    public final AppListAdapter adapter;
    public final AppEntry app;
    public final int position;

    public AppOptionListener(AppListAdapter adapter, AppEntry app, int position) {
        this.adapter = adapter;
        this.app = app;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final MainActivity activity = adapter.mainActivity;
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(R.string.data_limit_dialog_hint);
        // A limit of 0 or less means none, so the field stays empty and the hint shows. The
        // division truncates: 250000000 bytes shows as 250, and 1500000 bytes shows as 1.
        if (app.dataLimit > 0) {
            input.setText(Long.toString(app.dataLimit / MB));
        }
        try {
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.data_limit_dialog_title)
                    .setView(input)
                    .setPositiveButton(R.string.ok, (d, which) -> save(input.getText().toString()))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            Notifications.setupDialog(dialog, true);
        }
        catch (RuntimeException e) {
            AppLog.e("MainActivity: data limit dialog: " + e);
        }
    }

    public void save(String text) {
        long mb = 0;
        // Empty text leaves mb at 0, which stores no limit.
        if (!TextUtils.isEmpty(text)) {
            try {
                // Negative numbers become 0. Text that is not a whole number, or is too long for a
                // long, ends the save with nothing changed.
                mb = Math.max(0, Long.parseLong(text.trim()));
            }
            catch (NumberFormatException e) {
                return;
            }
        }
        // Example: input 250 gives 250 × 1000000 = 250000000 bytes.
        final long bytes = mb * MB;
        final MainActivity activity = adapter.mainActivity;
        final ContentValues values = new ContentValues();
        values.put("data_limit_bytes", bytes);
        // Saving any value, including removing the limit, also clears the reached flag, so the app
        // is measured afresh against the new limit.
        values.put("data_limit_reached", 0);
        try {
            // Rows are matched by uid, so every apps-table row with this uid gets the same limit.
            activity.getContentResolver().update(NetworkUsageProvider.APPS_URI, values, "uid=?",
                    new String[]{String.valueOf(app.uid)});
        }
        catch (Exception e) {
            AppLog.e("MainActivity: save data limit: " + e);
            return;
        }
        // Memory is updated only after the provider update returned, which keeps the entry in step
        // with the table.
        app.dataLimit = bytes;
        app.limitReached = false;
        // The status notification is told by uid, after the entry already holds the new values.
        activity.statusNotification.onAppChanged(app.uid);
        adapter.notifyItemChanged(position);
    }
}
