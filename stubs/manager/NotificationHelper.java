// Stand-in for androidx core NotificationManagerCompat (from(context).cancel(id)).
package manager;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void cancel(int id) {
        if (manager != null) {
            manager.cancel(null, id);
        }
    }
}
