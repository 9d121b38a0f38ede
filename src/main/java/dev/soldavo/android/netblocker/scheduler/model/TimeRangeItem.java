/*
 * Describes a time window by start and end hour and minute, tied either to one date (dateMs with
 * its weekday) or to weekdays held in a seven-slot array, with an alarm time in milliseconds.
 * Times are compared as minutes since midnight, so isOvernight treats an end at or before the
 * start as crossing midnight. The day array is filled by parsing a comma list or by toggleDay, and
 * daysCount tracks how many slots are set.
 */
package dev.soldavo.android.netblocker.scheduler.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class TimeRangeItem implements Parcelable {
    public long id;
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;

    public long dateMs;
    public int dateDayOfWeek;

    public int[] daysOfWeek;
    public int daysCount;

    public int dayOfWeek;

    public long alarmTimeMs;

    /**
     * Starts with id and all four time fields at -1 and an all-zero seven-slot day array with
     * daysCount zero.
     */
    public TimeRangeItem() {
        id = -1;
        startHour = -1;
        startMinute = -1;
        endHour = -1;
        endMinute = -1;

        dateMs = 0;
        dateDayOfWeek = 0;

        daysOfWeek = new int[7];
        daysCount = 0;

        dayOfWeek = 0;

        alarmTimeMs = 0;
    }

    /**
     * Reads values in the order writeToParcel writes them: the four time fields, the date fields,
     * dayOfWeek, then the alarm time.
     */
    public TimeRangeItem(final Parcel in) {
        startHour = in.readInt();
        startMinute = in.readInt();
        endHour = in.readInt();
        endMinute = in.readInt();

        dateMs = in.readLong();
        dateDayOfWeek = in.readInt();

        dayOfWeek = in.readInt();

        alarmTimeMs = in.readLong();
    }

    /**
     * Copies every field, but daysOfWeek is the same array object as in e, so toggleDay on either
     * item changes both.
     */
    public TimeRangeItem(final TimeRangeItem e) {
        id = e.id;
        startHour = e.startHour;
        startMinute = e.startMinute;
        endHour = e.endHour;
        endMinute = e.endMinute;

        dateMs = e.dateMs;
        dateDayOfWeek = e.dateDayOfWeek;

        daysOfWeek = e.daysOfWeek;
        daysCount = e.daysCount;

        dayOfWeek = e.dayOfWeek;

        alarmTimeMs = e.alarmTimeMs;
    }

    public TimeRangeItem(long id, int sh, int sm, int eh, int em,
                         long date, int dateDoW, final String DoW) {
        this.id = id;
        startHour = sh;
        startMinute = sm;
        endHour = eh;
        endMinute = em;

        dateMs = date;
        dateDayOfWeek = dateDoW;

        daysOfWeek = new int[7];
        daysCount = 0;
        // A null or empty DoW leaves all seven slots zero and daysCount at zero.
        if (!TextUtils.isEmpty(DoW)) {
            try {
                // Expects seven comma-separated numbers; for example "1,0,3,0,5,0,7" gives slots
                // [1,0,3,0,5,0,7] and daysCount 4, and any value outside 1 to 7 leaves its slot at
                // zero.
                String[] strDays = DoW.split(",");
                for (int i = 0; i < 7; i++) {
                    int day = Integer.parseInt(strDays[i]);
                    if (day >= 1 && day <= 7) {
                        daysOfWeek[i] = day;
                        daysCount++;
                    }
                }
            } catch (Exception e) {
                // A non-numeric entry or fewer than seven entries throws; slots parsed before the
                // failure stay set, so "2,3" keeps slots 0 and 1 with daysCount 2.
                Log.e("soldavo_netblocker", "TimeRangeItem: Failed to parse daysOfWeek: " + e);
            }
        }
    }

    public int getStartTimeMinutes() {
        // Minutes since midnight; for example 22:30 gives 22 * 60 + 30 = 1350.
        return startHour * 60 + startMinute;
    }

    public int getEndTimeMinutes() {
        return endHour * 60 + endMinute;
    }

    /**
     * True when the range ends on the following day: its end is not after its start (22:00 to
     * 06:30, or 22:00 to 00:00). A range whose start equals its end counts as a full day.
     */
    public boolean isOvernight() {
        return getEndTimeMinutes() <= getStartTimeMinutes();
    }

    /**
     * An index outside 0 to 6 clears every day. Otherwise a slot already holding day is cleared
     * and daysCount drops by one, and any other slot content is replaced by day with daysCount
     * rising by one; for example toggleDay(2, 3) twice first sets and then clears slot 2.
     */
    public void toggleDay(int index, int day) {
        if (index < 0 || index > 6) {
            daysOfWeek = new int[7];
            daysCount = 0;
            return;
        }

        if (daysOfWeek[index] == day) {
            daysOfWeek[index] = 0;
            daysCount--;
        } else {
            daysOfWeek[index] = day;
            daysCount++;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TimeRangeItem{" +
                "id=" + id +
                ", startTime=" + startHour + ":" + startMinute +
                ", endTime=" + endHour + ":" + endMinute +
                ", dateMs=" + dateMs +
                ", dateDoW=" + dateDayOfWeek +
                ", daysOfWeek=" + Arrays.toString(daysOfWeek) +
                ", daysCount=" + daysCount +
                ", dayOfWeek=" + dayOfWeek +
                ", alarmTimeMs=" + alarmTimeMs +
                '}';
    }

    @Override
    public void writeToParcel(final Parcel out, int flags) {
        out.writeInt(startHour);
        out.writeInt(startMinute);
        out.writeInt(endHour);
        out.writeInt(endMinute);

        out.writeLong(dateMs);
        out.writeInt(dateDayOfWeek);

        out.writeInt(dayOfWeek);

        out.writeLong(alarmTimeMs);
    }

    public static final Parcelable.Creator<TimeRangeItem> CREATOR
            = new Parcelable.Creator() {
        @Override
        public TimeRangeItem createFromParcel(Parcel in) {
            return new TimeRangeItem(in);
        }

        @Override
        public TimeRangeItem[] newArray(int size) {
            return new TimeRangeItem[size];
        }
    };
}
