/*
 * Covers the block scheduler from the settings editor down to AlarmManager and XVpnService. Ranges
 * are stored either through TimeRangeStore or through the editor dialogs. SchedulerManager arms
 * one alarm for each start and stop edge on each day, and firing those alarms on the shadow
 * AlarmManager makes the receiver start or stop the VPN. The helpers fire every due alarm, pick
 * the earliest alarm at a given hour, and scan the started services for the VPN intent, because
 * other services may start in between. Before each test, setUp allows exact alarms and sets the
 * VPN state to 2.
 */
package dev.soldavo.android.netblocker.scheduler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;

import data.NetworkUsageProvider;
import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.scheduler.model.TimeRangeItem;
import dev.soldavo.android.netblocker.setting.SettingsActivity;
import dev.soldavo.android.netblocker.vpn.XVpnService;
import scheduler.TimeRangeStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceStore;
import scheduler.SchedulerManager;

@RunWith(RobolectricTestRunner.class)
public class SchedulerReceiverTest {
    /**
     * JUnit creates a new instance for each test, so these fields are rebuilt for every test
     * method.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = new PreferenceStore(app, false);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        prefs.setVpnState(2);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fires the alarms due by the given time, as AlarmManager does (the wall clock itself cannot
     * be moved here, so a re-armed weekly alarm lands on the same next occurrence).
     */
    private void fireUntil(long time) {
        // The list is copied because firing an alarm can re-arm or cancel alarms, which would
        // change the live list during iteration.
        for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarms.getScheduledAlarms())) {
            // Alarms set for later than time stay pending. Every alarm due by then fires, earlier
            // ones included.
            if (a.triggerAtTime <= time) {
                alarms.fireAlarm(a);
                idle();
            }
        }
    }

    /** The next alarm set for the given hour. */
    private ShadowAlarmManager.ScheduledAlarm firstAt(int hour) {
        // Returns the earliest alarm whose local hour matches, or null if none does.
        ShadowAlarmManager.ScheduledAlarm first = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (hourOf(a.triggerAtTime) == hour && (first == null || a.triggerAtTime < first.triggerAtTime)) {
                first = a;
            }
        }
        return first;
    }

    private String vpnAction() {
        Intent i = vpnIntent();
        return i == null ? null : i.getAction();
    }

    /**
     * Started services are consumed one by one until one targets XVpnService. Skipped intents are
     * gone, so the next call sees only later starts. Returns null when none is left.
     */
    private Intent vpnIntent() {
        Intent i;
        do {
            i = shadowOf(app).getNextStartedService();
        } while (i != null && !XVpnService.class.getName().equals(i.getComponent().getClassName()));
        return i;
    }

    /** Fires a stored weekly range's start or stop alarm on the given weekday. */
    private void fire(TimeRangeItem row, int day, boolean start) {
        // Works on a copy so the stored row keeps its own day. scheduleAlarm fills alarmTimeMs for
        // the given Calendar weekday, and then everything due by that time fires.
        TimeRangeItem item = new TimeRangeItem(row);
        item.dayOfWeek = day;
        assertTrue(new SchedulerManager(app).scheduleAlarm(item, start));
        fireUntil(item.alarmTimeMs);
    }

    private TimeRangeItem store(int sh, int sm, int eh, int em, String days) {
        // The two zeros leave the range with no fixed date. The one-off test fills those slots
        // with a date in ms and its weekday.
        TimeRangeItem t = new TimeRangeItem(0, sh, sm, eh, em, 0, 0, days);
        new TimeRangeStore(app).insert(t);
        return t;
    }

    /** The editor stores a range, the scheduler row sets its alarms, the start alarm starts the VPN and re-arms a week on. */
    @Test
    public void editorStoresRangeAndAlarmStartsVpnWeekly() {
        // The trial is one day long and ends an hour from now, so the scheduler row works without
        // a purchase.
        prefs.putString("free_trial_period_total", "86400000");
        prefs.putString("free_trial_expired_time_since_boot", Long.toString(SystemClock.elapsedRealtime() + 3_600_000L));
        SettingsActivity act = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // The first OK adds a range, the two time pickers set 22:00 and 6:30, and the last OK
        // saves the range.
        act.findViewById(R.id.block_scheduler_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog from = (TimePickerDialog) ShadowDialog.getLatestDialog();
        from.updateTime(22, 0);
        from.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog to = (TimePickerDialog) ShadowDialog.getLatestDialog();
        to.updateTime(6, 30);
        to.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        try (Cursor c = app.getContentResolver().query(NetworkUsageProvider.schedulerUri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(22, c.getInt(c.getColumnIndex("start_hour")));
            assertEquals(30, c.getInt(c.getColumnIndex("end_minute")));
            // The editor stores all seven days for a new range.
            assertEquals("1,2,3,4,5,6,7", c.getString(c.getColumnIndex("days_of_week")));
        }

        act.findViewById(R.id.block_scheduler_toggle).performClick();
        assertTrue(prefs.isBlockSchedulerEnabled());
        // Switching the scheduler on arms 14 alarms: a start and a stop for each of the seven
        // days.
        assertEquals(14, alarms.getScheduledAlarms().size());
        // The wall clock is the real one, so a stop alarm may come before the first start.
        ShadowAlarmManager.ScheduledAlarm first = firstAt(22);

        // Clearing earlier service starts makes sure the VPN intent read next comes from this
        // alarm.
        shadowOf(app).clearStartedServices();
        alarms.fireAlarm(first);
        idle();
        Intent start = vpnIntent();
        assertEquals("action_start_vpn", start.getAction());
        // Only the prefix, which holds the action and the range's times, is checked. The rest of
        // trigger_method is not.
        assertTrue(start.getStringExtra("trigger_method").startsWith("scheduler:action_start_vpn:22:0_6:30_0_"));
        // weekly: the fired alarm is set again (its next occurrence), so all 14 stay
        assertEquals(14, alarms.getScheduledAlarms().size());
        assertEquals(first.triggerAtTime, firstAt(22).triggerAtTime);
    }

    /** Deleting a range in the editor cancels its alarms, and switching the scheduler off leaves none. */
    @Test
    public void deletedRangeAndSchedulerOffLeaveNoAlarm() {
        prefs.putString("free_trial_period_total", "86400000");
        prefs.putString("free_trial_expired_time_since_boot", Long.toString(SystemClock.elapsedRealtime() + 3_600_000L));
        // The overnight range runs on five days and the 9:00 range on two. That gives 5 × 2 + 2 ×
        // 2 = 14 alarms.
        store(22, 0, 6, 30, "2,3,4,5,6,0,0");
        store(9, 0, 10, 0, "7,1,0,0,0,0,0");
        SettingsActivity act = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        act.findViewById(R.id.block_scheduler_toggle).performClick();
        assertEquals(14, alarms.getScheduledAlarms().size());

        act.findViewById(R.id.block_scheduler_layout).performClick();
        // Item 1 is the 9:00 range, so deleting it leaves 10 alarms, all at hour 22 or 6.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(10, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            assertTrue(hourOf(a.triggerAtTime) == 22 || hourOf(a.triggerAtTime) == 6);
        }

        // Switching the scheduler off cancels every alarm that remains.
        act.findViewById(R.id.block_scheduler_toggle).performClick();
        assertFalse(prefs.isBlockSchedulerEnabled());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private static int hourOf(long time) {
        // Reads the hour in the default time zone, the same local time the ranges are stored in.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /** A stop alarm keeps the VPN on when its end falls inside another range active that day: [start, end), overnight ends on the next day. */
    @Test
    public void stopKeepsVpnOnWhenEndIsInsideAnotherRange() {
        // The VPN is running. On Monday ("2"), a's stop at 10:00 falls inside b's [9:30, 12:00),
        // so no intent is sent. b's stop at 12:00 is outside a's [9:00, 10:00), so the VPN is
        // stopped.
        prefs.setVpnState(1);
        TimeRangeItem a = store(9, 0, 10, 0, "2,0,0,0,0,0,0");
        TimeRangeItem b = store(9, 30, 12, 0, "2,0,0,0,0,0,0");
        fire(a, Calendar.MONDAY, false);
        assertNull(vpnAction());
        fire(b, Calendar.MONDAY, false);
        assertEquals("action_stop_vpn", vpnAction());

        // Saturday 22:00 to Sunday 6:30, while Sunday 6:00-9:00 blocks too
        TimeRangeItem night = store(22, 0, 6, 30, "7,0,0,0,0,0,0");
        store(6, 0, 9, 0, "1,0,0,0,0,0,0");
        // The Saturday range ends at Sunday 6:30, which is inside Sunday's [6:00, 9:00) range, so
        // the stop sends nothing.
        fire(night, Calendar.SATURDAY, false);
        assertNull(vpnAction());
    }

    /** A one-off range starts and stops the VPN; with no alarm left the scheduler is switched off. */
    @Test
    public void oneOffRangeRunsOnceThenSchedulerCompletes() {
        // The scheduler is enabled first, and the range is given tomorrow's midnight and that
        // date's weekday with no day list, which makes it a one-off.
        prefs.setBlockSchedulerEnabled(true);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        new TimeRangeStore(app).insert(new TimeRangeItem(0, 9, 0, 10, 0, midnight.getTimeInMillis(), midnight.get(Calendar.DAY_OF_WEEK), null));
        SchedulerManager manager = new SchedulerManager(app);
        // The range is reloaded through dialogHelper so the item carries the row as stored.
        TimeRangeItem item = manager.dialogHelper.loadScheduleGroups().get(0).timeRanges.get(0);
        assertTrue(manager.scheduleAlarm(item, true));
        // The stop alarm is set on a copy, so item keeps the start alarm's alarmTimeMs.
        assertTrue(manager.scheduleAlarm(new TimeRangeItem(item), false));

        fireUntil(item.alarmTimeMs);
        assertEquals("action_start_vpn", vpnAction());
        // The fired start alarm is not re-armed, so only the stop alarm remains.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The VPN is marked as running so that the stop alarm has something to stop.
        prefs.setVpnState(1);
        assertTrue(prefs.isBlockSchedulerEnabled());
        // One hour after the 9:00 start is the 10:00 stop. Once it fires, no alarm is left and the
        // scheduler switches itself off.
        fireUntil(item.alarmTimeMs + 3_600_000L);
        assertEquals("action_stop_vpn", vpnAction());
        assertFalse(prefs.isBlockSchedulerEnabled());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
