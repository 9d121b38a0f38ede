/*
 * Runs VPN control work on a single Looper. Synchronized public methods, called from other
 * threads, only queue messages; handleMessage carries them out one at a time. Two polls re-post
 * themselves until stopped: the foreground poll reads usage events since lastEventTime and posts a
 * notification when a watched package comes to the front, and the limit poll sums today's Wi-Fi
 * and mobile bytes per limited app and flags rows that have passed their limit. startRulesWatcher
 * and startLimitWatcher must run first to fill the shared sets. Notifications use one tag and the
 * app's uid as id, so each app has at most one notice.
 */
package service;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import data.NetworkUsageProvider;
import dev.soldavo.android.netblocker.appmonitor.UnblockActivity;
import dev.soldavo.android.netblocker.vpn.XVpnService;
import unnamed.AppEntry;
import unnamed.AppLog;
import unnamed.AppUtils;
import util.ProfileStore;
import prefs.PreferenceStore;

/**
 * Runs the VPN service's work on its handler thread.
 * Messages: 1 set up the interface (arg1 bits: 1 check apps, 2 ignore Play, 4 force count);
 * 2 apply an "in use" package change; 5 re-resolve the ad hosts; 6 app-monitor tick;
 * 7 data-limit tick. A message carrying replyTo comes from a Messenger client (MainActivity):
 * what 2 removes the client, any other what (1) adds it; clients get what=1 when an ad host route
 * was excluded.
 */
public class VpnHandler extends Handler {
    public static final String TAG = "VpnHandler: ";
    public static final String CHANNEL_ID = ProfileStore.CHANNEL_APPS;
    /**
     * The defaults below are used when the configured delay preference is zero or negative.
     */
    private static final long DEFAULT_USAGE_DELAY_MS = 1000;
    private static final long DEFAULT_LIMIT_DELAY_MS = 60_000;
    /** A package brought to the front again within this time is not announced again. */
    private static final long KNOCK_QUIET_MS = 60_000;

    public final Context context;
    public final XVpnService service;

    private final HashSet<String> watchedPackages = new HashSet<>();
    /**
     * Holds the time each package last got a knock notification. stopRulesWatcher does not clear
     * it, so the quiet period carries over when the watcher restarts.
     */
    private final HashMap<String, Long> lastKnock = new HashMap<>();
    /**
     * Lower bound of the next usage-events query. Each poll moves it to the query's end time, so
     * every interval is queried once.
     */
    private long lastEventTime;
    private final ArrayList<AppEntry> limitedApps = new ArrayList<>();

    public VpnHandler(Context context, XVpnService service, Looper looper) {
        super(looper);
        this.context = context;
        this.service = service;
    }

    /** Queues a set-up after delayMs; false when the handler thread is gone. */
    public synchronized boolean establishVpn(boolean checkApps, boolean ignorePlay, boolean forceCount, long delayMs) {
        // Once the handler thread has quit, the message could not be delivered, so the caller is
        // told false instead.
        if (!getLooper().getThread().isAlive()) {
            return false;
        }
        Message message = obtainMessage(1);
        // Three flags are packed into arg1. For example, checkApps and forceCount give 1|4 = 5,
        // and case 1 of handleMessage tests each bit back out.
        message.arg1 = (checkApps ? 1 : 0) | (ignorePlay ? 2 : 0) | (forceCount ? 4 : 0);
        // A negative delay is clamped to 0.
        return sendMessageDelayed(message, Math.max(0, delayMs));
    }

    /**
     * The unblock screen's choice. unblocked lets the package through for now (its rule is
     * cleared) and posts a notification that puts the given rule back; otherwise the rule is put
     * back at once. The rule change notifies the apps table, which makes the VPN reload.
     */
    public synchronized void updatePackage(String packageName, boolean unblocked, boolean blockedWifi, boolean blockedMobile) {
        Message message = obtainMessage(2);
        message.obj = packageName;
        // Uses the same bit layout as set-up: unblocked 1, Wi-Fi 2, mobile 4. applyPackageUpdate
        // receives the decoded booleans.
        message.arg1 = (unblocked ? 1 : 0) | (blockedWifi ? 2 : 0) | (blockedMobile ? 4 : 0);
        sendMessage(message);
    }

    @Override
    public void handleMessage(Message message) {
        // Client messages are handled before the switch. Otherwise a client's what=2 (unregister)
        // would be read as a package update.
        if (message.replyTo != null) {
            handleClient(message);
            return;
        }
        // Any exception from a single message is logged here instead of escaping into the Looper.
        try {
            switch (message.what) {
                case 1:
                    service.setupVpnInterface((message.arg1 & 1) != 0, (message.arg1 & 2) != 0, (message.arg1 & 4) != 0);
                    break;
                case 2:
                    applyPackageUpdate((String) message.obj, (message.arg1 & 1) != 0, (message.arg1 & 2) != 0, (message.arg1 & 4) != 0);
                    break;
                case 5:
                    // Resolves the ad host again. The VPN restarts only when that call returns
                    // true, no set-up is in progress, and the stored VPN state is on.
                    if (service.updateAdmobHost("checkAdmobHost") && !service.settingUp && service.prefs.getVpnState(PreferenceStore.VPN_OFF) == PreferenceStore.VPN_ON) {
                        XVpnService.startVpn(service, false, false, false);
                    }
                    break;
                case 6:
                    checkForegroundApps();
                    break;
                case 7:
                    checkDataLimits();
                    break;
                default:
                    super.handleMessage(message);
            }
        } catch (Exception e) {
            AppLog.w(TAG + "handleMessage: " + message.what + ": " + e);
        }
    }

    private void handleClient(Message message) {
        Messenger client = message.replyTo;
        // The contains check keeps a client that registers twice from being added twice.
        if (message.what == 2) {
            service.clients.remove(client);
        } else if (!service.clients.contains(client)) {
            service.clients.add(client);
        }
        AppLog.d(TAG + "clients=" + service.clients.size());
    }

    private void applyPackageUpdate(String packageName, boolean unblocked, boolean blockedWifi, boolean blockedMobile) {
        // A negative uid means the package could not be resolved, so no rule changes.
        int uid = AppUtils.getApplicationUid(service, packageName);
        if (uid < 0) {
            AppLog.w(TAG + "updatePackage: unknown package " + packageName);
            return;
        }
        if (unblocked) {
            // Writing "0" for all three flags clears the rule. The original Wi-Fi and mobile flags
            // are carried in the re-block notification so they can be restored later.
            service.dataLimitStore.updateRule(true, String.valueOf(uid), "0", "0", "0");
            postReblockNotification(packageName, uid, blockedWifi, blockedMobile);
        } else {
            // The rule is written back at once. The first flag is set when either network is
            // blocked: for example, Wi-Fi only gives "1", "1", "0".
            service.dataLimitStore.updateRule(true, String.valueOf(uid), blockedWifi || blockedMobile ? "1" : "0",
                    blockedWifi ? "1" : "0", blockedMobile ? "1" : "0");
            // Cancels the notification with the same tag and uid, such as a re-block notice left
            // from an earlier unblock.
            notificationManager().cancel(ProfileStore.APP_NOTIFICATION_TAG, uid);
        }
        AppLog.i(TAG + "updatePackage: " + packageName + ", unblocked=" + unblocked);
    }

    /** Watches for the packages being brought to the front; false without usage access. */
    public synchronized boolean startRulesWatcher(ArrayList packages) {
        // Pending ticks are removed before reseeding, so only one poll chain runs. Without usage
        // access the method returns with the chain stopped and the set empty.
        removeMessages(6);
        watchedPackages.clear();
        if (!hasUsageAccess(service)) {
            AppLog.w(TAG + "startRulesWatcher: no usage access");
            return false;
        }
        // The list is raw, so every element must be a String. Any other type throws
        // ClassCastException to the caller.
        for (Object packageName : packages) {
            watchedPackages.add((String) packageName);
        }
        // Starting from now means apps opened before the watcher started trigger no notification.
        lastEventTime = System.currentTimeMillis();
        sendEmptyMessage(6);
        AppLog.i(TAG + "startRulesWatcher: " + watchedPackages.size());
        return true;
    }

    public synchronized void stopRulesWatcher() {
        removeMessages(6);
        watchedPackages.clear();
    }

    private void checkForegroundApps() {
        UsageStatsManager usm = (UsageStatsManager) service.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        if (usm != null && !watchedPackages.isEmpty()) {
            UsageEvents events = usm.queryEvents(lastEventTime, now);
            UsageEvents.Event event = new UsageEvents.Event();
            String foreground = null;
            // Only the last move-to-foreground event in the window counts. If A and then B came to
            // the front, only B is checked.
            while (events != null && events.getNextEvent(event)) {
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    foreground = event.getPackageName();
                }
            }
            if (foreground != null && watchedPackages.contains(foreground)) {
                Long last = lastKnock.get(foreground);
                // Example of the quiet period: a knock at time t, then the app returns at t+30 s,
                // gives no notification; at t+61 s it notifies again.
                if (last == null || now - last > KNOCK_QUIET_MS) {
                    lastKnock.put(foreground, now);
                    postKnockNotification(foreground);
                }
            }
        }
        // The bound moves forward even when nothing is watched or the service is missing, and the
        // poll is scheduled again either way.
        lastEventTime = now;
        sendEmptyMessageDelayed(6, delay("config_delay_check_app_usage", DEFAULT_USAGE_DELAY_MS));
    }

    /** Watches today's traffic of the apps with a data limit; false without usage access. */
    public synchronized boolean startLimitWatcher(ArrayList apps) {
        removeMessages(7);
        limitedApps.clear();
        if (!hasUsageAccess(service)) {
            AppLog.w(TAG + "startLimitWatcher: no usage access");
            return false;
        }
        // The list is raw, so its elements must be AppEntry objects.
        for (Object app : apps) {
            limitedApps.add((AppEntry) app);
        }
        sendEmptyMessage(7);
        AppLog.i(TAG + "startLimitWatcher: " + limitedApps.size());
        return true;
    }

    public synchronized void stopLimitWatcher() {
        removeMessages(7);
        limitedApps.clear();
    }

    private void checkDataLimits() {
        NetworkStatsManager nsm = (NetworkStatsManager) service.getSystemService(Context.NETWORK_STATS_SERVICE);
        boolean changed = false;
        long start = AppUtils.getStartOfToday();
        long end = System.currentTimeMillis();
        for (AppEntry app : limitedApps) {
            // Apps already flagged, or with no positive limit, are skipped. A null
            // NetworkStatsManager skips every app but still reschedules the poll.
            if (app.limitReached || app.dataLimit <= 0 || nsm == null) {
                continue;
            }
            // Adds Wi-Fi and mobile from the start of today until now. For example, 30 MB plus 25
            // MB = 55 MB against a 50 MB limit counts as reached.
            long used = usedBytes(nsm, ConnectivityManager.TYPE_WIFI, start, end, app.uid)
                    + usedBytes(nsm, ConnectivityManager.TYPE_MOBILE, start, end, app.uid);
            if (used >= app.dataLimit) {
                AppLog.w(TAG + "checkDataLimits: reached: " + app.packageName + " " + used + "/" + app.dataLimit);
                // The in-memory flag keeps later ticks from updating the same row again while this
                // list is watched.
                app.limitReached = true;
                ContentValues values = new ContentValues();
                values.put("data_limit_reached", 1);
                service.getContentResolver().update(NetworkUsageProvider.APPS_URI, values, "uid=?",
                        new String[]{String.valueOf(app.uid)});
                changed = true;
            }
        }
        // The apps observer of the service reloads the VPN, which then blocks the app.
        if (changed) {
            // One notification is sent after the loop, however many apps reached their limit.
            service.getContentResolver().notifyChange(NetworkUsageProvider.APPS_URI, null);
        }
        sendEmptyMessageDelayed(7, delay("config_delay_check_app_limit", DEFAULT_LIMIT_DELAY_MS));
    }

    private static long usedBytes(NetworkStatsManager nsm, int type, long start, long end, int uid) {
        long total = 0;
        // try-with-resources closes the stats object. If the query fails, the total is 0; if
        // reading fails partway, the bytes summed so far are returned.
        try (NetworkStats stats = nsm.queryDetailsForUid(type, null, start, end, uid)) {
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            while (stats.hasNextBucket()) {
                stats.getNextBucket(bucket);
                total += bucket.getRxBytes() + bucket.getTxBytes();
            }
        } catch (Exception e) {
            AppLog.d(TAG + "usedBytes: " + type + ": " + e);
        }
        return total;
    }

    private long delay(String key, long def) {
        int value = service.prefs.getInt(key);
        // A configured delay is used only when it is positive.
        return value > 0 ? value : def;
    }

    public static boolean hasUsageAccess(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // API 29 and later use unsafeCheckOpNoThrow; older versions use checkOpNoThrow.
            int mode = Build.VERSION.SDK_INT >= 29
                    ? appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                    : appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
            // MODE_DEFAULT defers to the PACKAGE_USAGE_STATS permission check, where 0 means
            // granted.
            if (mode == AppOpsManager.MODE_DEFAULT) {
                return context.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS") == 0;
            }
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // Any failure, such as a missing system service, is treated as no access.
            return false;
        }
    }

    private NotificationManager notificationManager() {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and later, the channel is created before first use if it does not exist,
        // because the builder below posts to CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            ProfileStore.createNotificationChannel(service);
        }
        return manager;
    }

    private Notification.Builder notificationBuilder(String packageName, PendingIntent contentIntent) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(service, CHANNEL_ID) : new Notification.Builder(service);
        // An application info icon of 0 means none is set, so a system warning icon is used
        // instead.
        int icon = service.getApplicationInfo().icon;
        return builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_warning)
                .setContentTitle(AppUtils.getApplicationName(service, packageName))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
    }

    /** A blocked app came to the front: the notification opens the unblock screen for it. */
    private void postKnockNotification(String packageName) {
        int uid = AppUtils.getApplicationUid(service, packageName);
        if (uid < 0) {
            return;
        }
        Intent intent = new Intent(service, UnblockActivity.class)
                .setAction("action_knock")
                .putExtra("package_name", packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the uid as request code keeps PendingIntents for different apps apart.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent contentIntent = PendingIntent.getActivity(service, uid, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationManager().notify(ProfileStore.APP_NOTIFICATION_TAG, uid, notificationBuilder(packageName, contentIntent).build());
        AppLog.i(TAG + "knock: " + packageName);
    }

    /** After "unblock once": tapping the notification blocks the app again as it was. */
    private void postReblockNotification(String packageName, int uid, boolean blockedWifi, boolean blockedMobile) {
        Intent reblock = new Intent(service, XVpnService.class)
                .setAction("action_reblock_package")
                .putExtra("package_name", packageName)
                .putExtra("blocked_wifi", blockedWifi)
                .putExtra("blocked_mobile", blockedMobile);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // On API 26 and later the service is started as a foreground service; before that, a plain
        // service start is used.
        PendingIntent reblockIntent = Build.VERSION.SDK_INT >= 26
                ? PendingIntent.getForegroundService(service, uid, reblock, flags)
                : PendingIntent.getService(service, uid, reblock, flags);
        Intent intent = new Intent(service, UnblockActivity.class)
                .setAction("action_reblock")
                .putExtra("package_name", packageName)
                .putExtra("reblock_intent", reblockIntent)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(service, uid, intent, flags);
        notificationManager().notify(ProfileStore.APP_NOTIFICATION_TAG, uid, notificationBuilder(packageName, contentIntent).build());
    }
}
