// Stand-in for androidx Lifecycle ProcessLifecycleOwner (names as the app calls them: o = the process owner, l = its lifecycle, a = addObserver).
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The process is started while any activity is started and resumed while any is resumed; the
 * stop is sent 700 ms after the last activity stops, as the library does, so a rotation does
 * not look like a trip to the background.
 */
public final class s_2 {
    /** ProcessLifecycleOwner.get(). */
    public static final s_2 o = new s_2();

    /** getLifecycle(). */
    public final Registry l = new Registry();

    private s_2() {
    }

    public static final class Registry implements Application.ActivityLifecycleCallbacks {
        private static final long STOP_DELAY_MS = 700L;
        private final ArrayList<c_2> observers = new ArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean hooked;
        private int started;
        private int resumed;
        private boolean processStarted;
        private boolean processResumed;

        private final Runnable delayedStop = new Runnable() {
            @Override
            public void run() {
                if (resumed == 0 && processResumed) {
                    processResumed = false;
                    for (c_2 observer : new ArrayList<>(observers)) {
                        observer.onPause();
                    }
                }
                if (started == 0 && processStarted) {
                    processStarted = false;
                    for (c_2 observer : new ArrayList<>(observers)) {
                        observer.c();
                    }
                }
            }
        };

        /** addObserver: the observer gets onCreate at once; an Application observer is also hooked to its activities. */
        public void a(c_2 observer) {
            if (observer == null || observers.contains(observer)) {
                return;
            }
            observers.add(observer);
            if (!hooked && observer instanceof Application) {
                hooked = true;
                ((Application) observer).registerActivityLifecycleCallbacks(this);
            }
            observer.a();
            if (processStarted) {
                observer.d();
            }
            if (processResumed) {
                observer.onResume();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
            if (started == 1 && !processStarted) {
                handler.removeCallbacks(delayedStop);
                processStarted = true;
                for (c_2 observer : new ArrayList<>(observers)) {
                    observer.d();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumed++;
            if (resumed == 1 && !processResumed) {
                handler.removeCallbacks(delayedStop);
                processResumed = true;
                for (c_2 observer : new ArrayList<>(observers)) {
                    observer.onResume();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (resumed > 0) {
                resumed--;
            }
            if (resumed == 0) {
                handler.postDelayed(delayedStop, STOP_DELAY_MS);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (started > 0) {
                started--;
            }
            if (started == 0) {
                handler.removeCallbacks(delayedStop);
                handler.postDelayed(delayedStop, STOP_DELAY_MS);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
