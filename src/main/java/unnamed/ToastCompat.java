/*
 * Value object holding a context, a text and a long-duration flag, with factories that resolve
 * string resources and map a duration int to the flag. show makes sure the display itself, done by
 * DispatchRunnable kind 15, runs on the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's toast. {@link #show()} runs on the main thread (DispatchRunnable kind 15): over a
 * shown activity window the text appears in a PopupWindow near the bottom, otherwise as a plain
 * Toast. Factory names used by the callers: fromText = make = makeText (duration, context,
 * text) and fromResource = make = makeText (context, string id, duration). Duration 1 is long.
 */
public final class ToastCompat {
    public final Object context;
    public final Object text;
    public final boolean longDuration;

    public ToastCompat(Context context, String text, boolean longDuration) {
        this.context = context;
        this.text = text;
        this.longDuration = longDuration;
    }

    public static ToastCompat fromText(int duration, Context context, String text) {
        // Only duration 1 means long; 0 and any other value give a short toast.
        return new ToastCompat(context, text, duration == 1);
    }

    public static ToastCompat fromResource(Context context, int resId, int duration) {
        // The resource id is turned into text here, when the toast is created, not when it is
        // shown.
        return new ToastCompat(context, context.getString(resId), duration == 1);
    }

    /**
     * make and makeText forward to fromText or fromResource depending on argument order: (int,
     * Context, String) or (Context, int, int).
     */
    public static ToastCompat make(int duration, Context context, String text) {
        return fromText(duration, context, text);
    }

    public static ToastCompat make(Context context, int resId, int duration) {
        return fromResource(context, resId, duration);
    }

    public static ToastCompat makeText(int duration, Context context, String text) {
        return fromText(duration, context, text);
    }

    public static ToastCompat makeText(Context context, int resId, int duration) {
        return fromResource(context, resId, duration);
    }

    public void show() {
        // A main-looper Handler is created on each call and passed to the dispatch task together
        // with this toast.
        Handler handler = new Handler(Looper.getMainLooper());
        DispatchRunnable task = new DispatchRunnable(handler, this, (byte) 15);
        // On the main thread the task runs at once; from any other thread it is posted, so show
        // can be called from background threads.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
