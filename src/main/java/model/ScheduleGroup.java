/*
 * Expands one schedule row into per-day copies. Each day from 1 to 7 listed in daysOfWeek gets a
 * copy with that dayOfWeek; otherwise a single copy with dayOfWeek 0 is made.
 */
package model;

import dev.soldavo.android.netblocker.scheduler.model.TimeRangeItem;

import java.util.ArrayList;

/**
 * One stored schedule row and the alarm items it expands into: one copy per repeat day (with
 * dayOfWeek set to that day), or a single copy for a one-off date.
 */
public class ScheduleGroup {
    public final TimeRangeItem range;
    public final ArrayList<TimeRangeItem> timeRanges = new ArrayList<>();

    public ScheduleGroup(TimeRangeItem range) {
        this.range = range;
        if (range.daysCount > 0 && range.daysOfWeek != null) {
            for (int day : range.daysOfWeek) {
                // Values outside 1..7 are skipped; if none is valid, timeRanges ends up empty.
                if (day >= 1 && day <= 7) {
                    TimeRangeItem item = new TimeRangeItem(range);
                    item.dayOfWeek = day;
                    timeRanges.add(item);
                }
            }
        } else {
            // Reached when daysCount is not positive or daysOfWeek is null.
            TimeRangeItem item = new TimeRangeItem(range);
            item.dayOfWeek = 0;
            timeRanges.add(item);
        }
    }
}
