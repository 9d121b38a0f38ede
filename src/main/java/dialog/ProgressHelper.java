/*
 * Keeps one dialog per screen in an untyped field. show reuses the ProgressDialog already stored
 * there or creates one. dismiss closes it only when that field holds a showing ProgressDialog.
 * loadScheduleGroups reads schedules through a TimeRangeStore built on the owner context. Because
 * dialog and extra are plain Objects shared with the scheduler's code, each method checks the
 * runtime type first and leaves a field holding something else alone.
 */
package dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import scheduler.TimeRangeStore;
import dev.soldavo.android.netblocker.scheduler.model.TimeRangeItem;
import model.ScheduleGroup;
import unnamed.AppLog;

/**
 * Holder of one dialog of a screen. As the progress dialog it shows a spinner with a message
 * ({@link #show}) and dismisses it. The scheduler keeps its schedule-list
 * dialog in {@link #dialog} and that dialog's adapter in {@link #extra}, and loads the schedule
 * groups through it.
 * {@link #handler} is a main-thread Handler; {@link #extra} starts as the same Handler (the
 * scheduler's holder clears it for the adapter).
 */
public class ProgressHelper {
    public final Object owner;
    public final Handler handler;
    public Object extra;
    public Object dialog;

    public ProgressHelper(Context owner) {
        this.owner = owner;
        this.handler = new Handler(Looper.getMainLooper());
        this.extra = this.handler;
    }

    /** Shows (or updates) the progress dialog. A cancel listener makes it cancelable. */
    public void show(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Nothing is shown for an owner that is not an Activity or for a finishing activity, since
        // a dialog needs a live activity window.
        if (!(owner instanceof Activity) || ((Activity) owner).isFinishing()) {
            return;
        }
        try {
            ProgressDialog progress;
            // Reusing the stored dialog means a second show only changes the message and cancel
            // behaviour instead of stacking a new dialog.
            if (dialog instanceof ProgressDialog) {
                progress = (ProgressDialog) dialog;
            } else {
                progress = new ProgressDialog((Activity) owner);
                progress.setIndeterminate(true);
                dialog = progress;
            }
            progress.setMessage(message);
            progress.setCancelable(cancelable);
            // Touches outside never cancel the dialog; only the back key can, and only when
            // cancelable is true.
            progress.setCanceledOnTouchOutside(false);
            progress.setOnCancelListener(cancelListener);
            if (!progress.isShowing()) {
                progress.show();
            }
        } catch (Exception e) {
            AppLog.e("ProgressHelper: show: " + e);
        }
    }

    public void dismiss() {
        try {
            if (dialog instanceof ProgressDialog && ((ProgressDialog) dialog).isShowing()) {
                ((ProgressDialog) dialog).dismiss();
            }
        } catch (Exception e) {
            AppLog.e("ProgressHelper: dismiss: " + e);
        }
    }

    /** The stored schedules, each expanded into its alarm items. */
    public ArrayList<ScheduleGroup> loadScheduleGroups() {
        ArrayList<ScheduleGroup> groups = new ArrayList<>();
        // The owner is cast to Context. Each TimeRangeItem becomes one ScheduleGroup, in the order
        // getAll returns them.
        for (TimeRangeItem range : new TimeRangeStore((Context) owner).getAll()) {
            groups.add(new ScheduleGroup(range));
        }
        return groups;
    }
}
