/*
 * Runs a per-app VPN. onStartCommand dispatches action intents, and the start action goes through
 * establish, which checks VPN consent and the network and then passes a delayed build request to
 * VpnHandler.establishVpn. setupVpnInterface builds an interface whose allowed-application list
 * holds the packages the DataLimitStore reports as blocked for the current network key, so only
 * those apps' traffic enters the tunnel. The stored VPN state moves between connecting, on,
 * interface-down and off, and each change is paired with a refresh of the ProfileStore
 * notification. establish and stopVpn synchronize on the service, and static helpers let other
 * components send start, stop and ad-host check intents.
 */
package dev.soldavo.android.netblocker.vpn;

import receivers.NetworkChangeCallback;
import receivers.PackageChangeReceiver;

import observers.UsageContentObserver;

import service.RouteSupport;
import base.VpnServiceBinder.VpnBinder;
import service.VpnHandler;

import unnamed.AppLog;

import prefs.PreferenceStore;

import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DnsResolver;
import android.net.IpPrefix;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import unnamed.LogUtil;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import appops.UsageAccessListener;

import data.DataLimitStore;

import util.MessageHelper;
import util.WakeLockHelper;
import data.NetworkUsageProvider;
import util.ProfileStore;
import util.DnsQueryCallback;
import unnamed.AppUtils;

import compat.CompatServiceStarter;

import routing.IpPrefixCompat;

import tasks.LockedRunnable;

import executors.InlineExecutor;

public class XVpnService extends VpnService {
    public static final int NO_FLAGS = 0;

    /**
     * Created with the instance, registered in onCreate for the network request built there, and
     * unregistered and nulled in onDestroy.
     */
    public NetworkChangeCallback networkCallback = new NetworkChangeCallback(1, this);
    public AppOpsManager appOpsManager;
    /**
     * Registered with AppOpsManager in onCreate to watch the get_usage_stats op for this package;
     * onDestroy stops watching and nulls it.
     */
    public UsageAccessListener opChangedListener = new UsageAccessListener(this, 2);
    /**
     * Starts at -1 and is used as the network key only when per-network-type blocking is on;
     * otherwise key 0 is used. volatile so a write on one thread is seen by readers on others.
     */
    public volatile int networkType = -1;
    /**
     * True only when registerNetworkCallback succeeded in onCreate; the no-network checks in
     * establish and setupVpnInterface apply only then, so a failed registration never leaves the
     * service idle for lack of a network.
     */
    public volatile boolean callbackRegistered = false;

    /**
     * One receiver registered under two filters in onCreate, for package changes and locale
     * changes; unregistered in onDestroy.
     */
    public PackageChangeReceiver packageReceiver = new PackageChangeReceiver(1, this);
    /**
     * The handler thread is started in onCreate, VpnHandler runs on its looper, and the Messenger
     * wraps that same handler, so messages from bound clients and from this class are processed on
     * one thread.
     */
    public HandlerThread handlerThread;
    public VpnHandler handler;
    public Messenger messenger;

    public DataLimitStore dataLimitStore;
    public ProfileStore profileStore;
    public PreferenceStore prefs;
    /**
     * Watches NetworkUsageProvider.CONTENT_URI and its descendants, delivering on the main looper;
     * registered in onCreate and unregistered in onDestroy.
     */
    public UsageContentObserver settingsObserver = new UsageContentObserver(this, new Handler(Looper.getMainLooper()), 1);

    public Thread updaterThread;
    /**
     * Client Messengers notified by notifyAdmobHostExcluded; the copy-on-write list lets that loop
     * iterate while other threads add or remove entries, and onDestroy clears it.
     */
    public final CopyOnWriteArrayList clients = new CopyOnWriteArrayList<>();

    /**
     * True from onCreate until the first onStartCommand whose intent has an action; a null or
     * action-less intent leaves it set.
     */
    public boolean justCreated = true;
    /**
     * Byte count shown in the notification through AppUtils.formatBytes; zeroed in onCreate and by
     * the reset_reduced_bytes extra.
     */
    public long reducedBytes;
    /**
     * -1 means not connected yet; setupVpnInterface stamps the current time only while it is
     * negative, so re-establishing keeps the first connect time until reset_reduced_bytes puts it
     * back to -1.
     */
    public long connectedSince;

    /**
     * Current tunnel descriptor from Builder.establish; null before the first success and after
     * stopVpn(true).
     */
    public ParcelFileDescriptor vpnInterface = null;
    /**
     * Previous tunnel, kept open while the replacement is built and closed once setupVpnInterface
     * has established the new one; while it is non-null, establish waits out the 2000 ms spacing.
     */
    public ParcelFileDescriptor oldInterface = null;
    /**
     * Set by establish and cleared on every exit of setupVpnInterface and on establish's failure
     * returns; while it is true, further establish calls return 4 and the ad-host check posts
     * nothing.
     */
    public volatile boolean settingUp = false;
    /**
     * Time of the last interface close or replacement, used for the 2000 ms spacing in establish.
     */
    public long lastInterfaceChangeTime;
    /**
     * Copied from the check_new_apps extra and cleared once setupVpnInterface has read the
     * installed package list.
     */
    public volatile boolean checkNewApps = true;
    /**
     * Resolved InetAddress list for the ad hosts, or null. stopVpn drops it, and setupVpnInterface
     * drops it when Google services are not blocked on the current key, so the next block resolves
     * the hosts again.
     */
    public ArrayList admobHosts = null;
    /**
     * Self reference set first thing in onCreate; it is null before that.
     */
    public XVpnService service;

    /**
     * Adds one package to the builder's allowed list and returns false instead of throwing when
     * the builder rejects it, for example when the package is not installed, so one bad entry does
     * not abort the build.
     */
    public static boolean addAllowedApp(Builder builder, String packageName) {
        try {
            builder.addAllowedApplication(packageName);
            return true;
        } catch (Exception e) {
            AppLog.warn("XVpnService: Failed to addAllowedApplication: " + packageName + ", " + e);
            return false;
        }
    }

    /**
     * Tears down roughly in reverse of onCreate: unregisters the observer, receiver, app-op
     * listener and network callback, stops the updater and the VPN, drains the handler, then
     * clears data-limit flags and releases the wake lock. Each registration is null-checked and
     * nulled after use.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        AppLog.info("XVpnService: onDestroy");
        if (this.settingsObserver != null) {
            this.service.getContentResolver().unregisterContentObserver(this.settingsObserver);
            this.settingsObserver = null;
        }
        if (this.packageReceiver != null) {
            this.service.unregisterReceiver(this.packageReceiver);
            this.packageReceiver = null;
        }
        if (this.opChangedListener != null) {
            this.appOpsManager.stopWatchingMode(this.opChangedListener);
            this.opChangedListener = null;
        }
        // Cleared first, so it is already false even if unregisterNetworkCallback below throws.
        this.callbackRegistered = false;
        if (this.networkCallback != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) this.service.getSystemService("connectivity");
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(this.networkCallback);
                }
            } catch (Exception e) {
                LogUtil.logError("XVpnService: unregisterNetworkCallback: ", e);
            }
            this.networkCallback = null;
        }
        stopUpdaterThread();
        // stopVpn(true) closes both interfaces, sets the state to off and calls stopSelf.
        stopVpn(true);
        this.clients.clear();
        VpnHandler vpnHandler = this.handler;
        // Locked on the handler, the same monitor onStartCommand holds while posting message 5, so
        // no check can be posted between these removals and the watcher shutdown.
        synchronized (vpnHandler) {
            vpnHandler.removeMessages(1);
            vpnHandler.removeMessages(2);
            vpnHandler.removeMessages(5);
            vpnHandler.removeMessages(6);
            vpnHandler.removeMessages(7);
            vpnHandler.stopRulesWatcher();
            vpnHandler.stopLimitWatcher();
            AppLog.info(VpnHandler.TAG + "shutdownHandler");
        }
        // quitSafely lets messages that are already due run before the looper ends; later posts
        // are dropped.
        this.handlerThread.quitSafely();
        // Resets every row flagged data_limit_reached=1 back to 0 and notifies observers only when
        // at least one row changed; any provider error is swallowed.
        Context context = this.dataLimitStore.context;
        ContentValues contentValues = new ContentValues();
        contentValues.put("data_limit_reached", Integer.valueOf(0));
        try {
            if (context.getContentResolver().update(NetworkUsageProvider.CONTENT_URI, contentValues, "data_limit_reached=1", null) > 0) {
                context.getContentResolver().notifyChange(NetworkUsageProvider.CONTENT_URI, null);
            }
        } catch (Exception e2) {
        }
        WakeLockHelper.release(this.service);
    }

    /**
     * Runs when the system takes the VPN away, for example when another VPN app starts; stops the
     * tunnel and the service and sets the state to off.
     */
    @Override
    public final void onRevoke() {
        super.onRevoke();
        AppLog.warn("XVpnService: onRevoke: stop service");
        stopVpn(true);
    }

    /**
     * Three kinds of binding share this method. VpnService's own binder wins whenever super
     * returns one. An intent whose action is the Messenger class name gets the handler's
     * Messenger. Any other intent, including null, gets a VpnBinder for this service.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        IBinder onBind = super.onBind(intent);
        if (onBind != null) {
            AppLog.info("XVpnService: onBind: VpnService");
            return onBind;
        } else if (intent == null || !Messenger.class.getName().equals(intent.getAction())) {
            AppLog.info("XVpnService: onBind: IXVpnService");
            return new VpnBinder(this);
        } else {
            AppLog.info("XVpnService: onBind: Messenger");
            return this.messenger.getBinder();
        }
    }

    /**
     * Order matters: service must be set before the stores that take it, and the handler thread
     * must be started before VpnHandler takes its looper. It ends with the state set to connecting
     * and the notification shown before any start intent is handled.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        AppLog.info("XVpnService: onCreate");
        this.service = this;
        this.dataLimitStore = new DataLimitStore(this.service);
        this.prefs = new PreferenceStore(this.service, false);
        this.profileStore = new ProfileStore(this.service);
        this.appOpsManager = (AppOpsManager) getSystemService("appops");
        this.appOpsManager.startWatchingMode("android:get_usage_stats", getPackageName(), this.opChangedListener);
        this.handlerThread = new HandlerThread("XVpnService_HandlerThread");
        this.handlerThread.start();
        this.handler = new VpnHandler(this, this, this.handlerThread.getLooper());
        this.messenger = new Messenger(this.handler);
        this.justCreated = true;
        this.reducedBytes = 0;
        this.connectedSince = -1;
        this.lastInterfaceChangeTime = System.currentTimeMillis();
        // The true argument also delivers changes to URIs below CONTENT_URI.
        this.service.getContentResolver().registerContentObserver(NetworkUsageProvider.CONTENT_URI, true, this.settingsObserver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
        // Package broadcasts carry a package: URI and need this scheme. A filter with a data
        // scheme does not match intents without data, so LOCALE_CHANGED gets its own filter below
        // for the same receiver.
        intentFilter.addDataScheme("package");
        this.service.registerReceiver(this.packageReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("android.intent.action.LOCALE_CHANGED");
        this.service.registerReceiver(this.packageReceiver, intentFilter2);
        try {
            // Stays false if the manager is missing or registration throws.
            this.callbackRegistered = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) this.service.getSystemService("connectivity");
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(0);
            builder.addTransportType(1);
            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(builder.build(), this.networkCallback);
                this.callbackRegistered = true;
            }
        } catch (Exception e2) {
            LogUtil.logError("XVpnService: registerNetworkCallback: ", e2);
        }
        this.prefs.setVpnState(PreferenceStore.VPN_CONNECTING);
        this.profileStore.resetNotification();
        this.profileStore.updateNotification(this.service, this.prefs, null, this.connectedSince, true);
        AppLog.info("XVpnService: onCreate: shown connecting notification");
    }

    /**
     * Every path returns 1. The stop action and start results 2 and 4 return before the wake-lock
     * release at the bottom; other actions, start result 3 and unknown actions fall through to it.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        int network;
        AppLog.info("XVpnService: onStartCommand: startId=" + startId + ", onCreate=" + this.justCreated);
        // Refreshed before the intent is checked, so on API 26+ even a null or action-less intent
        // updates the notification; the static senders use startForegroundService on those
        // versions.
        if (Build.VERSION.SDK_INT >= 26) {
            this.profileStore.updateNotification(this.service, this.prefs, AppUtils.formatBytes(this.service, this.reducedBytes), this.connectedSince, true);
        }
        if (intent == null || intent.getAction() == null) {
            AppLog.error("XVpnService: onStartCommand: intent is null or no action");
            return 1;
        }
        this.justCreated = false;
        // Read before the switch, so the start branch sees the state as it was before this
        // command.
        int savedState = this.prefs.getVpnState(PreferenceStore.VPN_OFF);
        String triggerMethod = intent.getStringExtra("trigger_method");
        boolean wakeupNeeded = intent.getBooleanExtra("wakeup_needed", false);
        // The lock is released at the bottom of this method or by setupVpnInterface.
        if (wakeupNeeded) {
            WakeLockHelper.acquire(this.service, -1);
        }
        AppLog.info("XVpnService: onStartCommand: startId=" + startId + ", action=" + intent.getAction() + ", trigger={" + triggerMethod + "}, wakeup=" + wakeupNeeded);
        switch (intent.getAction()) {
            case "action_check_admob_host":
                // Acts only on API 33+, only when Google services are blocked on the current
                // network key, and only while settingUp is false.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (this.prefs.isBlockPerNetworkType()) {
                        network = this.networkType;
                    } else {
                        network = 0;
                    }
                    if (this.dataLimitStore.isBlocked("com.google.android.gms", network)) {
                        AppLog.warn("XVpnService: onStartCommand: startId=" + startId + " > checkAdmobHost, setting=" + this.settingUp);
                        if (!this.settingUp) {
                            VpnHandler vpnHandler = this.handler;
                            synchronized (vpnHandler) {
                                try {
                                    // Posts message 5 with no delay, and only while the looper
                                    // thread is alive, so nothing is posted once onDestroy's
                                    // quitSafely has ended it.
                                    if (vpnHandler.getLooper().getThread().isAlive()) {
                                        Message obtain = Message.obtain();
                                        obtain.what = 5;
                                        vpnHandler.sendMessageDelayed(obtain, 0);
                                    }
                                } catch (Exception e) {
                                    AppLog.warn(VpnHandler.TAG + "checkAdmobHost failed: " + e);
                                }
                            }
                        }
                    }
                }
                break;
            case "action_reblock_package":
                String packageName = intent.getStringExtra("package_name");
                boolean blockedWifi = intent.getBooleanExtra("blocked_wifi", false);
                boolean blockedMobile = intent.getBooleanExtra("blocked_mobile", false);
                // Proceeds only when the uid lookup gives a value >= 0 and the package is not
                // already blocked under network key 0.
                int uid = AppUtils.getApplicationUid(this.service, packageName);
                if (uid >= 0 && !this.dataLimitStore.isBlocked(packageName, 0)) {
                    this.profileStore.cancelAppNotification(uid);
                    Toast.makeText(this.service, this.service.getString(R.string.label_knock_reblocked, new Object[]{AppUtils.getApplicationName(this.service, packageName)}), Toast.LENGTH_SHORT).show();
                    // The first rule flag is "0" when neither network is requested and "1"
                    // otherwise; for example blocked_wifi=true and blocked_mobile=false give ("1",
                    // "1", "0"). startVpn then sends a fresh start intent, so the rebuild runs as
                    // a separate command.
                    this.dataLimitStore.updateRule(true, String.valueOf(uid), !blockedWifi && !blockedMobile ? "0" : "1", blockedWifi ? "1" : "0", blockedMobile ? "1" : "0");
                    startVpn(this.service, false, false, false);
                }
                break;
            case "action_stop_vpn":
                // Returns before the wake-lock release at the bottom of this method.
                stopVpn(true);
                AppLog.info("XVpnService: onStartCommand: startId=" + startId + ", stop vpn release=false");
                return 1;
            case "android.net.VpnService":
            case "action_start_vpn":
                // Compares with the state read before this command, so the battery-optimization
                // tip flag is set whenever the VPN was not already on.
                if (savedState != PreferenceStore.VPN_ON) {
                    this.prefs.putBoolean("show_ignore_battery_optimization_tip", true);
                }
                boolean preparedVpn = intent.getBooleanExtra("prepared_vpn", false);
                boolean checkApps = intent.getBooleanExtra("check_new_apps", true);
                boolean resetReducedBytes = intent.getBooleanExtra("reset_reduced_bytes", false);
                boolean ignorePlay = intent.getBooleanExtra("ignore_google_play", false);
                boolean showToast = intent.getBooleanExtra("show_toast_needed", true);
                AppLog.info("XVpnService: onStartCommand: startId=" + startId + ", prepared=" + preparedVpn + ", checkNewApps=" + checkApps + ", resetReducedBytes=" + resetReducedBytes + ", play=" + ignorePlay + ", toast=" + showToast);
                this.checkNewApps = checkApps;
                // Setting connectedSince back to -1 makes the next established interface record a
                // new connect time.
                if (resetReducedBytes) {
                    this.reducedBytes = 0;
                    this.connectedSince = -1;
                }
                int establish = establish(preparedVpn, this.checkNewApps, ignorePlay, showToast);
                AppLog.info("XVpnService: onStartCommand: startId=" + startId + ", setup vpn res=" + establish);
                // Result 2 (failure, service stopping) and result 4 (busy, or handed to the
                // handler) return here; result 3 (no network, service kept) falls through to the
                // wake-lock release.
                if (establish == 2 || establish == 4) {
                    return 1;
                }
                break;
            case "action_update_package":
                this.handler.updatePackage(intent.getStringExtra("package_name"), intent.getBooleanExtra("unblocked", false), intent.getBooleanExtra("blocked_wifi", false), intent.getBooleanExtra("blocked_mobile", false));
                break;
            case "action_suspend_vpn":
                // Closes the tunnel but keeps the service running, with the state set to
                // interface-down.
                stopVpn(false);
                break;
        }
        WakeLockHelper.release(this.service);
        return 1;
    }

    /**
     * Sends a message with what=1 to each client; a RemoteException from a dead client is ignored
     * and the loop continues.
     */
    public final void notifyAdmobHostExcluded() {
        CopyOnWriteArrayList clientList = this.clients;
        AppLog.warn("XVpnService: notifyAdmobHostExcluded: clients=" + clientList.size());
        for (Object client : clientList) {
            Messenger clientMessenger = (Messenger) client;
            try {
                clientMessenger.send(Message.obtain(null, 1));
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Builds and establishes the tunnel. Every exit clears settingUp, but only the established
     * path and the no-network path reach the wake-lock release at the end. The no-apps, establish
     * and notification failures stop the service and store 0 as num_of_blocked_apps.
     */
    public final void setupVpnInterface(boolean checkApps, boolean ignorePlay, boolean forceCount) {
        try {
            // State off here means something turned the VPN off after establish set it to
            // connecting, so the build is abandoned.
            if (this.prefs.getVpnState() == PreferenceStore.VPN_OFF) {
                AppLog.warn("XVpnService: setupVpn: establishing but turned off");
                stopVpn(true);
                this.settingUp = false;
                return;
            }
            // Same no-network rule as in establish, rechecked because time passes between
            // establish and this build: the interface goes down but the service stays.
            if (this.callbackRegistered && !AppUtils.isNetworkConnected(this.service) && this.prefs.keepServiceWithoutNetwork()) {
                AppLog.warn("XVpnService: setupVpn: establishing but no active network, keep service");
                Toast.makeText(this.service, this.service.getResources().getString(R.string.toast_no_network), Toast.LENGTH_SHORT).show();
                stopVpn(false);
                this.settingUp = false;
            } else {
                // Network key: the current type when blocking per network type, else 0; it is also
                // stored through setCurrentNetwork.
                int network = this.prefs.isBlockPerNetworkType() ? this.networkType : 0;
                this.prefs.setCurrentNetwork(network);
                AppLog.info("XVpnService: setupVpn: establishing");
                VpnService.Builder builder = new VpnService.Builder();
                // One address per family, matching the IPv4 default route and the IPv6 2000::/3
                // route, which covers the global unicast range.
                builder.addAddress("10.1.10.1", 32);
                builder.addAddress("fd00:1:fd00:1:fd00:1:fd00:1", 128);
                builder.addRoute("0.0.0.0", 0);
                builder.addRoute("2000::", 3);
                boolean excluded = false;
                // Ad-host exclusion runs only from API 33, where VpnService.Builder offers
                // excludeRoute.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (this.dataLimitStore.isBlocked("com.google.android.gms", network)) {
                        // Resolves only when nothing is cached, so a rebuild reuses earlier
                        // addresses; if resolution yields nothing, the list stays null and no
                        // route is excluded.
                        if (this.admobHosts == null) {
                            AppLog.warn("XVpnService: setupVpn: updateAdmobHost");
                            updateAdmobHost("setupVpn");
                        }
                        ArrayList hostAddresses = this.admobHosts;
                        if (hostAddresses != null) {
                            // Ad hosts bypass the VPN so that ads keep loading while Google services are blocked
                            for (Object hostAddress : hostAddresses) {
                                InetAddress address = (InetAddress) hostAddress;
                                IpPrefix prefix;
                                // Each address becomes a single-address prefix, and addresses of
                                // neither family are skipped. excluded records whether any route
                                // was removed, so clients are told once the interface is up.
                                if (address instanceof Inet4Address) {
                                    RouteSupport.ensureAvailable();
                                    prefix = IpPrefixCompat.fromInet4Address((Inet4Address) address);
                                } else if (address instanceof Inet6Address) {
                                    RouteSupport.ensureAvailable();
                                    prefix = IpPrefixCompat.fromInet6Address((Inet6Address) address);
                                } else {
                                    prefix = null;
                                }
                                if (prefix != null) {
                                    AppLog.warn("XVpnService: setupVpn: excludeRoute " + prefix);
                                    IpPrefixCompat.excludeRoute(builder, prefix);
                                    excluded = true;
                                }
                            }
                        }
                    } else {
                        this.admobHosts = null;
                    }
                }
                // The installed list's hash is compared with the stored one, and the store is
                // rewritten only when the hash differs and the new list is non-empty; an empty
                // result leaves the old hash, so the next check tries again.
                if (checkApps) {
                    List installedPackages = AppUtils.getInstalledApplications2(this.service);
                    if (installedPackages != null) {
                        // Cleared as soon as the installed list is read, even when the hash has
                        // not changed.
                        this.checkNewApps = false;
                        int hashCode = AppUtils.getInstalledAppsHash(installedPackages);
                        if (this.prefs.getInstalledAppsHashCode() != hashCode) {
                            AppLog.info("XVpnService: setupVpn: updating app list");
                            ArrayList apps = AppUtils.getAppItemInfos(this.service, installedPackages, true, this.dataLimitStore, null, this.prefs);
                            if (!apps.isEmpty()) {
                                this.dataLimitStore.clearApps();
                                this.dataLimitStore.addApps(apps);
                                this.prefs.putString("installed_apps_hash_code", String.valueOf(hashCode));
                                this.prefs.setAppListChanged(false);
                                apps.clear();
                            }
                            AppLog.info("XVpnService: setupVpn: updated app list");
                        }
                    }
                }
                ArrayList blockedPackages = this.dataLimitStore.getBlockedPackages(network);
                boolean added = false;
                int blockedAppsNum = 0;
                // blockedAppsNum counts packages added to the builder, plus Play Store and Google
                // services when ignorePlay skips them; a package the builder rejects is not
                // counted. added tracks only real builder entries.
                for (Object blockedPackage : blockedPackages) {
                    String packageName = (String) blockedPackage;
                    if (ignorePlay && ("com.android.vending".equals(packageName) || "com.google.android.gms".equals(packageName))) {
                        blockedAppsNum++;
                        continue;
                    }
                    if (addAllowedApp(builder, packageName)) {
                        blockedAppsNum++;
                        added = true;
                    }
                }
                blockedPackages.clear();
                // With no allowed application at all the VPN would cover every app, so the package
                // from AppUtils.getNonInternetPackage is added to keep the list non-empty.
                if (!added) {
                    if (addAllowedApp(builder, AppUtils.getNonInternetPackage(this.service))) {
                        added = true;
                    }
                    AppLog.info("XVpnService: setupVpn: no blocked apps: added=" + added);
                }
                // Neither a blocked app nor the fallback could be added, so the service stops
                // instead of establishing a tunnel for all apps.
                if (!added) {
                    AppLog.warn("XVpnService: setupVpn: failed, no blocked apps");
                    Toast.makeText(this.service, this.service.getResources().getString(R.string.no_apps_to_block), Toast.LENGTH_SHORT).show();
                    stopVpn(true);
                    this.prefs.putString("num_of_blocked_apps", String.valueOf(0));
                    this.settingUp = false;
                    return;
                }
                try {
                    // The configure intent opens MainActivity. establish can return null or throw;
                    // both cases end in the null check below.
                    this.vpnInterface = builder.setSession(getString(R.string.app_name))
                            .setConfigureIntent(PendingIntent.getActivity(this.service, 0,
                                    new Intent(this.service, MainActivity.class), 201326592))
                            .establish();
                } catch (Exception e) {
                    AppLog.warn("XVpnService: setupVpn: establish: " + e);
                    this.vpnInterface = null;
                }
                if (this.vpnInterface == null) {
                    AppLog.warn("XVpnService: setupVpn: failed, stop service");
                    Toast.makeText(this.service, this.service.getResources().getString(R.string.label_problem_occurred), Toast.LENGTH_SHORT).show();
                    stopVpn(true);
                    this.prefs.putString("num_of_blocked_apps", String.valueOf(0));
                    this.settingUp = false;
                    return;
                }
                AppLog.info("XVpnService: setupVpn: established: " + this.vpnInterface);
                if (this.connectedSince < 0) {
                    this.connectedSince = System.currentTimeMillis();
                }
                // Without forceCount the count is written only when it differs from the stored
                // one, with a stored -1 read as 0. For example, stored -1 with 0 blocked apps
                // writes nothing, and stored -1 with 3 writes "3". forceCount always writes.
                if (!forceCount) {
                    int storedCount = this.prefs.getInt("num_of_blocked_apps");
                    if (blockedAppsNum != (storedCount == -1 ? 0 : storedCount)) {
                        this.prefs.putString("num_of_blocked_apps", String.valueOf(blockedAppsNum));
                    }
                } else {
                    this.prefs.putString("num_of_blocked_apps", String.valueOf(blockedAppsNum));
                }
                this.prefs.setVpnState(PreferenceStore.VPN_ON);
                this.profileStore.resetNotification();
                // The tunnel is already up here, yet a notification failure still stops the whole
                // service.
                if (!this.profileStore.showVpnNotification(this.service, this.prefs, AppUtils.formatBytes(this.service, this.reducedBytes), this.connectedSince)) {
                    AppLog.warn("XVpnService: setupVpn: can't show notification, stop service");
                    Toast.makeText(this.service, this.service.getResources().getString(R.string.label_problem_occurred), Toast.LENGTH_SHORT).show();
                    stopVpn(true);
                    this.prefs.putString("num_of_blocked_apps", String.valueOf(0));
                    this.settingUp = false;
                    return;
                }
                AppLog.info("XVpnService: setupVpn: blockedAppsNum=" + blockedAppsNum);
                if (excluded) {
                    notifyAdmobHostExcluded();
                }
                // Cleared before the watchers start, so an establish call arriving from now on is
                // accepted.
                this.settingUp = false;
                // The updater thread starts only when at least one app was counted and the updater
                // is enabled.
                if (blockedAppsNum > 0 && this.prefs.isUpdaterEnabled()) {
                    AppLog.info("XVpnService: setupVpn: start updater: reduced=" + this.reducedBytes);
                    startUpdaterThread();
                }
                // The watchers follow the current settings: each is started with its watched or
                // limited packages, or stopped otherwise; a start failure shows a toast but keeps
                // the tunnel.
                if (this.prefs.isRulesWatcherEnabled()) {
                    ArrayList watchedPackages = this.dataLimitStore.getWatchedPackages(network);
                    if (!this.handler.startRulesWatcher(watchedPackages)) {
                        Toast.makeText(this.service, R.string.failed_to_start_app_monitor, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    this.handler.stopRulesWatcher();
                }
                ArrayList limitedPackages = this.dataLimitStore.getLimitedPackages();
                if (!limitedPackages.isEmpty()) {
                    if (!this.handler.startLimitWatcher(limitedPackages)) {
                        Toast.makeText(this.service, R.string.failed_to_start_data_limit_watcher, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    this.handler.stopLimitWatcher();
                }
                AppLog.info("XVpnService: setupVpn: closing old interface");
                // The previous tunnel is closed only after the new one is established and the
                // setup steps above have run; the timestamp feeds the next establish's spacing.
                closeInterface(this.oldInterface);
                this.lastInterfaceChangeTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            AppLog.warn("XVpnService: setupVpn: establishing: exception: " + e);
            stopVpn(true);
            this.settingUp = false;
            return;
        }
        WakeLockHelper.release(this.service);
    }

    /**
     * Starts a new thread running LockedRunnable with this service and replaces the reference;
     * establish interrupts the running updater before a rebuild.
     */
    public final void startUpdaterThread() {
        this.updaterThread = new Thread(new LockedRunnable(5, this));
        this.updaterThread.start();
    }

    /**
     * Only interrupts the thread: it neither waits for it nor clears the reference, so the thread
     * ends only if its runnable reacts to the interrupt.
     */
    public final void stopUpdaterThread() {
        if (this.updaterThread != null) {
            try {
                this.updaterThread.interrupt();
            } catch (Exception e) {
                AppLog.info("XVpnService: stopUpdaterThread: " + e);
            }
        }
    }

    /**
     * Returns 2 when the service is stopping (no consent, always-on, prepare error or handler
     * refusal), 3 when there is no network and the service is kept, and 4 when a setup is already
     * running or the build was handed to VpnHandler.establishVpn. On the handoff path settingUp
     * stays true after return.
     */
    public final synchronized int establish(boolean prepared, boolean checkApps, boolean ignorePlay, boolean showToast) {
        AppUtils.handleIfPaidFeatureDisabled(this.service, this.prefs, null, null);
        if (this.settingUp) {
            AppLog.info("XVpnService: setupVpn: already setting, ignored");
            return 4;
        }
        this.settingUp = true;
        AppLog.info("XVpnService: setupVpn: prepared=" + prepared + ", net=" + this.networkType + ", checkNewApps=" + checkApps + ", callback=" + this.callbackRegistered + ", play=" + ignorePlay);
        // The connecting state and notification appear before consent is checked; each failure
        // below replaces them through stopVpn.
        this.prefs.setVpnState(PreferenceStore.VPN_CONNECTING);
        this.profileStore.resetNotification();
        this.profileStore.updateNotification(this.service, this.prefs, null, this.connectedSince, true);
        // Callers that already ran the consent flow pass prepared=true and skip this.
        if (!prepared) {
            Object prepareVpn = prepareVpn(this.service);
            AppLog.info("XVpnService: setupVpn: prepareVpn: " + prepareVpn);
            // An Intent means user consent is still needed: the service stops, the notification
            // shade is closed below API 31, and the main activity is opened through
            // ProfileStore.createMainIntent.
            if (prepareVpn instanceof Intent) {
                MessageHelper.show(0, this.service, getResources().getString(R.string.alert_start_blocking));
                AppLog.warn("XVpnService: setupVpn: can't prepareVpn, stop service");
                stopVpn(true);
                this.settingUp = false;
                try {
                    if (Build.VERSION.SDK_INT < 31) {
                        sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
                    }
                } catch (Exception e) {
                    AppLog.warn(MessageHelper.TAG + "closeNotificationPanel: " + e);
                }
                try {
                    ProfileStore.createMainIntent(this, true).send();
                } catch (Exception e2) {
                    AppLog.warn("XVpnService: setupVpn: start activity: " + e2);
                }
                return 2;
            } else if (prepareVpn instanceof Integer) {
                int intValue = ((Integer) prepareVpn).intValue();
                if (intValue == 3) {
                    AppLog.warn("XVpnService: setupVpn: can't prepareVpn because of always-on mode, stop service");
                    stopVpn(true);
                    this.settingUp = false;
                    return 2;
                } else if (intValue == 4) {
                    AppLog.warn("XVpnService: setupVpn: can't prepareVpn because of exception, stop service");
                    stopVpn(true);
                    this.settingUp = false;
                    return 2;
                }
            }
        }
        // With the network callback registered, no connectivity and keepServiceWithoutNetwork take
        // the interface down but keep the service, returning 3.
        if (this.callbackRegistered && !AppUtils.isNetworkConnected(this.service) && this.prefs.keepServiceWithoutNetwork()) {
            AppLog.warn("XVpnService: setupVpn: no active network, keep service");
            MessageHelper.show(0, this.service, this.service.getResources().getString(R.string.toast_no_network));
            stopVpn(false);
            this.settingUp = false;
            return 3;
        }
        // Spacing of 2000 ms after the last interface change, applied only while a previous
        // interface is still referenced; a change 500 ms ago gives a delay of 1500, and one 2500
        // ms ago gives 0.
        long delay = 0;
        if (this.oldInterface != null) {
            delay = 2000 - (System.currentTimeMillis() - this.lastInterfaceChangeTime);
            if (delay < 0) {
                delay = 0;
            }
            AppLog.warn("XVpnService: setupVpn: wait for closing old interface: " + delay);
        }
        // The current interface becomes the old one and stays open until setupVpnInterface closes
        // it after the replacement is up; the updater thread is interrupted meanwhile.
        this.oldInterface = this.vpnInterface;
        if (this.oldInterface != null) {
            AppLog.info("XVpnService: setupVpn: stopping current");
            stopUpdaterThread();
        }
        if (!this.handler.establishVpn(checkApps, ignorePlay, showToast, delay)) {
            AppLog.warn("XVpnService: setupVpn: failed to establishVpn, stop service");
            stopVpn(true);
            this.settingUp = false;
            return 2;
        }
        return 4;
    }

    /**
     * With true it closes everything, clears both references, sets the state to off and stops the
     * service. With false it closes the interfaces but keeps the service and the references, sets
     * interface-down and keeps the byte count and connect time in the notification. Both paths
     * drop the cached ad-host addresses and stamp lastInterfaceChangeTime.
     */
    public final synchronized void stopVpn(boolean stopService) {
        closeInterface(this.vpnInterface);
        closeInterface(this.oldInterface);
        this.admobHosts = null;
        this.lastInterfaceChangeTime = System.currentTimeMillis();
        stopUpdaterThread();
        if (stopService) {
            this.oldInterface = null;
            this.vpnInterface = null;
            this.prefs.setVpnState(PreferenceStore.VPN_OFF);
            try {
                // The int overload of stopForeground is used from API 33 and the boolean one below
                // it.
                if (Build.VERSION.SDK_INT >= 33) {
                    stopForeground(1);
                } else {
                    stopForeground(true);
                }
            } catch (Exception e) {
                AppLog.warn("XVpnService: stopVpn: stopForeground: " + e);
            }
            // Notification id 6 is cancelled before the notification is rebuilt on the application
            // context with connectedSince -1.
            if (this.profileStore.notificationManager != null) {
                this.profileStore.notificationManager.cancel(6);
            }
            this.profileStore.resetNotification();
            this.profileStore.updateNotification(getApplicationContext(), this.prefs, null, -1, true);
        } else {
            this.prefs.setVpnState(PreferenceStore.VPN_INTERFACE_DOWN);
            this.profileStore.resetNotification();
            this.profileStore.updateNotification(this.service, this.prefs, AppUtils.formatBytes(this.service, this.reducedBytes), this.connectedSince, true);
        }
        if (stopService) {
            stopSelf();
        }
    }

    /**
     * Accepts null. Close errors are logged and swallowed, so callers can close both interfaces
     * one after the other.
     */
    public static void closeInterface(ParcelFileDescriptor parcelFileDescriptor) {
        if (parcelFileDescriptor != null) {
            try {
                AppLog.info("XVpnService: closeInterface: " + parcelFileDescriptor);
                parcelFileDescriptor.close();
            } catch (Exception e) {
                LogUtil.logError("XVpnService: closeInterface: error: ", e);
            }
        }
    }

    /**
     * Resolves each non-empty host in config_admob_hosts, or the single default host when that
     * setting is empty. Each query blocks the calling thread for up to 3000 ms, and a failure or
     * timeout cancels it and skips the host. admobHosts is replaced by the deduplicated IPv4 and
     * IPv6 results, and true returned, only when at least one address is not already cached, so a
     * result that only loses addresses keeps the old list.
     */
    public final boolean updateAdmobHost(String caller) {
        List list;
        boolean changed = false;
        String configHosts = this.prefs.getString("config_admob_hosts");
        // Splits on '|': "a.example|b.example" gives two hosts, and "a.example||b.example" gives
        // an empty middle entry that the loop skips.
        String[] hosts = TextUtils.isEmpty(configHosts) ? new String[]{"googleads.g.doubleclick.net"} : configHosts.split("\\|");
        ArrayList addresses = new ArrayList();
        int length = hosts.length;
        for (int i = 0; i < length; i++) {
            String host = hosts[i];
            if (!TextUtils.isEmpty(host)) {
                CancellationSignal cancellationSignal = new CancellationSignal();
                try {
                    DnsResolver dnsResolver = DnsResolver.getInstance();
                    CompletableFuture completableFuture = new CompletableFuture();
                    DnsQueryCallback callback = new DnsQueryCallback(completableFuture, host);
                    // Queries on a null network; the future handed to DnsQueryCallback is then
                    // read as a List of InetAddress.
                    dnsResolver.query(null, host, DnsResolver.FLAG_EMPTY, new InlineExecutor(0), cancellationSignal, callback);
                    list = (List) completableFuture.get(3000, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    AppLog.warn(AppUtils.logTag + "resolveHost: Cannot resolve endpoint: " + e);
                    cancellationSignal.cancel();
                    list = null;
                }
                AppLog.warn("XVpnService: " + caller + ": updateAdmobHost: " + host + " > " + (list == null ? "null" : Integer.valueOf(list.size())));
                if (list != null) {
                    for (Object item : list) {
                        InetAddress inetAddress = (InetAddress) item;
                        if ((inetAddress instanceof Inet4Address) || (inetAddress instanceof Inet6Address)) {
                            // Any address missing from the cached list sets changed, which covers
                            // every address when nothing is cached.
                            if (this.admobHosts == null || !this.admobHosts.contains(inetAddress)) {
                                changed = true;
                            }
                            if (!addresses.contains(inetAddress)) {
                                addresses.add(inetAddress);
                            }
                        } else {
                            AppLog.warn("XVpnService: " + caller + ": updateAdmobHost: " + host + " > unknown" + inetAddress);
                        }
                    }
                }
            }
        }
        if (changed) {
            this.admobHosts = addresses;
        }
        AppLog.warn("XVpnService: " + caller + ": updateAdmobHost: hosts=" + hosts.length + ", changed=" + changed);
        return changed;
    }

    /**
     * Returns the consent Intent from VpnService.prepare, 1 when consent is already held, 3 when
     * an always-on condition prevents preparing, or 4 on any other exception; establish branches
     * on exactly these values.
     */
    public static Object prepareVpn(Context context) {
        Intent prepare;
        try {
            prepare = VpnService.prepare(context);
        } catch (IllegalStateException e) {
            AppLog.warn("XVpnService: prepareVpn: unavailable in Legacy Always-on mode");
            MessageHelper.show(1, context, context.getResources().getString(R.string.alert_inform_always_on_vpn));
            return 3;
        } catch (Exception e2) {
            AppLog.warn("XVpnService: prepareVpn: exception: " + e2);
            MessageHelper.show(0, context, context.getResources().getString(R.string.label_problem_occurred));
            return 4;
        }
        if (prepare != null) {
            // Before Android 12, a non-empty always_on_vpn_app secure setting is taken as another
            // always-on VPN and also returns 3; if the setting cannot be read, it counts as empty.
            if (AppUtils.isPreAndroid12()) {
                boolean alwaysOnVpnApp;
                try {
                    alwaysOnVpnApp = !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), "always_on_vpn_app"));
                } catch (SecurityException e3) {
                    AppLog.warn(AppUtils.logTag + "isExistAlwaysOnVpnApp: " + e3);
                    MessageHelper.show(0, context, context.getString(R.string.always_on_mode_not_work_from_s_os));
                    alwaysOnVpnApp = false;
                }
                if (alwaysOnVpnApp) {
                    AppLog.warn("XVpnService: prepareVpn: unavailable in Always-on mode");
                    MessageHelper.show(1, context, context.getResources().getString(R.string.alert_inform_always_on_vpn));
                    return 3;
                }
            }
            AppLog.info("XVpnService: prepareVpn: request user permission");
            return prepare;
        }
        AppLog.info("XVpnService: prepareVpn: already got user permission");
        return 1;
    }

    /**
     * Sends action_check_admob_host to this service, using CompatServiceStarter's foreground start
     * on API 26+ and startService below; failures are only logged.
     */
    public static void checkAdmobHost(ContextWrapper contextWrapper) {
        try {
            Intent intent = new Intent(contextWrapper, XVpnService.class);
            intent.setAction("action_check_admob_host");
            if (Build.VERSION.SDK_INT >= 26) {
                CompatServiceStarter.startForegroundService(contextWrapper, intent);
            } else {
                contextWrapper.startService(intent);
            }
        } catch (Exception e) {
            LogUtil.logError("XVpnService: checkAdmobHost: ", e);
        }
    }

    /**
     * Starts with an empty trigger, no wake lock and toasts enabled.
     */
    public static boolean startVpn(Context context, boolean preparedVpn, boolean checkNewApps, boolean resetReducedBytes) {
        return sendStartVpn(context, "", false, preparedVpn, checkNewApps, resetReducedBytes, true);
    }

    /**
     * Packs the arguments into an action_start_vpn intent for onStartCommand; ignore_google_play
     * is always false from here. Returns false only when acquiring the wake lock or starting the
     * service throws.
     */
    public static boolean sendStartVpn(Context context, String triggerMethod, boolean wakeupNeeded, boolean preparedVpn, boolean checkNewApps, boolean resetReducedBytes, boolean showToastNeeded) {
        try {
            if (wakeupNeeded) {
                WakeLockHelper.acquire(context, WakeLockHelper.DEFAULT_TIMEOUT);
            }
            Intent intent = new Intent(context, XVpnService.class);
            intent.setAction("action_start_vpn");
            intent.putExtra("trigger_method", triggerMethod);
            intent.putExtra("wakeup_needed", wakeupNeeded);
            intent.putExtra("prepared_vpn", preparedVpn);
            intent.putExtra("check_new_apps", checkNewApps);
            intent.putExtra("reset_reduced_bytes", resetReducedBytes);
            intent.putExtra("ignore_google_play", false);
            intent.putExtra("show_toast_needed", showToastNeeded);
            if (Build.VERSION.SDK_INT >= 26) {
                CompatServiceStarter.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
            return true;
        } catch (Exception e) {
            LogUtil.logError("XVpnService: sendStartVpn: ", e);
            return false;
        }
    }

    /**
     * Stop counterpart of sendStartVpn; onStartCommand handles this action with stopVpn(true).
     */
    public static void sendStopVpn(Context context, String triggerMethod, boolean wakeupNeeded) {
        try {
            if (wakeupNeeded) {
                WakeLockHelper.acquire(context, WakeLockHelper.DEFAULT_TIMEOUT);
            }
            Intent intent = new Intent(context, XVpnService.class);
            intent.setAction("action_stop_vpn");
            intent.putExtra("trigger_method", triggerMethod);
            intent.putExtra("wakeup_needed", wakeupNeeded);
            if (Build.VERSION.SDK_INT >= 26) {
                CompatServiceStarter.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            LogUtil.logError("XVpnService: sendStopVpn: ", e);
        }
    }
}
