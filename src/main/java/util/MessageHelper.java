package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import unnamed.AppLog;

/** Shows a toast from any thread: duration 0 is short, 1 is long. */
public final class MessageHelper {
    public static final String TAG = "MessageHelper: ";

    private MessageHelper() {
    }

    public static void show(int duration, Context context, String text) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable toast = () -> {
            try {
                Toast.makeText(appContext, text, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                AppLog.w(TAG + "show: " + e);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
