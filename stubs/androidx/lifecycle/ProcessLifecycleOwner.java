// Stand-in for androidx Lifecycle ProcessLifecycleOwner: the lifecycle of the app's process, told to DefaultLifecycleObserver observers.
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
public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();

    private final ProcessLifecycle lifecycle = new ProcessLifecycle(this);

    private ProcessLifecycleOwner() {
    }

    public static LifecycleOwner get() {
        return INSTANCE;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    static final class ProcessLifecycle extends Lifecycle implements Application.ActivityLifecycleCallbacks {
        private static final long STOP_DELAY_MS = 700L;
        private final LifecycleOwner owner;
        private final ArrayList<DefaultLifecycleObserver> observers = new ArrayList<>();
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
                    for (DefaultLifecycleObserver observer : new ArrayList<>(observers)) {
                        observer.onPause(owner);
                    }
                }
                if (started == 0 && processStarted) {
                    processStarted = false;
                    for (DefaultLifecycleObserver observer : new ArrayList<>(observers)) {
                        observer.onStop(owner);
                    }
                }
            }
        };

        ProcessLifecycle(LifecycleOwner owner) {
            this.owner = owner;
        }

        /** The observer gets onCreate at once; an Application observer is also hooked to its activities. */
        @Override
        public void addObserver(LifecycleObserver lifecycleObserver) {
            // Observers that are not DefaultLifecycleObserver are silently dropped, unlike the
            // library, which takes any LifecycleObserver.
            if (!(lifecycleObserver instanceof DefaultLifecycleObserver) || observers.contains(lifecycleObserver)) {
                return;
            }
            DefaultLifecycleObserver observer = (DefaultLifecycleObserver) lifecycleObserver;
            observers.add(observer);
            // Activities are tracked only once an Application is added as an observer; the library
            // hooks them when the process starts, whatever observes it.
            if (!hooked && observer instanceof Application) {
                hooked = true;
                ((Application) observer).registerActivityLifecycleCallbacks(this);
            }
            observer.onCreate(owner);
            if (processStarted) {
                observer.onStart(owner);
            }
            if (processResumed) {
                observer.onResume(owner);
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return processResumed ? State.RESUMED : processStarted ? State.STARTED : State.CREATED;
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
                for (DefaultLifecycleObserver observer : new ArrayList<>(observers)) {
                    observer.onStart(owner);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumed++;
            if (resumed == 1 && !processResumed) {
                handler.removeCallbacks(delayedStop);
                processResumed = true;
                for (DefaultLifecycleObserver observer : new ArrayList<>(observers)) {
                    observer.onResume(owner);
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
