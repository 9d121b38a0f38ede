/*
 * Receives the alarm broadcasts that start and stop the VPN at the edges of scheduled time ranges.
 * buildAlarmIntent builds a range's start or stop PendingIntent, either creating or updating it,
 * or, with FLAG_NO_CREATE, only looking it up. onReceive uses that lookup to see whether the alarm
 * is still live, cancels it, re-arms repeating ranges through SchedulerManager, then starts the
 * VPN, or stops it unless the end time falls inside another stored range that applies that day.
 * Last, it checks whether any range in the schedule groups still has a pending start or stop alarm
 * and, if none does, calls setAlarmsCompleted(false).
 */
package dev.soldavo.android.netblocker.scheduler;

import scheduler.SchedulerManager;

import scheduler.TimeRangeStore;

import schedule.SchedulerSettings;

import model.ScheduleGroup;

import dev.soldavo.android.netblocker.scheduler.model.TimeRangeItem;

import unnamed.AppLog;

import prefs.PreferenceStore;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dev.soldavo.android.netblocker.vpn.XVpnService;

import java.util.ArrayList;
import java.util.Calendar;

public class SchedulerReceiver extends BroadcastReceiver {

  /**
   * Returns null when isUpdate is false and no matching PendingIntent exists. Example: start
   * 22:00, end 6:30, dateMs 0, dayOfWeek 2 gives the type
   * "scheduler:action_start_vpn:22:0_6:30_0_2"; minutes are not zero padded.
   */
  public static PendingIntent buildAlarmIntent(Context context, TimeRangeItem item, boolean isStartAction, boolean isUpdate) {
    String action = isStartAction ? "action_start_vpn" : "action_stop_vpn";
    String timeRange = item.startHour + ":" + item.startMinute + "_" + item.endHour + ":" + item.endMinute + "_" + item.dateMs + "_" + item.dayOfWeek;
    String id = "scheduler:" + action + ":" + timeRange;

    // The type makes each time range's intent distinct
    int requestCode = (isStartAction ? 1 : 2);
    Intent intent = new Intent(context, SchedulerReceiver.class);
    intent.setAction(action);
    intent.setType(id);

    Bundle bundle = new Bundle();
    // The item travels inside a Bundle and is read back the same way with getBundleExtra in
    // onReceive.
    bundle.putParcelable("extra_key_time_range_item", item);
    intent.putExtra("extra_key_time_range_item", bundle);
    // With isUpdate false, FLAG_NO_CREATE turns this into a lookup; onReceive and the completion
    // check rely on it to test whether an alarm is still pending.
    int flags = (isUpdate ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_NO_CREATE);
    return PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
  }

  @Override
  public final void onReceive(Context context, Intent intent) {

    // Broadcasts without an action are ignored before any store is opened.
    if (intent == null || intent.getAction() == null) {
      return;
    }

    PreferenceStore prefs = new PreferenceStore(context, false);
    SchedulerManager schedulerManager = new SchedulerManager(context);

    int vpnStatus = prefs.getVpnState(PreferenceStore.VPN_OFF);
    // The type carries the range id built in buildAlarmIntent; it is passed on to XVpnService.
    String id = intent.getType();

    TimeRangeItem item = null;
    Bundle bundle = intent.getBundleExtra("extra_key_time_range_item");
    if (bundle != null) {
      item = bundle.getParcelable("extra_key_time_range_item");
    }

    AppLog.debug("SchedulerReceiver: onReceive: vpn=" + vpnStatus + ", action=" + intent.getAction() + ", id=" + id);

    // Without an item the method returns here, so the completion check at the end is also skipped.
    if (item == null) {
      return;
    }

    switch (intent.getAction()) {
      // Start of a time range: start the VPN
      case "action_start_vpn":
        // A null lookup means this occurrence was already canceled, so neither re-arming nor a VPN
        // start happens.
        PendingIntent startIntent = buildAlarmIntent(context, item, true, false);
        if (startIntent == null) {
          AppLog.warn("SchedulerReceiver: onReceive: already canceled pendingIntent");
        } else {
          // Canceling makes later no-create lookups for this range return null, marking the
          // occurrence as consumed.
          startIntent.cancel();
          AppLog.debug("SchedulerReceiver: onReceive: canceled alarm pendingIntent");
          // repeated alarm
          if (item.dayOfWeek > 0) {
            // Only ranges with dayOfWeek above 0 are re-armed, from a copy of the item; one-off
            // ranges end here.
            AppLog.debug("SchedulerReceiver: onReceive: repeated alarm: " + schedulerManager.scheduleAlarm(new TimeRangeItem(item), true));
          }
          // start vpn
          if (vpnStatus != PreferenceStore.VPN_ON && vpnStatus != PreferenceStore.VPN_CONNECTING) {
            // Start is skipped when the VPN is already on or connecting, to avoid a second start
            // request.
            AppLog.debug("SchedulerReceiver: onReceive: triggered start vpn");
            XVpnService.sendStartVpn(context, id, true, false, true, false, true);
          }
        }
        break;
      // End of a time range: stop the VPN
      case "action_stop_vpn":
        PendingIntent stopIntent = buildAlarmIntent(context, item, false, false);
        if (stopIntent == null) {
          AppLog.warn("SchedulerReceiver: onReceive: already canceled pendingIntent");
        } else {
          stopIntent.cancel();
          AppLog.debug("SchedulerReceiver: onReceive: canceled alarm pendingIntent");
          // repeated alarm
          if (item.dayOfWeek > 0) {
            AppLog.debug("SchedulerReceiver: onReceive: repeated alarm: " + schedulerManager.scheduleAlarm(new TimeRangeItem(item), false));
          }
          // stop vpn
          if (vpnStatus != PreferenceStore.VPN_OFF) {
            /**
             * Check if the end time is inside another block time range. If so, do not stop VPN
             */
            ArrayList<TimeRangeItem> timeRanges = new TimeRangeStore(context).getAll();
            boolean noStop = false;
            // An overnight range ends at its end time on the following day (day and toDay below).
            int endTime = item.getEndTimeMinutes();
            long dateStart = item.alarmTimeMs;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateStart);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Local midnight of the alarm's day, compared against other ranges' dateMs to find
            // one-off ranges on the same date.
            long startTimeInMillis = calendar.getTimeInMillis();

            // A range that ends after midnight ends on the following day
            int day = item.dateDayOfWeek;
            if (item.dateDayOfWeek > 0 && item.isOvernight()) {
              // Days run 1 to 7 and wrap: an overnight range with dateDayOfWeek 7 gives 8, which
              // becomes 1.
              day = item.dateDayOfWeek + 1;
              if (day > 7) {
                day = 1;
              }
            }
            // Same shift for the repeat day, used only when day is 0.
            int toDay = item.dayOfWeek;
            if (item.dayOfWeek > 0 && item.isOvernight()) {
              toDay = item.dayOfWeek + 1;
              if (toDay > 7) {
                toDay = 1;
              }
            }

            for (TimeRangeItem timeRange : timeRanges) {
              // skip current item
              if (timeRange.id == item.id) {
                continue;
              }
              // check if the other range applies on the end day
              boolean active = false;
              // day takes priority; the toDay branch is reached only when dateDayOfWeek is 0.
              if (day > 0) {
                boolean repeatsOnDay = false;
                // Another range applies on the end day if its dateDayOfWeek or any entry of
                // daysOfWeek matches, or if it is a one-off on the same date.
                if (timeRange.daysCount > 0) {
                  repeatsOnDay = timeRange.dateDayOfWeek == day;
                  for (int i = 0; !repeatsOnDay && i < timeRange.daysOfWeek.length; i++) {
                    if (timeRange.daysOfWeek[i] == day) {
                      repeatsOnDay = true;
                    }
                  }
                }
                if (repeatsOnDay) {
                  active = true;
                } else
                if (timeRange.dateMs > 0 && timeRange.dateMs == startTimeInMillis) {
                  active = true;
                }
              } else
              if (toDay > 0) {
                if (timeRange.dateMs > 0 && timeRange.dateMs == startTimeInMillis) {
                  active = true;
                }
                if (timeRange.daysCount > 0) {
                  boolean repeatsOnDay = timeRange.dateDayOfWeek == toDay;
                  for (int i = 0; !repeatsOnDay && i < timeRange.daysOfWeek.length; i++) {
                    if (timeRange.daysOfWeek[i] == toDay) {
                      repeatsOnDay = true;
                    }
                  }
                  if (repeatsOnDay) {
                    active = true;
                  }
                }
              }
              if (active) {
                // The test is half-open: ending at 18:00 (1080) with another range 18:00 to 20:00
                // (1080 to 1200) gives 1080 >= 1080 and 1080 < 1200, so the VPN is kept on; ending
                // exactly at another range's end does not count.
                if (endTime >= timeRange.getStartTimeMinutes() && endTime < timeRange.getEndTimeMinutes()) {
                  noStop = true;
                  break;
                }
              }
            }

            if (noStop) {
              AppLog.warn("SchedulerReceiver: onReceive: endTime is in a blocking time range");
            } else {
              AppLog.debug("SchedulerReceiver: onReceive: triggered stop vpn");
              // The VPN is stopped only when no other applying range covers the end time.
              XVpnService.sendStopVpn(context, id, true);
            }
          }
        }
        break;
    }

    /**
     * Check if there are alarms PendingIntent; if not then alarms are completed.
     */
    ArrayList<ScheduleGroup> scheduleGroups = schedulerManager.dialogHelper.loadScheduleGroups();
    if (scheduleGroups != null && scheduleGroups.size() > 0) {
      boolean noIntent = true;
      for (ScheduleGroup group : scheduleGroups) {
        for (TimeRangeItem timeRange : group.timeRanges) {
          SchedulerSettings settings = schedulerManager.schedulerSettings;
          // These are no-create lookups; the first range with a pending start or stop alarm ends
          // both loops.
          if (buildAlarmIntent(settings.context, timeRange, true, false) != null) {
            noIntent = false;
            break;
          }
          if (buildAlarmIntent(settings.context, timeRange, false, false) != null) {
            noIntent = false;
            break;
          }
        }
        if (!noIntent) {
          break;
        }
      }
      AppLog.info(SchedulerManager.TAG + "checkIfAlarmsCompleted:" + noIntent);
      if (noIntent) {
        // Reached only when the groups are non-empty and no range in any group has a pending
        // alarm; a null or empty list leaves the flag unchanged.
        schedulerManager.stateStore.setAlarmsCompleted(false);
      }
    }
  }
}
