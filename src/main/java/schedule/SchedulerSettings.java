/*
 * Holds the application context where one exists, so the scheduler keeps no activity alive, along
 * with the AlarmManager fetched from that context.
 */
package schedule;

import android.app.AlarmManager;
import android.content.Context;

/** The context and AlarmManager the block scheduler sets its alarms with. */
public class SchedulerSettings {
    public final Context context;
    public final AlarmManager alarmManager;

    public SchedulerSettings(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }
}
