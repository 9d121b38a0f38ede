/*
 * Static helpers that link the package manager, the app rows behind NetworkUsageProvider and the
 * stored preferences. getAppItemInfos builds the full app list by calling getAppItemInfo for each
 * package. getAppItemInfo merges a fresh AppEntry with any stored row found by uid and by package,
 * and moves a stored row onto a new uid when a package's uid has changed. handlePackageIntent
 * keeps the stored rows in step with install, removal and change broadcasts, and it also uses
 * getAppItemInfo for new packages. handleIfPaidFeatureDisabled switches off paid settings once the
 * preferences report expiry. The uid constants are derived once, at class load, from this
 * process's own uid.
 */
package unnamed;

import base.BaseActivity;
import data.DataLimitStore;
import data.NetworkUsageProvider;
import prefs.PreferenceStore;
import scheduler.SchedulerManager;
import util.ProfileStore;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseIntArray;
import android.widget.Toast;

import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.appwidget.XWidgetProvider;
import dev.soldavo.android.netblocker.quicksetting.XTileService;
import dev.soldavo.android.netblocker.setting.SettingsActivity;
import dev.soldavo.android.netblocker.vpn.XVpnService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public abstract class AppUtils {

    /**
     * Prefix put on every log line written by these helpers.
     */
    public static final String logTag = AppUtils.class.getSimpleName() + ":";
    /**
     * Integer division of this process's uid by the per-user uid range of 100000 gives the user
     * number; for example, uid 1010123 gives 10.
     */
    public static final int userIndex = android.os.Process.myUid() / 100000;
    /**
     * System uid (offset 1000) inside the current user's range; for user 10 this is 1001000.
     */
    public static final int systemUid = userIndex * 100000 + 1000;
    /**
     * Radio uid (offset 1001) inside the current user's range; for user 10 this is 1001001.
     */
    public static final int radioUid = userIndex * 100000 + 1001;

//region Package Related
//-------------------------------------------------------------------------------------------------

    /**
     * Check if an app is disabled:
     * - Return true if it's disabled and has no launch intent
     * - Return false if exception is thrown
     */
    public static boolean isAppDisabled(Context context, String pkgName) {
        // A null or empty package name counts as not disabled, and the package manager is never
        // queried for it.
        if (TextUtils.isEmpty(pkgName)) return false;

        try {
            // A package flagged as not enabled counts as disabled only if it also has no launch
            // intent, so a disabled package that still resolves a launch intent returns false.
            if (!context.getPackageManager().getApplicationInfo(pkgName, 0).enabled) {
                return context.getPackageManager().getLaunchIntentForPackage(pkgName) == null;
            }
        } catch (Exception ex) {
            // Lookup failures, such as a package that is not installed, are logged and fall
            // through to false.
            LogUtil.log(new StringBuilder(), logTag, "isAppDisabled, ", ex);
        }

        return false;
    }

    /**
     * Get app item info of an app
     *
     * @param appInfo can be null, then it is looked up by package name.
     */
    public static AppEntry getAppItemInfo(Context context, ApplicationInfo appInfo,
                                          String pkgName, boolean isLaunchableIfCheck,
                                          HashSet<String> launchablePkgIfCheck, boolean isBlockByDefault,
                                          DataLimitStore repo, GroupDatabase groupDb,
                                          PreferenceStore prefs) {
        // With no package name there is nothing to look up or match against stored rows.
        if (pkgName == null) return null;

        PackageManager pm = context.getPackageManager();

        // Callers that already hold the ApplicationInfo pass it in, which skips this
        // package-manager call; single-package callers pass null.
        if (appInfo == null) {
            try {
                appInfo = pm.getApplicationInfo(pkgName, 0);
            } catch (Exception ex) {
                AppLog.e(logTag + "getAppItemInfo: getPackageInfo: " + pkgName + ": " + ex);
                // An unknown package gives no entry, and no stored row is read or changed.
                return null; // Return immediately!
            }
        }

        final int uid = appInfo.uid;

        // Negative uids are rejected before any stored row is read or rewritten.
        if (uid < 0) {
            AppLog.e(logTag + "getAppItemInfo: appUid: " + uid);
            return null; // Return immediately!
        }

        final String name = pm.getApplicationLabel(appInfo).toString();
        // The id is built by joining the decimal uid and the absolute package-name hash as digit
        // strings; uid 10123 with hash -456 gives "10123456", so 10123456. Packages that share a
        // uid get different ids whenever their hashes differ.
        final long id = Long.parseLong(String.valueOf(uid) + Math.abs(pkgName.hashCode()));
        AppEntry newApp = new AppEntry(uid, id, name, pkgName);

        // Callers that loop over many packages pass one store so that it is reused; otherwise one
        // is created for this call.
        if (repo == null) repo = new DataLimitStore(context);

        // Stored app with the same uid
        AppEntry dbApp = null;

        // Only the first row returned for the uid is read, even when several stored packages share
        // that uid.
        try (Cursor cursor = repo.context.getContentResolver().query(NetworkUsageProvider.APPS_URI, null,
                "uid=?", new String[]{String.valueOf(uid)}, null)) {
            // A null cursor or an empty result leaves dbApp null, which sends the code down the
            // new-app branch below.
            if (cursor != null && cursor.moveToFirst()) {
                dbApp = new AppEntry(cursor.getLong(cursor.getColumnIndex("app_id")),
                        cursor.getInt(cursor.getColumnIndex("uid")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("package")),
                        cursor.getString(cursor.getColumnIndex("summary")),
                        cursor.getInt(cursor.getColumnIndex("is_system")) == 1,
                        cursor.getInt(cursor.getColumnIndex("is_launchable")) == 1);
                // These fields are read as well as the constructor arguments, but only group,
                // blocking and data-limit fields are copied into the new entry from this uid row.
                dbApp.groupId = cursor.getLong(cursor.getColumnIndex("app_group_id"));
                dbApp.blocked = cursor.getInt(cursor.getColumnIndex("use_vpn")) == 1;
                dbApp.wifiBlocked = cursor.getInt(cursor.getColumnIndex("blocked_wifi")) == 1;
                dbApp.mobileBlocked = cursor.getInt(cursor.getColumnIndex("blocked_mobile")) == 1;
                dbApp.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                dbApp.expanded = cursor.getInt(cursor.getColumnIndex("is_expanded")) == 1;
                dbApp.selectedLastTime = cursor.getLong(cursor.getColumnIndex("selected_last_time"));
                dbApp.isShowingWarning = cursor.getInt(cursor.getColumnIndex("is_showing_warning")) == 1;
                dbApp.dataLimit = cursor.getLong(cursor.getColumnIndex("data_limit_bytes"));
                dbApp.limitReached = cursor.getInt(cursor.getColumnIndex("data_limit_reached")) == 1;
            }
        } catch (Exception ex) {
            // A failed query is treated like a missing row, so the entry is built as new and the
            // auto-block defaults apply.
            LogUtil.log(new StringBuilder(), DataLimitStore.logTag, "getAppByUid: ", ex);
            dbApp = null;
        }

        // The package lookup serves two purposes: it carries over per-package display state, and
        // it detects a package whose uid no longer matches its stored row.
        AppEntry dbAppByPackage = repo.getAppByPackage(pkgName);

        // Group, blocking and data-limit settings come from the uid's row, so every package on one
        // uid takes the settings of whichever row the query returned first.
        if (dbApp != null) {
            newApp.groupId = dbApp.groupId;
            newApp.blocked = dbApp.blocked;
            newApp.wifiBlocked = dbApp.wifiBlocked;
            newApp.mobileBlocked = dbApp.mobileBlocked;
            newApp.dataLimit = dbApp.dataLimit;
            newApp.limitReached = dbApp.limitReached;

            // Display state is taken only from this package's own row; without one, the entry
            // keeps the values its constructor set.
            if (dbAppByPackage != null) {
                newApp.selectedLastTime = dbAppByPackage.selectedLastTime;
                newApp.isShowingWarning = dbAppByPackage.isShowingWarning;
                newApp.expanded = dbAppByPackage.expanded;
            }
        } else {
            // No stored row exists for this uid, so this is either a new package or a stored
            // package whose uid has changed.
            if (groupDb == null) groupDb = new GroupDatabase(context);
            long groupId = GroupManager.getGroupIdByUid(uid, groupDb);
            // When no group is registered for this uid (-1), the group looked up for uid -1 is
            // used instead.
            newApp.groupId = (groupId == -1) ? GroupManager.getGroupIdByUid(-1, groupDb) : groupId;
            // New entries start unblocked, and become blocked only when the caller asks for
            // default blocking and the auto-block preference is on.
            boolean isAutoBlocked = false;
            newApp.blocked = isAutoBlocked;

            if (isBlockByDefault) {
                if (prefs == null) prefs = new PreferenceStore(context, false);
                isAutoBlocked = prefs.isAutoBlockNewApps();
                newApp.blocked = isAutoBlocked;
            }

            // The Wi-Fi and mobile flags follow the overall auto-block result, so a new app is
            // blocked on both networks or on neither.
            newApp.wifiBlocked = isAutoBlocked;
            newApp.mobileBlocked = isAutoBlocked;

            // The package is stored under another uid. Its row is rewritten to the new uid so that
            // later lookups by uid find it, and its blocking flags are reset to the defaults just
            // computed.
            if (dbAppByPackage != null) { // Uid changed
                AppLog.e(logTag + "getAppItemInfo: uid changed: uid=" + dbAppByPackage.uid
                        + ">" + uid + ", package=" + pkgName);
                ContentValues values = new ContentValues();
                values.put("uid", uid);
                String[] whereArgs = new String[]{pkgName};

                // A failed update is ignored, and the summary and flag writes below still run.
                try {
                    repo.context.getContentResolver().update(NetworkUsageProvider.APPS_URI, values,
                            "package=?", whereArgs);
                } catch (Exception e) {
                }

                // Only a shared-uid marker summary ("UID=" followed by a number) is rewritten to
                // name the new uid; any other summary is left as it is.
                if (!TextUtils.isEmpty(dbAppByPackage.summary)
                        && dbAppByPackage.summary.startsWith("UID=")) {
                    repo.updateSummary("UID=" + uid, uid);
                }

                // The selected time is cleared, and the blocking flags are written under the new
                // uid, because the old uid's settings no longer apply.
                repo.setSelectedLastTime(pkgName, 0L);
                repo.setBlockedWifi(uid, newApp.wifiBlocked, newApp.blocked);
                repo.setBlockedMobile(uid, newApp.mobileBlocked, newApp.blocked);
            }
        }

        // userId is always zero on entries built here, whatever the stored row holds.
        newApp.userId = 0;

        // Uids in the low system range of the current user are flagged as system and given the
        // marker summary; for example, 1001000 gets "UID=1001000".
        if (isAppUid(uid)) {
            newApp.isSystem = true;
            newApp.summary = "UID=" + uid;
        }

        // Launchability is set only on request. When it is not requested, isLaunchable keeps its
        // constructor value.
        if (isLaunchableIfCheck) {
            boolean isLaunchable;

            // A precomputed set avoids one package-manager query per app during a bulk scan; with
            // no set, a single launch-intent lookup decides.
            if (launchablePkgIfCheck != null) {
                isLaunchable = launchablePkgIfCheck.contains(pkgName);
            } else {
                isLaunchable = context.getPackageManager()
                        .getLaunchIntentForPackage(pkgName) != null;
            }

            newApp.isLaunchable = isLaunchable;
        }

        return newApp;
    }

    /**
     * Get app items info of a list of apps
     */
    public static ArrayList<AppEntry> getAppItemInfos(Context context, List<ApplicationInfo> installedApps,
                                                      boolean isBlockByDefault, DataLimitStore repo,
                                                      GroupDatabase groupDb,
                                                      PreferenceStore prefs) {
        // One store is shared by every getAppItemInfo call below, so no call creates its own.
        if (repo == null) repo = new DataLimitStore(context);
        ArrayList<AppEntry> apps = new ArrayList<>();
        // Tracks every package already handled, so duplicates in the list and the two packages
        // added up front are skipped.
        HashSet<String> visitedPackages = new HashSet<>();
        // Per-uid count of the listed packages outside the system range, used to find uids that
        // several packages share.
        SparseIntArray appsCounter = new SparseIntArray();

        // Add the Android system package
        AppEntry appItem = getAppItemInfo(context, null, "android",
                false, null, false,
                repo, groupDb, prefs);

        // The core system package is listed first, without a launch check and never auto-blocked;
        // it is left out if the lookup fails.
        if (appItem != null) {
            visitedPackages.add("android");
            apps.add(appItem);
        }

        // Add Shell
        appItem = getAppItemInfo(context, null, "com.android.shell",
                false, null, false,
                repo, groupDb, prefs);

        // The shell package comes second, handled the same way as the core system package.
        if (appItem != null) {
            visitedPackages.add("com.android.shell");
            apps.add(appItem);
        }

        // The launchable set is built only when there are installed apps to walk through.
        if (!installedApps.isEmpty()) {
            HashSet<String> launchablePkgIfCheck;

            try {
                // The set collects every package that has a main activity in either the info
                // category or the launcher category.
                launchablePkgIfCheck = new HashSet<>();
                PackageManager pm = context.getPackageManager();

                // Collect packages having either a "CATEGORY_INFO" or a "CATEGORY_LAUNCHER" activity
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_INFO);

                for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
                    launchablePkgIfCheck.add(resolveInfo.activityInfo.packageName);
                }

                // The info category is removed before the launcher category is added, because an
                // intent matches only activities whose filters hold all of its categories.
                intent.removeCategory(Intent.CATEGORY_INFO);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
                    launchablePkgIfCheck.add(resolveInfo.activityInfo.packageName);
                }
            } catch (Exception ex) {
                AppLog.e(logTag + "getLaunchableApps: " + ex);
                // A null set makes getAppItemInfo fall back to one launch-intent lookup per
                // package.
                launchablePkgIfCheck = null;
            }

            for (ApplicationInfo app : installedApps) {
                if (app == null) continue;

                final String pkgName = app.packageName;

                if (TextUtils.isEmpty(pkgName)) continue;

                // A package is marked as seen before the own-package check, so repeated entries of
                // this app's own package are also skipped cheaply.
                if (visitedPackages.contains(pkgName)) continue;
                visitedPackages.add(pkgName);

                // This app is never listed among the apps it manages.
                if (context.getPackageName().equals(pkgName)) continue;

                appItem = getAppItemInfo(context, app, pkgName,
                        true, launchablePkgIfCheck, isBlockByDefault,
                        repo, groupDb, prefs);

                if (appItem != null) {
                    // Uids in the system range already carry the marker from getAppItemInfo, so
                    // only other uids are counted.
                    if (!isAppUid(appItem.uid)) {
                        int uid = appItem.uid;
                        int counter = appsCounter.get(uid, 0) + 1;
                        appsCounter.put(uid, counter);

                        // Example: packages a, b and c share uid 10200. a gets count 1 and no
                        // marker. b gets count 2, so it is marked and the earlier package a is
                        // found and marked too. c gets count 3 and only itself is marked, since a
                        // and b already have the marker.
                        if (counter > 1) {
                            AppLog.d(logTag + "Detected same UID: "
                                    + counter + "("
                                    + uid + ":" + appItem.getName() + ")");
                            appItem.summary = "UID=" + uid;

                            if (counter == 2) { // only mark the earlier app once
                                // The backward scan stops at the most recent earlier entry with
                                // this uid, which at count 2 is the only earlier one.
                                for(int i = apps.size() - 1; i >= 0; i--) {
                                    AppEntry o = apps.get(i);

                                    if (o.uid == uid) {
                                        AppLog.d(logTag + "  " + o.uid + ":" + o.getName());
                                        o.summary = "UID=" + uid;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    apps.add(appItem);
                }
            }
        }

        return apps;
    }

    /**
     * Opens the system app-details screen for the package, with result code 100 returned to the
     * activity. A missing handler or any other failure is only logged.
     */
    public static void openAppSettings(Activity activity, String packageName) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
            activity.startActivityForResult(intent, 100);
        } catch (Exception ex) {
            LogUtil.log(new StringBuilder(), logTag, "openAppInfo: error: ", ex);
        }
    }

    /**
     * Tries the store app's developer page first. If nothing handles that scheme, the same page is
     * opened as a web address. Both failures are only logged.
     */
    public static void openAppStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://developer?id=Example+Apps")));
        } catch (Exception ex) {
            AppLog.e(logTag + "openAppStore: Open Example Apps 1: " + ex);
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps")));
            } catch (Exception ex2) {
                AppLog.e(logTag + "openAppStore: Open Example Apps 2: " + ex2);
            }
        }
    }

    /**
     * Builds a plain-text share with the app title as subject and a store listing address as body.
     * The chooser launch is not wrapped in a try block.
     */
    public static void shareApp(Context context) {
        final String subject = context.getString(R.string.app_title);
        final String body = "https://play.google.com/store/apps/details?id=dev.example.android.netblocker";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_app)));
    }

    /**
     * Returns the label, or the package name when lookup fails. A null or empty name is returned
     * unchanged.
     */
    public static String getApplicationName(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) return pkgName;

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);

            // requireNonNull turns a missing applicationInfo into an exception, which the catch
            // below maps to the package name.
            return pm.getApplicationLabel(Objects.requireNonNull(info.applicationInfo)).toString();
        } catch (Exception ex) {
            LogUtil.log(new StringBuilder(), logTag, "getApplicationName, ", ex);
            return pkgName;
        }
    }

    /**
     * From API 28 the platform reports the process name directly. Older releases scan the running
     * processes for this pid. The result is null when no match is found or a call fails.
     */
    public static String getCurrentProcessName(Context context) {
        final int pid = android.os.Process.myPid();

        try {
            if (Build.VERSION.SDK_INT >= 28) {
                return Application.getProcessName();
            } else {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                if (manager != null) {
                    for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                        if (processInfo.pid == pid) {
                            return processInfo.processName;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.log(new StringBuilder(), logTag, "getCurrentProcessName: failed ", e);
        }

        return null;
    }

    /**
     * Picks a package without the INTERNET permission. The VPN dialogs package is preferred when
     * it is installed (uid above 0). Next comes the first qualifying installed app. This app's own
     * package is the last resort.
     */
    public static String getNonInternetPackage(XVpnService service) {
        String great = "com.android.vpndialogs";
        int greatUid = AppUtils.getApplicationUid(service, great);

        // getApplicationUid returns -1 for a package that is not installed, so the preferred
        // package is only chosen when it is actually present.
        if (greatUid > 0 && !hasInternetPermission(service, great)) {
            AppLog.e(logTag + "getNonInternetPackage: great=" + great + "," + greatUid);
            return great;
        }

        List<ApplicationInfo> appInfoList = null;

        try {
            PackageManager pm = service.getPackageManager();
            // A failure here leaves the list null, which skips the scan and goes straight to the
            // own-package fallback.
            appInfoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        } catch (Exception ex) {
            AppLog.e(logTag + "getNonInternetPackage: getInstalledApplications: " + ex);
        }

        if (appInfoList != null && !appInfoList.isEmpty()) {
            for (ApplicationInfo appInfo : appInfoList) {
                if (appInfo == null) continue;
                int appUid = appInfo.uid;
                // Non-positive uids, system-range uids, this app and the already-tested VPN
                // dialogs package are all skipped before the permission check.
                if (appUid <= 0) continue;
                if (isAppUid(appUid)) continue;
                String pkgName = appInfo.packageName;
                if (TextUtils.isEmpty(pkgName)) continue;
                if (service.getPackageName().equals(pkgName)) continue;
                if ("com.android.vpndialogs".equals(pkgName)) continue;

                if (!hasInternetPermission(service, pkgName)) {
                    great = pkgName;
                    AppLog.e(logTag + "getNonInternetPackage: good=" + great + "," + appInfo.uid);
                    return great;
                }
            }
        }

        // No installed package lacks the permission, so this app's own package name is returned.
        great = service.getPackageName();
        AppLog.e(logTag + "getNonInternetPackage: bad=" + great);

        return great;
    }

    /**
     * networkType 1 selects the Wi-Fi string, 2 the mobile-data string, and any other value the
     * generic internet string.
     */
    public static String getBlockedAppsSummary(Context context, int blockedCount, int networkType) {
        String networkName = context.getResources().getString(R.string.internet);

        if (networkType == 1) {
            networkName = context.getResources().getString(R.string.wifi);
        } else if (networkType == 2) {
            networkName = context.getResources().getString(R.string.mobile_data);
        }

        // Counts below 1, negatives included, use the no-apps text and 1 uses the singular text.
        // Larger counts fill the count and then the network name; for example, 3 with type 2 gives
        // the plural text with 3 and the mobile-data name.
        if (blockedCount < 1) {
            return String.format(context.getResources()
                    .getString(R.string.no_apps_blocked_from_using_internet), networkName);
        } else if (blockedCount == 1) {
            return String.format(context.getResources()
                    .getString(R.string.blocked_1_app_from_using_internet), networkName);
        } else {
            return String.format(context.getResources()
                    .getString(R.string.blocked_ps_apps_from_using_internet),
                    blockedCount, networkName);
        }
    }

    /**
     * @return list of installed apps, or null on failure
     */
    public static List<ApplicationInfo> getInstalledApplications2(Context context) {
        // Returns null on any failure, including OutOfMemoryError, which is caught separately
        // because it is an Error, not an Exception. Callers must handle null.
        try {
            return context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        } catch (OutOfMemoryError ome) {
            AppLog.e(logTag + "getInstalledApplications: OutOfMemoryError: " + ome);
        } catch (Exception ex) {
            AppLog.e(logTag + "getInstalledApplications: " + ex);
        }

        return null;
    }

    /**
     * Local midnight in the default time zone, found by zeroing the time fields of the current
     * moment.
     */
    public static long getStartOfToday() { // Start of today
        final long timeNow = System.currentTimeMillis();
        Calendar cStartDay = Calendar.getInstance();
        cStartDay.setTimeInMillis(timeNow);
        cStartDay.set(Calendar.HOUR_OF_DAY, 0);
        cStartDay.set(Calendar.MINUTE, 0);
        cStartDay.set(Calendar.SECOND, 0);
        cStartDay.set(Calendar.MILLISECOND, 0);
        return cStartDay.getTimeInMillis();
    }

    /**
     * @return 1: Wi-Fi, 2: mobile, -1: no active network or error
     */
    public static int getActiveNetworkType(ContextWrapper contextWrapper) {
        // Returns -1 on failure, on a missing ConnectivityManager or active network, or on
        // transports other than Wi-Fi and cellular.
        try {
            ConnectivityManager cm = (ConnectivityManager) contextWrapper.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                Network activeNetwork = cm.getActiveNetwork();

                if (activeNetwork != null) {
                    NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);

                    if (caps != null) {
                        // The internet capability is only logged; it never changes the returned
                        // type.
                        boolean isAvailable = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

                        // Wi-Fi is tested before cellular, so a network that reports both
                        // transports is returned as 1.
                        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            int result = 1;
                            AppLog.d(logTag + "getActiveNetworkType: WIFI=" + result + ", available=" + isAvailable);
                            return result;
                        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            int result = 2;
                            AppLog.d(logTag + "getActiveNetworkType: MOBILE=" + result + ", available=" + isAvailable);
                            return result;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppLog.e(logTag + "getActiveNetworkType: " + ex);
            return -1;
        }

        AppLog.d(logTag + "getActiveNetworkType: No active network!");
        return -1;
    }

    /**
     * Connected means an active Wi-Fi or cellular network only; any other transport counts as not
     * connected.
     */
    public static boolean isNetworkConnected(ContextWrapper contextWrapper) {
        int currNetworkType = getActiveNetworkType(contextWrapper);
        return currNetworkType == 1
                || currNetworkType == 2;
    }

    /**
     * Formats a byte count with the platform's locale-aware size formatter. If formatting throws,
     * the raw count with " bytes" is returned.
     */
    public static String formatBytes(Context context, long bytes) {
        try {
            return Formatter.formatFileSize(context, bytes);
        } catch (Exception e) {
            AppLog.e(logTag + "formatBytes: " + e);
        }

        return bytes + " bytes";
    }

    /**
     * Short form of the same formatting, which falls back to the raw count with " B".
     */
    public static String formatShortBytes(Context context, long bytes) {
        try {
            return Formatter.formatShortFileSize(context, bytes);
        } catch (Exception e) {
            AppLog.e(logTag + "formatShortBytes: " + e);
        }

        return bytes + " B";
    }

    /**
     * A new formatter in the default locale is made on each call. An invalid pattern throws
     * IllegalArgumentException to the caller.
     */
    public static String formatDate(String format, long millis) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }

//-------------------------------------------------------------------------------------------------
//endregion

//region App Uid Related
//-------------------------------------------------------------------------------------------------
    public static boolean isAppUid(int uid) {
        // Covers the first 10000 uids of the current user's range: 0 to 9999 for user 0, or
        // 1000000 to 1009999 for user 10.
        return uid >= (userIndex * 100000) && uid < (userIndex * 100000 + 10000); // system uids of the current user
    }

    public static boolean isInstalledApp(Context context, String packageName) {
        try {
            // Any lookup exception, including a package that is not found, is logged at info level
            // and gives false.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            AppLog.i(new StringBuilder()
                    .append(logTag)
                    .append("isInstalledApp: [")
                    .append(packageName)
                    .append("]: ")
                    .append(e)
                    .toString());
        }

        return false;
    }

    /**
     * With the fallback flag set, a failed lookup returns the shell package's icon instead. The
     * result is null when both lookups fail or the flag is off.
     */
    public static Drawable getAppIcon(Context context, String pkgName,
                                      boolean isTryReturnPkgIconIfError) {
        try {
            return context.getPackageManager().getApplicationIcon(pkgName);
        } catch (Exception ex) {
            if (isTryReturnPkgIconIfError) {
                try {
                    return context.getPackageManager().getApplicationIcon("com.android.shell");
                } catch (Exception ex2) {
                }
            }
        }

        return null;
    }

    @SuppressWarnings("deprecation")
    public static int getApplicationUid(ContextWrapper contextWrapper, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                // Returns -1 for an empty name or a failed lookup, so callers test for a value
                // above 0.
                return contextWrapper.getPackageManager().getApplicationInfo(packageName, 0).uid;
            } catch (Exception ex) {
                LogUtil.log(new StringBuilder(), logTag, "getApplicationUid, ", ex);
            }
        }

        return -1;
    }

    /**
     * Order-sensitive hash over uid and package name, stored by handlePackageIntent so the
     * installed set can be compared later. A null list gives -1; for example, one app with uid
     * 10100 and name hash h gives Math.abs(31 + 10100 + h).
     */
    public static int getInstalledAppsHash(List<ApplicationInfo> installedApps) {
        if (installedApps == null) return -1;
        int hash = 1;

        for (ApplicationInfo appInfo : installedApps) {
            hash = hash * 31 + appInfo.uid + appInfo.packageName.hashCode();
        }

        return Math.abs(hash);
    }

    /**
     * @return true if the package has been granted the INTERNET permission
     */
    public static boolean hasInternetPermission(ContextWrapper contextWrapper, String packageName) {
        // An empty name gives false without a query. Otherwise the package manager's grant check
        // for INTERNET decides.
        return !TextUtils.isEmpty(packageName)
                && PackageManager.PERMISSION_GRANTED
                == contextWrapper.getPackageManager()
                .checkPermission(Manifest.permission.INTERNET, packageName);
    }

//-------------------------------------------------------------------------------------------------
//endregion

//region Device Related
//-------------------------------------------------------------------------------------------------
    public static boolean isUserUnlocked(Context context) {
        // A missing UserManager counts as locked.
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return um != null && um.isUserUnlocked();
    }

    /**
     * Only before Android 12 is the secure always-on VPN setting read and compared with this app's
     * package name. On Android 12 and later, or when no app is set, the result is false.
     */
    public static boolean isAlwaysOnEnabled(SettingsActivity activity) {
        if (isPreAndroid12()) {
            try {
                final String SETTINGS_SECURE_ALWAYS_ON_VPN_APP = "always_on_vpn_app";
                String value = Settings.Secure.getString(activity.getContentResolver(),
                        SETTINGS_SECURE_ALWAYS_ON_VPN_APP);
                if (value != null) {
                    return value.equals(activity.getPackageName());
                }
            } catch (SecurityException ex) {
                // A SecurityException on reading the setting also shows a short toast to the user
                // before returning false.
                AppLog.e(logTag + "isAlwaysOnEnabled: " + ex);

                ToastCompat.make(activity,
                        R.string.always_on_mode_not_work_from_s_os,
                        Toast.LENGTH_SHORT).show();
            }
        }

        return false;
    }

    public static boolean isPreAndroid12() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S; // Android 12 rule
    }

    /**
     * A missing PowerManager counts as unrestricted (true).
     */
    public static boolean isBatteryUnrestricted(BaseActivity serviceContext) {
        PowerManager pm = (PowerManager) serviceContext.getSystemService(Context.POWER_SERVICE);

        if (pm != null) {
            return pm.isIgnoringBatteryOptimizations(serviceContext.getPackageName());
        }

        return true;
    }
//-------------------------------------------------------------------------------------------------
//endregion

//region Misc
//-------------------------------------------------------------------------------------------------
    public static void handlePackageIntent(Context context, Intent bi,
                                           DataLimitStore repo, PreferenceStore prefs,
                                           ProfileStore cleaner) {
        // Expects a package broadcast whose data is a package URI. The scheme-specific part is the
        // package name, and any missing piece ends the call.
        final Uri data = bi.getData();
        final String action = bi.getAction();

        if (data == null) {
            return;
        }

        if (action == null) return;

        String packageName = data.getEncodedSchemeSpecificPart();

        if (packageName == null) return;

        // Broadcasts about this app's own package are ignored.
        if (context.getPackageName().equals(packageName)) return; // Ignore current app

        if (repo == null) repo = new DataLimitStore(context);
        if (prefs == null) prefs = new PreferenceStore(context, false);
        if (cleaner == null) cleaner = new ProfileStore(context);

        // The installed-apps hash is refreshed on every handled broadcast before the action is
        // examined. It is stored as -1 when the installed list cannot be read.
        prefs.putString("installed_apps_hash_code", String.valueOf(
                AppUtils.getInstalledAppsHash(AppUtils.getInstalledApplications2(context))));

        int uid;

        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                // New packages are built with a per-package launch check and default blocking
                // enabled, so the auto-block preference applies.
                AppEntry newAppEntry = AppUtils.getAppItemInfo(context, null, packageName,
                        true, null, true, repo, null, prefs);

                if (newAppEntry != null) {
                    uid = newAppEntry.uid;

                    // An update keeps the stored row (see the removal below), and getAppItemInfo
                    // moves a stored row onto a new uid, so a stored package gets no second row.
                    if (repo.getAppByPackage(packageName) == null && repo.insertApp(newAppEntry)) { // Insert new app
                        // Once a second stored package shares this uid, the store is asked to set
                        // the "UID=" marker for the uid.
                        if (repo.countByUid(uid) > 1) {
                            repo.updateSummary("UID=" + uid, uid);
                        }

                        AppLog.e(logTag + "handlePackageIntent: added app: " + packageName);
                        // Observers of the apps URI are told about the insert, and the return
                        // skips the break below.
                        context.getContentResolver().notifyChange(NetworkUsageProvider.APPS_URI, null);
                        return;
                    }
                }

                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                // Removals that are part of an update are ignored, so the stored settings survive
                // package updates.
                if (!bi.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    AppEntry dbApp = repo.getAppByPackage(packageName);

                    if (dbApp != null) {
                        uid = dbApp.uid;

                        if (repo.deleteByPackage(packageName) > 0) { // Delete removed app
                            // After the delete, a single remaining package on the uid no longer
                            // shares it, so the store is asked to clear the uid's marker.
                            if (repo.countByUid(uid) == 1) {
                                repo.updateSummary("", uid);
                            }

                            AppLog.e(logTag + "handlePackageIntent: removed app: " + packageName);
                            context.getContentResolver().notifyChange(NetworkUsageProvider.APPS_URI, null);
                            cleaner.cleanUid(uid); // After the data is notified
                            return;
                        }
                    }
                }

                break;
            // Sent when an existing package has been changed
            // (for example, a component has been enabled or disabled).
            case Intent.ACTION_PACKAGE_CHANGED: {
                // Only stored packages are refreshed. Launchability and label are each written
                // separately, and one notification is sent if either changed.
                AppEntry dbApp = repo.getAppByPackage(packageName);

                if (dbApp != null) {
                    boolean isChanged = false;
                    boolean isLaunchable = context.getPackageManager()
                            .getLaunchIntentForPackage(packageName) != null;

                    if (dbApp.isLaunchable != isLaunchable) {
                        AppLog.e(logTag + "handlePackageIntent: updated launchable: " + isLaunchable);
                        ContentValues values = new ContentValues();
                        values.put("is_launchable", isLaunchable ? 1 : 0);
                        String[] whereArgs = new String[]{packageName};

                        try {
                            repo.context.getContentResolver().update(NetworkUsageProvider.APPS_URI, values,
                                    "package=?", whereArgs);
                        } catch (Exception ex2) {
                        }

                        isChanged = true;
                    }

                    // The label falls back to the package name when lookup fails, so that value is
                    // compared with the stored name.
                    String newAppName = getApplicationName(context, packageName);

                    if (!Objects.equals(dbApp.getName(), newAppName)) {
                        AppLog.e(logTag + "handlePackageIntent: updated app name: " + dbApp.getName() + ">" + newAppName);
                        ContentValues values = new ContentValues();
                        values.put("name", newAppName);
                        String[] whereArgs = new String[]{packageName};

                        try {
                            repo.context.getContentResolver().update(NetworkUsageProvider.APPS_URI, values,
                                    "package=?", whereArgs);
                        } catch (Exception ex2) {
                        }

                        isChanged = true;
                    }

                    if (isChanged) {
                        context.getContentResolver().notifyChange(NetworkUsageProvider.APPS_URI, null);
                    }
                }

                break;
            }
        }
    }

    /**
     * Returns true when the blocked-usage view or per-network blocking was switched off, so the
     * caller can reset its data-usage view type. While the paid features have not expired, it
     * returns false at once and changes nothing.
     */
    public static boolean handleIfPaidFeatureDisabled(ContextWrapper context, PreferenceStore prefs,
                                                      ProfileManager profiles,
                                                      GroupManager groups) {
        boolean isViewDataUsageTypeReset = false;

        if (!prefs.isPaidFeatureExpired()) {
            return isViewDataUsageTypeReset;
        }

        // Once expired, the stored free-trial total is set to "0" before any feature is checked.
        prefs.putString("free_trial_period_total", "0");

        boolean isRefunded = false;

        // Each feature is switched off only when it is on and its matching paid flag is false.
        // Every such change marks the user for a notice.
        if (prefs.isAutoBlockNewApps()
                && !prefs.isAutoBlockNewAppsPaid()) {
            AppLog.e(logTag + "handleIfPaidFeatureDisabled: AutoBlockNewApps disabled");
            prefs.setAutoBlockNewApps(false);
            isRefunded = true;
        }

        if (prefs.isViewBlockedDataUsage()
                && !prefs.isViewBlockedDataUsagePaid()) {
            AppLog.e(logTag + "handleIfPaidFeatureDisabled: ViewBlockedDataUsage disabled");
            prefs.setViewBlockedDataUsage(false);
            isRefunded = true;
            isViewDataUsageTypeReset = true;
        }

        if (prefs.isBlockPerNetworkType()
                && !prefs.isBlockPerNetworkTypePaid()) {
            AppLog.e(logTag + "handleIfPaidFeatureDisabled: BlockPerNetworkType disabled");
            prefs.setBlockPerNetworkType(false);
            isRefunded = true;
            isViewDataUsageTypeReset = true;
        }

        // Profiles are disabled only when the profiles feature is unpaid and at least one profile
        // row exists.
        if (!prefs.isProfilesPaid()) {
            if (profiles == null) profiles = new ProfileManager(context);
            int numberOfProfiles = 0;

            try (Cursor cursor = profiles.profileDb.context.getContentResolver()
                    .query(NetworkUsageProvider.PROFILES_URI, null, null, null, null)) {
                if (cursor != null) numberOfProfiles = cursor.getCount();
            } catch (Exception ex) {
                // A failed count is treated as zero profiles, so the existing profiles are left in
                // place.
                LogUtil.log(new StringBuilder(), ProfileDatabase.logTag, "getCount: ", ex);
                numberOfProfiles = 0;
            }

            if (numberOfProfiles > 0) {
                AppLog.e(logTag + "handleIfPaidFeatureDisabled: Profiles disabled");
                profiles.disableProfiles(context, prefs);
                isRefunded = true;
            }
        }

        // The quick-settings, widget, scheduler and group checks below read the preferences after
        // this reset runs.
        prefs.resetPaidSettings();

        // QuickSettings
        if (prefs.isQuickSettingsEnabled()
                && !prefs.isQuickSettingsPaid()) {
            AppLog.e(logTag + "handleIfPaidFeatureDisabled: QuickSettings disabled");
            prefs.setQuickSettingsEnabled(false);
            // The tile is asked to refresh so that it reflects the disabled state.
            XTileService.requestTileUpdate(context);
            isRefunded = true;
        }

        // ProfilesWidget
        if (prefs.isProfilesWidgetEnabled()
                && !prefs.isProfilesWidgetPaid()) {
            AppLog.e(logTag + "handleIfPaidFeatureDisabled: ProfilesWidget disabled");
            prefs.setProfilesWidgetEnabled(false);
            XWidgetProvider.requestUpdate(context);
            isRefunded = true;
        }

        // BlockScheduler
        if (prefs.isBlockSchedulerEnabled()
                && !prefs.isBlockSchedulerPaid()) {
            AppLog.e(logTag + "handleIfPaidFeatureDisabled: BlockScheduler disabled");
            // Stored schedules are cleared before the scheduler flag is turned off.
            SchedulerManager scheduler = new SchedulerManager(context);
            scheduler.clear();
            prefs.setBlockSchedulerEnabled(false);
            isRefunded = true;
        }

        // CreateGroup
        if (!prefs.isCreateGroupPaid()) {
            if (groups == null) groups = new GroupManager(context, null, null);
            int numberOfGroups = 0;

            // Counts only groups whose default_id is -3 or lower; groups are reset only when at
            // least one exists.
            try (Cursor cursor = groups.groupDb.context.getContentResolver()
                    .query(NetworkUsageProvider.GROUPS_URI, null, "default_id<=?",
                            new String[]{String.valueOf(-3)}, null)) {
                if (cursor != null) numberOfGroups = cursor.getCount();
            } catch (Exception ex) {
                // A failed count is treated as zero groups, so resetGroups is not called.
                LogUtil.log(new StringBuilder(), GroupDatabase.logTag, "countCleanableGroups: ", ex);
                numberOfGroups = 0;
            }

            if (numberOfGroups > 0) {
                AppLog.e(logTag + "handleIfPaidFeatureDisabled: CreateGroup disabled");
                groups.resetGroups();
                isRefunded = true;
            }
        }

        // Inform user that paid feature disabled
        if (isRefunded) {
            // One message, with id 1, covers all features disabled in this pass.
            Notifications.showMessage(1,
                    context, context.getResources().getString(R.string.purchase_seems_to_be_refunded_or_trial_expired));
        }

        return isViewDataUsageTypeReset;
    }
//-------------------------------------------------------------------------------------------------
//endregion
}
