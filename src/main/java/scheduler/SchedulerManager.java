/*
 * Computes alarm times from TimeRangeItem fields in nextTriggerTime and registers them through the
 * shared AlarmManager in scheduleAlarm. clear reloads every stored schedule group through
 * dialogHelper and cancels both alarms of each range. Callers clear before changing the stored
 * ranges, so no stale alarm is left.
 */
package scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;

import dev.soldavo.android.netblocker.scheduler.SchedulerReceiver;
import dev.soldavo.android.netblocker.scheduler.model.TimeRangeItem;
import dialog.ProgressHelper;
import model.ScheduleGroup;
import prefs.PreferenceStore;
import schedule.SchedulerSettings;
import unnamed.AppLog;

/**
 * The block scheduler: sets and cancels the alarms that start the VPN at the start of a time
 * range and stop it at its end (SchedulerReceiver gets them). An alarm item is either weekly
 * (dayOfWeek 1..7, Calendar values) or a one-off date (dateMs, local midnight). A range whose
 * end is not after its start ends on the following day.
 */
public class SchedulerManager {
    public static final String TAG = "SchedulerManager: ";

    public final Context context;
    public final SchedulerSettings schedulerSettings;
    /** Holds the schedule-list dialog and its adapter (extra, null until shown) and loads the schedule groups. */
    public final ProgressHelper dialogHelper;
    /** Where the scheduler's on/off flag is kept. */
    public final PreferenceStore stateStore;

    public SchedulerManager(Context context) {
        this.context = context;
        this.schedulerSettings = new SchedulerSettings(context);
        this.dialogHelper = new ProgressHelper(context);
        // The adapter slot starts empty, and OptionAdapter fills it when the list dialog is shown.
        this.dialogHelper.extra = null;
        this.stateStore = new PreferenceStore(context, false);
    }

    /** The next trigger time of the item's start or stop alarm, or -1 when there is none. */
    static long nextTriggerTime(TimeRangeItem item, boolean isStart, long now) {
        int hour = isStart ? item.startHour : item.endHour;
        int minute = isStart ? item.startMinute : item.endMinute;
        // Only the stop alarm of an overnight range moves to the next day; the start stays on the
        // range's own day.
        int dayShift = (!isStart && item.isOvernight()) ? 1 : 0;
        Calendar calendar = Calendar.getInstance();
        if (item.dayOfWeek > 0) {
            int day = item.dayOfWeek + dayShift;
            // Saturday (7) plus one wraps to Sunday (1).
            if (day > 7) {
                day = 1;
            }
            calendar.setTimeInMillis(now);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Counts the days forward to the target weekday. On a Wednesday (4) aiming at Monday
            // (2), (2 - 4 + 7) % 7 = 5, so the alarm is five days ahead.
            int diff = (day - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7;
            calendar.add(Calendar.DAY_OF_MONTH, diff);
            // When the target is today and its time has passed, the alarm moves a full week on, so
            // a weekly item always yields a future time.
            if (calendar.getTimeInMillis() <= now) {
                calendar.add(Calendar.DAY_OF_MONTH, 7);
            }
            return calendar.getTimeInMillis();
        }
        // A one-off range gets its time on its stored date, plus a day for an overnight stop, and
        // returns -1 once that moment has passed.
        if (item.dateMs > 0) {
            calendar.setTimeInMillis(item.dateMs);
            calendar.add(Calendar.DAY_OF_MONTH, dayShift);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long time = calendar.getTimeInMillis();
            return time > now ? time : -1L;
        }
        return -1L;
    }

    /**
     * Sets the start (isStart) or stop alarm of the item. Returns false when the item has no
     * future trigger (a one-off time that has passed) or the alarm cannot be set.
     */
    public boolean scheduleAlarm(TimeRangeItem item, boolean isStart) {
        long trigger = nextTriggerTime(item, isStart, System.currentTimeMillis());
        if (trigger < 0) {
            AppLog.d(TAG + "scheduleAlarm: no future time: " + item + ", start=" + isStart);
            return false;
        }
        item.alarmTimeMs = trigger;
        try {
            PendingIntent pendingIntent = SchedulerReceiver.buildAlarmIntent(schedulerSettings.context, item, isStart, true);
            AlarmManager alarmManager = schedulerSettings.alarmManager;
            // A missing PendingIntent or AlarmManager counts as a failure, with item.alarmTimeMs
            // already set.
            if (pendingIntent == null || alarmManager == null) {
                return false;
            }
            // An exact alarm is needed to start the VPN's foreground service from the background.
            if (Build.VERSION.SDK_INT < 31 || alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pendingIntent);
            } else {
                // Without exact-alarm permission on API 31 and later, an inexact idle-allowed
                // alarm is used instead, so it may fire late.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pendingIntent);
            }
            AppLog.d(TAG + "scheduleAlarm: " + item + ", start=" + isStart + ", at=" + trigger);
            return true;
        } catch (Exception e) {
            AppLog.e(TAG + "scheduleAlarm: failed: " + e);
            return false;
        }
    }

    /** Cancels every start and stop alarm of every stored schedule. */
    public void clear() {
        // Reloads the stored groups, so a range already deleted from the store gets no
        // cancellation; this is why OptionAdapter clears before deleting.
        ArrayList<ScheduleGroup> groups = dialogHelper.loadScheduleGroups();
        for (ScheduleGroup group : groups) {
            for (TimeRangeItem item : group.timeRanges) {
                cancel(item, true);
                cancel(item, false);
            }
        }
    }

    private void cancel(TimeRangeItem item, boolean isStart) {
        try {
            // Both the alarm and the PendingIntent itself are cancelled. A failure is logged per
            // item, so the remaining ranges are still cancelled.
            PendingIntent pendingIntent = SchedulerReceiver.buildAlarmIntent(schedulerSettings.context, item, isStart, false);
            if (pendingIntent != null) {
                if (schedulerSettings.alarmManager != null) {
                    schedulerSettings.alarmManager.cancel(pendingIntent);
                }
                pendingIntent.cancel();
            }
        } catch (Exception e) {
            AppLog.e(TAG + "cancel: failed: " + e);
        }
    }
}
