/*
 * Decides, each time the process comes to the foreground, whether to count the launch, load an
 * app-open ad or show one. The Application registers itself for activity callbacks and for process
 * lifecycle events. onCreate builds the AdsPreferences and the AppOpenAdManager that later
 * callbacks read and change, so those callbacks rely on onCreate having run first.
 * onActivityStarted records the visible activity, and onStart then acts on it through the
 * manager's public fields. The ads SDK is initialized only when the process name equals the
 * package name.
 */
package dev.soldavo.android.netblocker.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import unnamed.AppLog;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.MobileAds;

import adsupport.AdsConstants;
import adsupport.AdsInitListener;
import adsupport.ShowAdCompleteListener;
import dev.soldavo.android.netblocker.MainActivity;
import prefs.AdsPreferences;
import unnamed.LogUtil;

import java.util.Objects;

public class AdsApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    public static final int DEFAULT_COUNT = 0;
    /**
     * Holds the last started activity; it is not replaced while an ad is showing, so it keeps
     * pointing at the activity that was started before the ad.
     */
    public Activity currentActivity;
    public AppOpenAdManager appOpenAdManager;
    /**
     * Set true by the process onStop and back to false by the process onResume.
     */
    public boolean isStopped = false;
    public AdsPreferences adsPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.d("AdsApplication: onCreate");
        registerActivityLifecycleCallbacks(this);
        Context applicationContext = getApplicationContext();
        String packageName = applicationContext.getPackageName();

        // Find the name of the process this code runs in.
        String processName = null;
        try {
            // Application.getProcessName exists from API 28; older versions scan the running
            // processes for this pid. If nothing matches or the lookup throws, processName stays
            // null, the equality check below fails, and SDK initialization is skipped as if this
            // were a sub process.
            if (Build.VERSION.SDK_INT >= 28) {
                processName = Application.getProcessName();
            } else {
                ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService("activity");
                if (activityManager != null) {
                    for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                        if (info.pid == android.os.Process.myPid()) {
                            processName = info.processName;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.log(new StringBuilder(), AdsConstants.TAG, "getCurrentProcessName: failed ", e);
        }

        // Initialize the Google Mobile Ads SDK, only in the main process.
        if (!Objects.equals(packageName, processName)) {
            AppLog.w("AdsApplication: onCreate: " + AdsConstants.TAG + "initialize: ignored due to sub process");
        } else {
            try {
                // A failure here is logged, not rethrown, so the preferences and the manager below
                // are still created.
                MobileAds.initialize(applicationContext, new AdsInitListener());
            } catch (Exception e) {
                AppLog.w("AdsApplication: onCreate: " + AdsConstants.TAG + "initialize: failed " + e);
            }
        }

        // List the observer to observe the lifecycle of the application process.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Must be created before the manager, which is constructed with it.
        adsPreferences = new AdsPreferences(this);
        // AppOpenManager init
        appOpenAdManager = new AppOpenAdManager(adsPreferences);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Copies the enabled flag from preferences each time an activity is created, so a changed
        // setting is picked up by the next created activity.
        appOpenAdManager.adsEnabled = adsPreferences.isAdsEnabled();
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // Updating the currentActivity only when an ad is not showing.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {

    }

    @Override
    public final void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }

    // This is an android lifecycle function.
    // This is called when the app comes into the foreground.
    @Override
    public final void onStart(LifecycleOwner owner) {
        AppLog.d("AdsApplication: onStart");
        Activity activity = currentActivity;
        if (activity instanceof MainActivity) {
            AppOpenAdManager manager = appOpenAdManager;
            ShowAdCompleteListener listener = new ShowAdCompleteListener();
            // Ads are considered only when enabled and, on API 24 and later, when the activity is
            // neither in multi-window nor in picture-in-picture mode; below API 24 the mode check
            // is skipped.
            if (manager.adsEnabled && (Build.VERSION.SDK_INT < 24
                    || !activity.isInMultiWindowMode() && !activity.isInPictureInPictureMode())) {
                // The first three foreground starts only count: with counts 0, 1 and 2 stored as
                // 1, 2 and 3, the fourth start sees 3 and moves on to the show checks. Only this
                // branch increments, so once the count reaches 3 every later start goes to those
                // checks.
                if (manager.openAppCount < 3) {
                    AppLog.d(AppOpenAdManager.TAG + "showAdIfAvailable: count=" + manager.openAppCount);
                    int count = ++manager.openAppCount;
                    manager.adsPreferences.putString("open_app_count_for_open_ads", Integer.toString(count));
                } else if (manager.isShowingAd) {
                    AppLog.d(AppOpenAdManager.TAG + "showAdIfAvailable: The app open ad is already showing.");
                } else if (!manager.isAdAvailable(activity)) {
                    AppLog.d(AppOpenAdManager.TAG + "showAdIfAvailable: The app open ad is not ready yet.");
                    AppLog.d("AdsApplication: onShowAdComplete");
                    // With no ad ready, this start shows nothing and only requests an ad.
                    manager.loadAd(activity);
                } else {
                    manager.appOpenAd.setFullScreenContentCallback(new AppOpenAdCallback(manager, listener, activity));
                    // The flag is set before show, so the activity started for the ad does not
                    // overwrite currentActivity, and a second onStart takes the already-showing
                    // branch.
                    manager.isShowingAd = true;
                    manager.appOpenAd.show(activity);
                }
            }
        }
    }

    // This is an android lifecycle function.
    // This code snippet is executed when the app goes to the background.
    @Override
    public final void onStop(LifecycleOwner owner) {
        AppLog.d("AdsApplication: onStop");
        // Set when the whole process leaves the foreground, not when a single activity stops.
        isStopped = true;
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        AppLog.d("AdsApplication: onResume");
        isStopped = false;
    }

    @Override
    public final void onPause(LifecycleOwner owner) {

    }

    @Override
    public final void onCreate(LifecycleOwner owner) {

    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {

    }
}
