/*
 * Static helpers for the main screen's dialogs and views. The toast and dialog-styling calls
 * delegate straight to util.MessageHelper and helper.DialogHelper. The battery-optimization dialog
 * styles itself with setupDialog after it is shown, and its OK button calls
 * requestIgnoreBatteryOptimizations, which falls back to the general settings list when the direct
 * request cannot start. The remaining methods are independent view utilities that share no state.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import dev.soldavo.android.netblocker.R;
import helper.DialogHelper;
import util.MessageHelper;

/**
 * UI helpers of the main screen: messages, dialog styling, keyboard, enabling views, theme colours.
 */
public final class Notifications {
    private Notifications() {
    }

    /** A toast from any thread: kind 0 short, 1 long (the same as util.MessageHelper.show). */
    public static void showMessage(int kind, Context context, String text) {
        MessageHelper.show(kind, context, text);
    }

    /** Styles the buttons of a shown dialog (the same as helper.DialogHelper.applyDialogStyle). */
    public static void setupDialog(AlertDialog dialog, boolean emphasisePositive) {
        DialogHelper.applyDialogStyle(dialog, emphasisePositive);
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The request is posted to the field's queue, so it runs on the view's thread after
            // work already pending there, when the field can take focus.
            editText.post(() -> imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT));
        }
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // Focus is cleared even when no input method manager was found.
        editText.clearFocus();
    }

    /** Enables or disables a view and all its descendants. */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The recursion reaches every level of nested groups, so disabling a container
                // also disables its grandchildren.
                setViewEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /** The colour of a theme attribute (0 when the theme does not set it). */
    public static int getAttrColor(Context context, int attr) {
        final TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        }
        finally {
            // The TypedArray is recycled in finally, so it is returned even if getColor throws.
            a.recycle();
        }
    }

    /** The width of the widest item view of the adapter, for a popup list. */
    public static int measureWidth(Context context, ListAdapter adapter) {
        int max = 0;
        View itemView = null;
        int itemType = -1;
        // This throwaway parent only supplies layout params when rows are inflated; it is never
        // shown.
        final FrameLayout parent = new FrameLayout(context);
        // UNSPECIFIED lets each row report its natural width instead of one bounded by a parent.
        final int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int type = adapter.getItemViewType(i);
            // A new view type drops the reused view, since a row of one type cannot be passed as
            // convertView for another type; items of the same type share one view, which saves
            // inflation.
            if (type != itemType) {
                itemType = type;
                itemView = null;
            }
            itemView = adapter.getView(i, itemView, parent);
            itemView.measure(spec, spec);
            max = Math.max(max, itemView.getMeasuredWidth());
        }
        return max;
    }

    /**
     * Asks to let the app run without battery optimization; yes opens the system request.
     */
    public static AlertDialog showBatteryOptimizationDialog(Activity activity, boolean cancelable, boolean emphasise) {
        try {
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.battery_optimization)
                    .setMessage(R.string.battery_optimization_dialog_message)
                    .setCancelable(cancelable)
                    .setPositiveButton(R.string.ok, (d, which) -> requestIgnoreBatteryOptimizations(activity))
                    .setNegativeButton(R.string.not_now, null)
                    .show();
            // Styling comes after show() because the dialog's buttons exist only once the dialog
            // is shown.
            setupDialog(dialog, emphasise);
            return dialog;
        }
        catch (RuntimeException e) {
            // A failure to build or show the dialog is logged and returns null, so callers must
            // handle a null dialog.
            AppLog.e("Notifications: showBatteryOptimizationDialog: " + e);
            return null;
        }
    }

    public static void requestIgnoreBatteryOptimizations(Activity activity) {
        try {
            final Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package: URI names this app as the one to exempt.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        }
        catch (Exception e) {
            // If the direct request cannot start, the general battery-optimization settings list
            // opens instead; a second failure is only logged.
            try {
                activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            }
            catch (Exception e2) {
                AppLog.e("Notifications: battery settings: " + e2);
            }
        }
    }
}
