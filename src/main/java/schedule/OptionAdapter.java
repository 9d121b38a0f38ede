/*
 * Lists the stored time ranges as text and lets the user add or delete one through chained
 * dialogs. reload fills two parallel lists, the ScheduleGroup list and the adapter's strings, so a
 * tapped position maps straight to its range. Adding goes from start time to end time to days, and
 * deleting asks for confirmation. Both end in rescheduleIfEnabled, which redoes the alarms only
 * while the scheduler is on.
 */
package schedule;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;

import scheduler.TimeRangeStore;

import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.scheduler.model.TimeRangeItem;
import dev.soldavo.android.netblocker.setting.SettingsActivity;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import model.ScheduleGroup;

/**
 * The block-schedule list of the settings screen: one line per stored time range. The dialog
 * adds a range (start time, end time, repeat days) or deletes one; while the scheduler is on,
 * its alarms are set again after each change.
 */
public class OptionAdapter extends ArrayAdapter<String> {
    /**
     * Kept index for index with the adapter's strings; reload fills both in the same order.
     */
    public final ArrayList<ScheduleGroup> groups = new ArrayList<>();

    public OptionAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
    }

    /** Reloads the stored ranges. */
    public void reload() {
        groups.clear();
        // Both lists are emptied first, so a reload never duplicates rows.
        clear();
        for (TimeRangeItem row : new TimeRangeStore(getContext()).getAll()) {
            groups.add(new ScheduleGroup(row));
            add(describe(row));
        }
    }

    /**
     * Builds text such as "22:00 – 06:00 (+1) Mon Tue", where "(+1)" marks a range that ends on
     * the next day.
     */
    public static String describe(TimeRangeItem row) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.getDefault(), "%02d:%02d – %02d:%02d",
                row.startHour, row.startMinute, row.endHour, row.endMinute));
        if (row.isOvernight()) {
            sb.append(" (+1)");
        }
        // getShortWeekdays is indexed by the Calendar day constants 1..7 and slot 0 is unused,
        // which is why days outside that range are skipped.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        if (row.daysCount > 0 && row.daysOfWeek != null) {
            for (int day : row.daysOfWeek) {
                if (day >= 1 && day <= 7) {
                    sb.append(' ').append(names[day]);
                }
            }
        } else if (row.dateMs > 0) {
            // Repeat days take precedence over a date. A one-off range shows its date in the short
            // local format, and a range with neither gets no suffix.
            sb.append(' ').append(java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(new java.util.Date(row.dateMs)));
        }
        return sb.toString();
    }

    /** Shows the list dialog; it is kept in the scheduler's dialog holder so onDestroy closes it. */
    public static void showScheduleDialog(SettingsActivity act) {
        OptionAdapter adapter = new OptionAdapter(act);
        adapter.reload();
        AlertDialog dialog = new AlertDialog.Builder(act)
                .setTitle(R.string.block_scheduler)
                .setAdapter(adapter, (d, which) -> confirmDelete(act, adapter, which))
                .setPositiveButton(R.string.add, (d, which) -> pickRange(act))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Stored so the scheduler's holder can close the dialog later, with the adapter kept
        // beside it.
        act.schedulerManager.dialogHelper.dialog = dialog;
        act.schedulerManager.dialogHelper.extra = adapter;
    }

    private static void confirmDelete(SettingsActivity act, OptionAdapter adapter, int which) {
        // A position outside the loaded list does nothing.
        if (which < 0 || which >= adapter.groups.size()) {
            return;
        }
        final TimeRangeItem row = adapter.groups.get(which).range;
        new AlertDialog.Builder(act)
                .setMessage(act.getString(R.string.delete_ps, describe(row)))
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // The range's alarms are cancelled while it is still stored.
                    act.schedulerManager.clear();
                    new TimeRangeStore(act).delete(row.id);
                    rescheduleIfEnabled(act);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void pickRange(SettingsActivity act) {
        // The first picker starts at 22:00, and the second opens at the chosen start hour plus
        // one, wrapping at midnight, so a 23:30 start proposes 00:30.
        final boolean is24 = DateFormat.is24HourFormat(act);
        new TimePickerDialog(act, (view1, sh, sm) ->
                new TimePickerDialog(act, (view2, eh, em) -> pickDays(act, sh, sm, eh, em), (sh + 1) % 24, sm, is24).show(),
                22, 0, is24).show();
    }

    private static void pickDays(SettingsActivity act, int sh, int sm, int eh, int em) {
        final String[] names = new DateFormatSymbols().getWeekdays();
        final String[] labels = new String[7];
        // All seven days start checked, and the listener keeps the array in step with the user's
        // ticks.
        final boolean[] checked = new boolean[7];
        for (int i = 0; i < 7; i++) {
            // Index 0 is Sunday because Calendar.SUNDAY is 1, so the labels run Sunday to Saturday
            // and toggleDay gets the matching Calendar day.
            labels[i] = names[Calendar.SUNDAY + i];
            checked[i] = true;
        }
        new AlertDialog.Builder(act)
                .setMultiChoiceItems(labels, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    TimeRangeItem item = new TimeRangeItem();
                    item.startHour = sh;
                    item.startMinute = sm;
                    item.endHour = eh;
                    item.endMinute = em;
                    for (int i = 0; i < 7; i++) {
                        if (checked[i]) {
                            item.toggleDay(i, Calendar.SUNDAY + i);
                        }
                    }
                    if (item.daysCount == 0) {
                        // No repeat day: a one-off range starting today (local midnight).
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        // Midnight is stored, so SchedulerManager later adds the start or end time
                        // to this date.
                        item.dateMs = c.getTimeInMillis();
                        item.dateDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    }
                    new TimeRangeStore(act).insert(item);
                    rescheduleIfEnabled(act);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** While the scheduler is on, every alarm is cleared and set again from the stored ranges. */
    private static void rescheduleIfEnabled(SettingsActivity act) {
        if (!act.prefs.isBlockSchedulerEnabled()) {
            return;
        }
        // Clearing first means a deleted range cannot keep an alarm once the set is rebuilt.
        act.schedulerManager.clear();
        if (!SettingsActivity.ensureFeaturePrerequisites(act, true)) {
            // When the prerequisites are not met, the stored flag and the switch are both turned
            // off, so the screen matches the saved state.
            act.prefs.setBlockSchedulerEnabled(false);
            act.blockSchedulerSwitch.setChecked(false);
        }
    }
}
