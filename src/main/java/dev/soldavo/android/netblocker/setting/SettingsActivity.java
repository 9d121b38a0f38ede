/*
 * Runs the settings screen of a VPN-based app blocker and ties it to billing, ads, the scheduler
 * and the stored preferences. onCreate binds each row's switch and hint to the stored flags, wires
 * the click listeners, starts the banner, registers a content observer and connects billing; it
 * may then scroll to a row or start a purchase, depending on the launching intent. Billing state
 * lives in productDetails and billingReady: initBillingHelper resets both, onProductsLoaded fills
 * them, and stopBillingHelper and onFinishActivityNeeded mark billing ready with no list.
 * startPurchase and launchPurchase read that state. onResume refreshes the system-dependent
 * switches, rechecks purchases and redraws the free-trial text. onDestroy dismisses the dialogs
 * and releases billing and ads.
 */
package dev.soldavo.android.netblocker.setting;

import unnamed.DispatchRunnable;
import unnamed.GroupManager;

import widgets.ToggleClickListener;
import unnamed.ProfileManager;

import scheduler.SchedulerManager;

import schedule.DisplayModeClickListener;
import schedule.OptionAdapter;
import schedule.SchedulerSettings;

import model.ScheduleGroup;
import dev.soldavo.android.netblocker.scheduler.model.TimeRangeItem;

import settings.ActivityClickListener;
import settings.DialogButtonListener;
import settings.OverlayDeniedListener;
import settings.ProgressCancelListener;
import settings.PurchaseRunnable;
import settings.SettingsClickListener;
import settings.SettingsObserver;
import settings.SwitchLongClickListener;

import unnamed.AppLog;
import util.BillingConnection;
import core.ProductInfo;
import unnamed.ToastCompat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.LogUtil;

import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.common.ui.XScrollView;
import dev.soldavo.android.netblocker.vpn.XVpnService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import base.BaseActivity;
import base.DelayedAction;

import ads.ActivityListener;
import ads.AdManager;
import ads.AdPolicy;

import data.DataLimitStore;

import billing.FeatureCatalog;
import billing.ProductsListener;

import helper.DialogHelper;
import data.NetworkUsageProvider;
import helper.OverlayHelper;
import unnamed.AppUtils;
import util.ProfileStore;

import dialog.ProgressHelper;
import prefs.PreferenceStore;

public class SettingsActivity extends BaseActivity implements ProductsListener, ActivityListener {
   /**
    * Assigned 0 in the static initializer at the end of the class.
    */
   public static final int DEFAULT_FLAGS;

   /**
    * Read by startPurchase to choose between posting to the main handler and starting a worker
    * thread. Set false by initBillingHelper and true by onProductsLoaded, stopBillingHelper,
    * onFinishActivityNeeded, or a failed connect. It is volatile so that writes made on one thread
    * are seen on the others.
    */
   public volatile boolean billingReady = false;
   public AlertDialog errorDialog;
   public AlertDialog warningDialog;
   public AlertDialog overlayPermissionDialog;
   public AlertDialog vpnPermissionDialog;
   public AlertDialog purchaseDialog;
   public AlertDialog purchaseConfirmDialog;
   public AlertDialog rewardDialog;

   public AdManager bannerAds;
   public FeatureCatalog billingHelper;
   public GroupManager groupManager;
   public ProfileManager profileManager;
   public ProgressHelper progressDialogHelper;
   public SchedulerManager schedulerManager;
   public DataLimitStore dataLimitStore;
   /**
    * Set to this in onCreate, so anything that reads it before onCreate gets null.
    */
   public SettingsActivity activityContext;
   /**
    * Null means no product list is held. launchPurchase then reports the product as unavailable
    * and restarts billing instead of searching.
    */
   public volatile List productDetails;
   /**
    * Built when the instance is created, with a main-looper handler. onCreate registers it for the
    * preference URI, and onDestroy unregisters it and sets it to null.
    */
   public SettingsObserver settingsObserver = new SettingsObserver(this, new Handler(Looper.getMainLooper()), 0);
   public Handler mainHandler;

   public Switch alwaysOnSwitch;
   public TextView autoBlockNewAppsHint;
   public Switch batteryOptimizationSwitch;

   public Switch autoBlockNewAppsSwitch;

   public Switch viewBlockedDataUsageSwitch;
   public TextView viewBlockedDataUsageHint;

   public Switch blockPerNetworkTypeSwitch;
   public TextView blockPerNetworkTypeHint;
   public View blockPerNetworkTypeLock;

   public Switch blockSchedulerSwitch;
   public TextView blockSchedulerHint;

   public Switch createGroupSwitch;
   public TextView createGroupHint;
   public View createGroupRow;

   public Switch profilesSwitch;
   public TextView profilesHint;
   public View profilesRow;

   public Switch profilesWidgetSwitch;
   public TextView profilesWidgetHint;
   public View profilesWidgetRow;

   public Switch quickTileSwitch;
   public TextView quickTileHint;
   public Switch appMonitorSwitch;
   public Switch overlayWarningSwitch;

   public TextView trialTimeText;
   public TextView trialRewardText;

   public Switch showAdsSwitch;
   public XScrollView scrollView;
   public View showAdsRow;

   /**
    * Taken from the launching intent's "caller_id" extra, or -1 when the extra is absent. Values 1
    * to 5 choose a row for onCreate to scroll to.
    */
   public int callerId;
   public String featureProductId;
   public String featureName;

   /**
    * Checks or undoes what the scheduler feature needs and returns whether the switch change may
    * go ahead. Enabling fails with a toast when exact alarms are not allowed, when the stored VPN
    * state is -1, or when no alarm could be scheduled. Disabling clears the scheduler and always
    * returns true.
    */
   public static boolean ensureFeaturePrerequisites(SettingsActivity activity, boolean enable) {
      if (enable) {
         // From API 31 on, exact alarms need the user's grant. The method opens the system screen
         // for this package and returns false, so the user must toggle again after granting.
         if (Build.VERSION.SDK_INT >= 31) {
            SchedulerSettings schedulerSettings = activity.schedulerManager.schedulerSettings;
            if (!schedulerSettings.alarmManager.canScheduleExactAlarms()) {
               Toast.makeText(activity.activityContext, R.string.scheduler_allow_exact_alarms, Toast.LENGTH_SHORT).show();
               try {
                  Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
                  intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                  activity.startActivity(intent);
               } catch (Exception e) {
                  LogUtil.log(new StringBuilder(), AppUtils.logTag, "startAllowAlarmsAndRemindersSettings: ", e);
               }
               return false;
            }
         }

         // -1 is the default passed in, so this branch is taken when no VPN state has been stored
         // yet.
         if (activity.prefs.getVpnState(-1) == -1) {
            ToastCompat.makeText(activity.activityContext, R.string.scheduler_requires_vpn_setup, Toast.LENGTH_SHORT).show();
            return false;
         }

         // At least one start or end alarm of a schedule must be set
         SchedulerManager scheduler = activity.schedulerManager;
         // A null or empty group list leaves scheduled false, so enabling is refused with the
         // no-valid-range toast.
         ArrayList groups = scheduler.dialogHelper.loadScheduleGroups();
         boolean scheduled = false;
         if (groups != null && groups.size() > 0) {
            for (Object group : groups) {
               for (Object entry : ((ScheduleGroup) group).timeRanges) {
                  TimeRangeItem item = (TimeRangeItem) entry;
                  // scheduleAlarm is called with true and with false for every range, with no
                  // early exit, so no range is skipped after one call has succeeded. A single
                  // success among all the calls is enough to enable the feature.
                  if (scheduler.scheduleAlarm(item, true)) {
                     scheduled = true;
                  }
                  if (scheduler.scheduleAlarm(item, false)) {
                     scheduled = true;
                  }
               }
            }
         }

         if (!scheduled) {
            ToastCompat.makeText(activity.activityContext, R.string.scheduler_no_valid_time_range, Toast.LENGTH_SHORT).show();
            return false;
         }
      } else {
         // Turning the feature off always succeeds and clears the scheduler before returning true.
         activity.schedulerManager.clear();
      }

      return true;
   }

   /**
    * Clears the product list and readiness before it creates a new catalog, so purchases are not
    * attempted against a stale list while products load. The catalog reports back through
    * onProductsLoaded or onFinishActivityNeeded.
    */
   public final void initBillingHelper() {
      try {
         this.productDetails = null;
         this.billingReady = false;
         this.billingHelper = new FeatureCatalog(this.activityContext, "SettingsActivity: ", this);
         this.billingHelper.connect(FeatureCatalog.TYPE_ALL, null, true, null, null);
      } catch (Exception e) {
         // A failed connect still marks billing ready, so that startPurchase posts directly
         // instead of starting a worker thread. With productDetails null, launchPurchase then
         // reports the product as unavailable.
         this.billingReady = true;
         LogUtil.logError("SettingsActivity: initBillingHelper: ", e);
      }

   }

   /**
    * Starts the billing flow for productId if the loaded list holds it. With no list it dismisses
    * the progress dialog and rebuilds the billing connection, so that a later attempt can find
    * products.
    */
   public static void launchPurchase(SettingsActivity activity, String productId) {
      // A null list means products never loaded or were cleared. Stopping before re-initialising
      // disposes the old catalog first.
      if (activity.productDetails == null) {
         AppLog.info("SettingsActivity: launchPurchase: detail list is null");
         ToastCompat.makeText(0, activity.activityContext, activity.activityContext.getResources().getString(R.string.billing_product_not_available)).show();
         activity.progressDialogHelper.dismiss();
         activity.stopBillingHelper();
         activity.initBillingHelper();
      } else {
         Iterator iterator = activity.productDetails.iterator();

         boolean found = false;
         while (iterator.hasNext()) {
            ProductInfo product = (ProductInfo) iterator.next();
            // The first non-null product whose id matches ends the search. If billingHelper is
            // null, the loop still breaks but found stays false, so the unavailable toast is
            // shown.
            if (product != null && productId.equals(product.productId)) {
               if (activity.billingHelper != null) {
                  activity.billingHelper.launchFlow(activity, product);
                  found = true;
               }
               break;
            }
         }

         if (!found) {
            ToastCompat.makeText(0, activity.activityContext, activity.activityContext.getResources().getString(R.string.billing_product_not_available)).show();
         }

         ProgressHelper progressHelper = activity.progressDialogHelper;
         // The progress dialog's delayed action runs 1000 ms later when a flow was launched and at
         // once otherwise. For example, when the product is missing the toast appears and the
         // action is posted with 0 delay.
         long delay = found ? 1000L : 0L;
         ((Handler) progressHelper.extra).postDelayed(new DelayedAction(14, progressHelper), delay);
      }

   }

   /**
    * Restarts the VPN when the stored state is on or connecting, so that a change in paid features
    * takes effect. It returns true when the VPN is off or restarts, and false when the restart
    * fails or throws.
    */
   public final boolean reconnectVpnAfterPurchase() {
      try {
         int vpnState = this.prefs.getVpnState(PreferenceStore.VPN_OFF);
         if (vpnState == PreferenceStore.VPN_ON || vpnState == PreferenceStore.VPN_CONNECTING) {
            AppLog.info("SettingsActivity: purchase updated > reconnect vpn");
            // On a failed restart it stores VPN_OFF and rebuilds the notification, so the stored
            // state and the notification match the VPN that is not running.
            if (!XVpnService.startVpn(this.activityContext, false, false, true)) {
               ToastCompat.makeText(0, this.activityContext, this.activityContext.getResources().getString(R.string.failed_to_establish_vpn)).show();
               this.prefs.setVpnState(PreferenceStore.VPN_OFF);
               ProfileStore profileStore = new ProfileStore(this.activityContext);
               profileStore.resetNotification();
               profileStore.updateNotification(this.getApplicationContext(), this.prefs, null, -1L, true);
               return false;
            }
         }
         return true;
      } catch (Exception e) {
         LogUtil.logError("SettingsActivity: purchase updated > reconnect vpn failed: ", e);
         return false;
      }
   }

   /**
    * Shows the notification dialog and passes it whether always-on is disabled. While such a
    * dialog is showing, a second call does nothing.
    */
   public final void showNotificationPermissionDialog() {
      boolean disabled = !AppUtils.isAlwaysOnEnabled(this.activityContext);
      if (this.warningDialog == null || !this.warningDialog.isShowing()) {
         try {
            this.warningDialog = DialogHelper.createNotificationDialog(this, disabled);
            this.warningDialog.show();
            DialogHelper.applyDialogStyle(this.warningDialog, false);
         } catch (Exception e) {
            Toast.makeText(this.activityContext, R.string.there_is_an_error_please_try_again, Toast.LENGTH_SHORT).show();
         }

      }
   }

   /**
    * Offers a purchase or a free trial. The positive button forwards to onYes and the neutral
    * button to onNo, each through a DialogButtonListener. While the confirm dialog is showing, a
    * call does nothing.
    */
   public static void showConfirmDialog(SettingsActivity activity, int title, DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
      if (activity.purchaseConfirmDialog == null || !activity.purchaseConfirmDialog.isShowing()) {
         try {
            activity.purchaseConfirmDialog = (new AlertDialog.Builder(activity.activityContext)).setTitle(title).setMessage(R.string.purchase_or_try_paid_feature_message).setCancelable(true).setPositiveButton("          " + activity.activityContext.getString(R.string.buy), new DialogButtonListener(onYes, 1)).setNeutralButton(R.string.free_trial, new DialogButtonListener(onNo, 0)).show();
            DialogHelper.applyDialogStyle(activity.purchaseConfirmDialog, true);
         } catch (Exception e) {
            Toast.makeText(activity.activityContext, R.string.there_is_an_error_please_try_again, Toast.LENGTH_SHORT).show();
         }

      }
   }

   /**
    * Shows the overlay permission dialog only while the app cannot draw overlays, and keeps it in
    * overlayPermissionDialog so that onDestroy can dismiss it.
    */
   public static void showOverlayPermissionDialog(SettingsActivity activity) {
      if (!Settings.canDrawOverlays(activity.activityContext)) {
         OverlayDeniedListener deniedListener = new OverlayDeniedListener(activity);
         activity.overlayPermissionDialog = OverlayHelper.showPermissionDialog(108, activity, new ActivityClickListener(activity, 3), deniedListener);
      }
   }

   /**
    * Shows a cancellable progress dialog that names the feature, then hands productId to a
    * PurchaseRunnable.
    */
   public final void startPurchase(String productId, String featureName) {
      String msg = this.activityContext.getString(R.string.purchasing_ps, featureName);
      // When billing is ready, mode 0 is posted to the main handler after 500 ms. Otherwise mode 1
      // runs on a new thread, and the dialog's cancel listener is given that thread.
      if (this.billingReady) {
         AppLog.info("SettingsActivity: startPurchase: launchPurchase");
         this.progressDialogHelper.show(msg, true, null);
         this.mainHandler.postDelayed(new PurchaseRunnable(this, productId, 0), 500L);
      } else {
         Thread initThread = new Thread(new PurchaseRunnable(this, productId, 1));
         this.progressDialogHelper.show(msg, true, new ProgressCancelListener(1, initThread));
         initThread.start();
      }

   }

   /**
    * Disposes the catalog and clears the list, and marks billing ready even while no catalog
    * exists. A later startPurchase therefore takes the posting path, and launchPurchase's
    * null-list branch rebuilds billing.
    */
   public final void stopBillingHelper() {
      try {
         this.productDetails = null;
         this.billingReady = true;
         if (this.billingHelper != null) {
            this.billingHelper.dispose();
            this.billingHelper = null;
         }
      } catch (Exception e) {
         LogUtil.logError("SettingsActivity: stopBillingHelper: ", e);
      }

   }

   /**
    * Derives the remaining trial time from the stored end time on the since-boot clock, shows it
    * with a wall-clock expiry, and picks the reward minutes to show. It then updates the hints and
    * the locks for paid rows.
    */
   public final void updateFreeTrialInfo() {
      long currentTime = SystemClock.elapsedRealtime();
      long freeTrialBootTime = this.prefs.getFreeTrialEndTime();
      // A negative stored total is treated as 0, meaning no trial period.
      long totalPeriod = this.prefs.getLong("free_trial_period_total");
      if (totalPeriod < 0L) {
         totalPeriod = 0L;
      }

      long remainingTime;
      // An end time at or before now gives 0 rather than a negative remaining time.
      if (freeTrialBootTime <= currentTime) {
         remainingTime = 0L;
      } else {
         remainingTime = freeTrialBootTime - currentTime;
      }

      // Remaining time longer than the whole period is inconsistent. Both stored expiry values are
      // rewritten to now plus the total period, and the method runs again.
      if (remainingTime > totalPeriod) {
         AppLog.warn("SettingsActivity: updateFreeTrialInfo: free trial time is hacked: " + remainingTime + "/" + totalPeriod);
         this.prefs.putString("free_trial_expired_time_since_boot", Long.toString(currentTime + totalPeriod));
         this.prefs.putString("free_trial_expired_time", Long.toString(System.currentTimeMillis() + totalPeriod));
         this.updateFreeTrialInfo();
      } else {
         TimeUnit unit = TimeUnit.MILLISECONDS;
         String timeLeft;
         // Shows the largest whole unit that is not zero. For example, 5,400,000 ms gives 0 days
         // and 1 hour, so the singular hour string is formatted with 1. 36 hours gives 1 day and
         // the singular day string.
         long days = unit.toDays(remainingTime);
         if (days > 0L) {
            if (days == 1L) {
               timeLeft = String.format(this.activityContext.getString(R.string.pd_day_left), Long.valueOf(days));
            } else {
               timeLeft = String.format(this.activityContext.getString(R.string.pd_days_left), Long.valueOf(days));
            }
         } else {
            long hours = unit.toHours(remainingTime);
            if (hours > 0L) {
               if (hours == 1L) {
                  timeLeft = String.format(this.activityContext.getString(R.string.pd_hour_left), Long.valueOf(hours));
               } else {
                  timeLeft = String.format(this.activityContext.getString(R.string.pd_hours_left), Long.valueOf(hours));
               }
            } else {
               long minutes = unit.toMinutes(remainingTime);
               if (minutes > 0L) {
                  if (minutes == 1L) {
                     timeLeft = String.format(this.activityContext.getString(R.string.pd_minute_left), Long.valueOf(minutes));
                  } else {
                     timeLeft = String.format(this.activityContext.getString(R.string.pd_minutes_left), Long.valueOf(minutes));
                  }
               } else {
                  long seconds = unit.toSeconds(remainingTime);
                  // Below one minute, 0 and 1 second both use the singular seconds string.
                  if (seconds < 2L) {
                     timeLeft = String.format(this.activityContext.getString(R.string.pd_second_left), Long.valueOf(seconds));
                  } else {
                     timeLeft = String.format(this.activityContext.getString(R.string.pd_seconds_left), Long.valueOf(seconds));
                  }
               }
            }
         }

         // For example, 3,600,000 ms left with a 24-hour clock gives "<hour left text> - <expires
         // at HH:mm MMM dd, yyyy>", where the time shown is one hour from now.
         if (remainingTime > 0L) {
            String pattern;
            if (DateFormat.is24HourFormat(this.activityContext)) {
               pattern = "HH:mm";
            } else {
               pattern = "hh:mm a";
            }

            long expiredTime = System.currentTimeMillis() + remainingTime;
            timeLeft = new StringBuilder(timeLeft).append(" - ").append(String.format(this.getString(R.string.expires_at_ps), AppUtils.formatDate(pattern + " MMM dd, yyyy", expiredTime))).toString();
         } else if (totalPeriod > 0L) {
            // The trial has just run out. The stored total is zeroed, so this branch runs only on
            // the first refresh after expiry. If turning off paid features changed anything, the
            // VPN is reconnected.
            this.prefs.putString("free_trial_period_total", Long.toString(0L));
            if (AppUtils.handleIfPaidFeatureDisabled(this.activityContext, this.prefs, this.profileManager, this.groupManager)) {
               AppLog.warn("SettingsActivity: onResume: reconnect vpn because feature disabled");
               this.reconnectVpnAfterPurchase();
            }

            totalPeriod = 0L;
         }

         long rewardPeriod = totalPeriod;
         int rewardLevel = 1;
         int minute;
         // The reward level is 2 only while a trial is active and its total period is at least the
         // level-1 cap, 24 hours by default. For example, a 48-hour total gives level 2.
         if (totalPeriod > 0L) {
            minute = this.prefs.getInt("free_trial_reward_l1_max_hour");
            if (minute <= 0) {
               minute = 24;
            }

            if (rewardPeriod >= TimeUnit.HOURS.toMillis((long)minute)) {
               rewardLevel = 2;
            }
         }

         // Unset or non-positive preferences fall back to 60 minutes for level 1 and 10 minutes
         // for level 2. After expiry the total is 0, so the level-1 value is used.
         if (rewardLevel == 1) {
            minute = this.prefs.getInt("free_trial_reward_l1_minute");
            if (minute <= 0) {
               minute = 60;
            }
         } else {
            minute = this.prefs.getInt("free_trial_reward_l2_minute");
            if (minute <= 0) {
               minute = 10;
            }
         }

         this.trialRewardText.setText(this.activityContext.getString(R.string.free_trial_reward_pd, new Object[]{minute}));
         this.trialTimeText.setText(timeLeft);
         // Picks the hint text from whether time remains; only hints currently visible are
         // updated.
         int retryText = remainingTime > 0L ? R.string.free_trial : R.string.paid_feature;
         if (this.autoBlockNewAppsHint.getVisibility() == View.VISIBLE) {
            this.autoBlockNewAppsHint.setText(retryText);
         }

         if (this.viewBlockedDataUsageHint.getVisibility() == View.VISIBLE) {
            this.viewBlockedDataUsageHint.setText(retryText);
         }

         if (this.blockPerNetworkTypeHint.getVisibility() == View.VISIBLE) {
            this.blockPerNetworkTypeHint.setText(retryText);
         }

         if (this.profilesHint.getVisibility() == View.VISIBLE) {
            this.profilesHint.setText(retryText);
         }

         if (this.quickTileHint.getVisibility() == View.VISIBLE) {
            this.quickTileHint.setText(retryText);
         }

         if (this.profilesWidgetHint.getVisibility() == View.VISIBLE) {
            this.profilesWidgetHint.setText(retryText);
         }

         if (this.blockSchedulerHint.getVisibility() == View.VISIBLE) {
            this.blockSchedulerHint.setText(retryText);
         }

         if (this.createGroupHint.getVisibility() == View.VISIBLE) {
            this.createGroupHint.setText(retryText);
         }

         // After the trial ends, the block-per-network-type row shows its lock unless the
         // feature was bought.
         boolean isFreeTrialEndExpired = remainingTime <= 0L;
         if (isFreeTrialEndExpired && !this.prefs.isAutoStartPrompted()) {
            this.blockPerNetworkTypeLock.setVisibility(View.VISIBLE);
         } else {
            this.blockPerNetworkTypeLock.setVisibility(View.GONE);
         }

         // Same rule as the lock above: the profiles switch is shown only after the trial has
         // ended and the matching prompted flag is still false.
         if (isFreeTrialEndExpired && !this.prefs.isVpnAutoStartPrompted()) {
            this.profilesSwitch.setVisibility(View.VISIBLE);
         } else {
            this.profilesSwitch.setVisibility(View.GONE);
         }

         // The create-group switch follows the same rule, using the app-limit prompted flag.
         if (isFreeTrialEndExpired && !this.prefs.isAppLimitPrompted()) {
            this.createGroupSwitch.setVisibility(View.VISIBLE);
         } else {
            this.createGroupSwitch.setVisibility(View.GONE);
         }
      }

   }

   /**
    * Handles request 101. RESULT_OK (-1) goes on to the notification dialog. RESULT_CANCELED (0)
    * on Android 12 or later shows a toast asking the user to check always-on.
    */
   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      AppLog.info("SettingsActivity: onActivityResult:" + requestCode + ", " + resultCode + ", " + (data == null));
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 101) {
         if (resultCode == -1) {
            this.showNotificationPermissionDialog();
         } else if (resultCode == 0 && !AppUtils.isPreAndroid12()) {
            ToastCompat.makeText(this.activityContext, R.string.can_not_prepare_vpn_ask_to_check_always_on, Toast.LENGTH_LONG).show();
         }
      }

   }

   /**
    * Reapplies the banner only when the orientation differs from the one the ad manager holds and
    * an ad is already loaded. This keeps the ad sized to the new layout.
    */
   @Override
   public final void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      if (this.bannerAds != null && this.bannerAds.orientation != newConfig.orientation) {
         AppLog.info("SettingsActivity: onConfigurationChanged");
         if (this.bannerAds.loaded) {
            this.bannerAds.apply(this, this.prefs.isAdsShown(), this.prefs.isAdPersonalized());
         }
      }

   }

   /**
    * Each row is bound the same way. The switch shows the stored value, and the hint is visible
    * while the row's prompted flag is false. Listener codes passed to SettingsClickListener pick
    * what each click does.
    */
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AppLog.info("SettingsActivity: onCreate");
      this.setContentView(R.layout.activity_settings);
      this.activityContext = this;
      this.mainHandler = new Handler(this.getMainLooper());
      this.progressDialogHelper = new ProgressHelper(this);
      this.profileManager = new ProfileManager(this.activityContext);
      this.schedulerManager = new SchedulerManager(this.activityContext);
      View ad = null;
      this.groupManager = new GroupManager(this.activityContext, null, null);
      this.dataLimitStore = new DataLimitStore(this.activityContext);
      // Intent extras are read only on a fresh start. After recreation callerId stays 0 and
      // featureProductId stays null, so the scroll and the automatic purchase are not repeated.
      if (this.getIntent() != null && savedInstanceState == null) {
         this.callerId = this.getIntent().getIntExtra("caller_id", -1);
         this.featureProductId = this.getIntent().getStringExtra("feature_product_id");
         this.featureName = this.getIntent().getStringExtra("feature_name");
      }

      this.findViewById(R.id.settings_back_btn).setOnClickListener(new SettingsClickListener(this, 15));
      this.scrollView = this.findViewById(R.id.settings_scroll_view);
      String[] displayModes = this.activityContext.getResources().getStringArray(R.array.display_options);
      TextView value = this.findViewById(R.id.display_mode_value_tv);
      // A negative stored mode means no mode is set yet. It defaults to 1 when dark is the
      // default, else 0, is stored as a string, and indexes the display_options array.
      int mode = this.prefs.getInt("display_mode");
      if (mode < 0) {
         mode = this.prefs.isDarkDisplayDefault() ? 1 : 0;
         this.prefs.putString("display_mode", Integer.toString(mode));
      }

      value.setText(displayModes[mode]);
      this.findViewById(R.id.display_mode_layout).setOnClickListener(new DisplayModeClickListener(1, this, displayModes, value));
      this.alwaysOnSwitch = this.findViewById(R.id.always_on_switch);
      LinearLayout alwaysOnLayout = this.findViewById(R.id.always_on_layout);
      alwaysOnLayout.setOnClickListener(new SettingsClickListener(this, 16));
      // From Android 12 on, the always-on switch is hidden, but the row stays visible and
      // clickable. onResume sets the switch only on earlier versions.
      if (!AppUtils.isPreAndroid12()) {
         this.alwaysOnSwitch.setVisibility(View.GONE);
      }

      alwaysOnLayout.setVisibility(View.VISIBLE);
      this.findViewById(R.id.always_on_divider).setVisibility(View.VISIBLE);
      this.batteryOptimizationSwitch = this.findViewById(R.id.ignore_battery_optimization_switch);
      LinearLayout batteryOptimizationLayout = this.findViewById(R.id.ignore_battery_optimization_layout);
      batteryOptimizationLayout.setOnClickListener(new SettingsClickListener(this, 0));
      batteryOptimizationLayout.setVisibility(View.VISIBLE);
      this.findViewById(R.id.ignore_battery_optimization_divider).setVisibility(View.VISIBLE);
      this.autoBlockNewAppsSwitch = this.findViewById(R.id.auto_block_new_apps_switch);
      this.autoBlockNewAppsHint = this.findViewById(R.id.auto_block_new_apps_hint);
      this.autoBlockNewAppsSwitch.setChecked(this.prefs.isBlockWhenOff());
      // The auto-block hint is hidden once exact alarms are recorded as set, and shown otherwise.
      if (this.prefs.isExactAlarmSet()) {
         this.autoBlockNewAppsHint.setVisibility(View.GONE);
      } else {
         this.autoBlockNewAppsHint.setVisibility(View.VISIBLE);
      }

      this.autoBlockNewAppsHint.setAlpha(0.8F);
      this.findViewById(R.id.auto_block_new_apps_layout).setOnClickListener(new SettingsClickListener(this, 1));
      this.viewBlockedDataUsageSwitch = this.findViewById(R.id.view_blocked_data_usage_switch);
      this.viewBlockedDataUsageHint = this.findViewById(R.id.view_blocked_data_usage_hint);
      this.viewBlockedDataUsageSwitch.setChecked(this.prefs.isNotificationsEnabled());
      if (this.prefs.isNotificationsPrompted()) {
         this.viewBlockedDataUsageHint.setVisibility(View.GONE);
      } else {
         this.viewBlockedDataUsageHint.setVisibility(View.VISIBLE);
      }

      this.viewBlockedDataUsageHint.setAlpha(0.8F);
      this.findViewById(R.id.view_blocked_data_usage_layout).setOnClickListener(new SettingsClickListener(this, 2));
      this.blockPerNetworkTypeSwitch = this.findViewById(R.id.block_per_network_type_switch);
      this.blockPerNetworkTypeHint = this.findViewById(R.id.block_per_network_type_hint);
      this.blockPerNetworkTypeLock = this.findViewById(R.id.block_per_network_type_lock);
      // The lock here uses the same prompted flag as the hint. updateFreeTrialInfo later overrides
      // the lock based on whether the trial has ended.
      this.blockPerNetworkTypeSwitch.setChecked(this.prefs.isAutoStart());
      if (this.prefs.isAutoStartPrompted()) {
         this.blockPerNetworkTypeHint.setVisibility(View.GONE);
         this.blockPerNetworkTypeLock.setVisibility(View.GONE);
      } else {
         this.blockPerNetworkTypeHint.setVisibility(View.VISIBLE);
         this.blockPerNetworkTypeLock.setVisibility(View.VISIBLE);
      }

      this.blockPerNetworkTypeHint.setAlpha(0.8F);
      this.findViewById(R.id.block_per_network_type_layout).setOnClickListener(new SettingsClickListener(this, 3));
      this.blockSchedulerSwitch = this.findViewById(R.id.block_scheduler_switch);
      this.blockSchedulerHint = this.findViewById(R.id.block_scheduler_hint);
      this.blockSchedulerSwitch.setChecked(this.prefs.isWifiOnly());
      this.blockSchedulerHint.setAlpha(0.8F);
      if (this.prefs.isWifiOnlyPrompted()) {
         this.blockSchedulerHint.setVisibility(View.GONE);
      } else {
         this.blockSchedulerHint.setVisibility(View.VISIBLE);
      }

      this.findViewById(R.id.block_scheduler_toggle).setOnClickListener(new SettingsClickListener(this, 4));
      this.findViewById(R.id.block_scheduler_layout).setOnClickListener(new SettingsClickListener(this, 5));
      this.profilesSwitch = this.findViewById(R.id.profiles_switch);
      this.profilesHint = this.findViewById(R.id.profiles_hint);
      // The profiles and create-group switches always start unchecked. Their visibility, like the
      // hint's, depends only on the prompted flag.
      this.profilesSwitch.setChecked(false);
      this.profilesHint.setAlpha(0.8F);
      if (this.prefs.isVpnAutoStartPrompted()) {
         this.profilesHint.setVisibility(View.GONE);
         this.profilesSwitch.setVisibility(View.GONE);
      } else {
         this.profilesHint.setVisibility(View.VISIBLE);
         this.profilesSwitch.setVisibility(View.VISIBLE);
      }

      this.profilesRow = this.findViewById(R.id.profiles_layout);
      this.profilesRow.setOnClickListener(new SettingsClickListener(this, 6));
      this.quickTileSwitch = this.findViewById(R.id.quick_tile_switch);
      this.quickTileHint = this.findViewById(R.id.quick_tile_hint);
      LinearLayout ipv6Layout = this.findViewById(R.id.quick_tile_layout);
      this.quickTileHint.setAlpha(0.8F);
      ipv6Layout.setVisibility(View.VISIBLE);
      this.findViewById(R.id.quick_tile_divider).setVisibility(View.VISIBLE);
      this.quickTileSwitch.setChecked(this.prefs.isIpv6Enabled());
      if (this.prefs.isIpv6Prompted()) {
         this.quickTileHint.setVisibility(View.GONE);
      } else {
         this.quickTileHint.setVisibility(View.VISIBLE);
      }

      ipv6Layout.setOnClickListener(new SettingsClickListener(this, 7));
      this.profilesWidgetSwitch = this.findViewById(R.id.profiles_widget_switch);
      this.profilesWidgetHint = this.findViewById(R.id.profiles_widget_hint);
      this.profilesWidgetSwitch.setChecked(this.prefs.isDataSaverEnabled());
      this.profilesWidgetHint.setAlpha(0.8F);
      if (this.prefs.isDataSaverPrompted()) {
         this.profilesWidgetHint.setVisibility(View.GONE);
      } else {
         this.profilesWidgetHint.setVisibility(View.VISIBLE);
      }

      this.profilesWidgetRow = this.findViewById(R.id.profiles_widget_layout);
      this.profilesWidgetRow.setOnClickListener(new SettingsClickListener(this, 8));
      this.createGroupSwitch = this.findViewById(R.id.create_group_switch);
      this.createGroupHint = this.findViewById(R.id.create_group_hint);
      this.createGroupSwitch.setChecked(false);
      this.createGroupHint.setAlpha(0.8F);
      if (this.prefs.isAppLimitPrompted()) {
         this.createGroupHint.setVisibility(View.GONE);
         this.createGroupSwitch.setVisibility(View.GONE);
      } else {
         this.createGroupHint.setVisibility(View.VISIBLE);
         this.createGroupSwitch.setVisibility(View.VISIBLE);
      }

      this.createGroupRow = this.findViewById(R.id.create_group_layout);
      this.createGroupRow.setOnClickListener(new SettingsClickListener(this, 9));
      this.trialRewardText = this.findViewById(R.id.free_trial_reward_tv);
      this.trialTimeText = this.findViewById(R.id.free_trial_time_tv);
      View trialRewardButton = this.findViewById(R.id.free_trial_reward_btn);

      trialRewardButton.setOnClickListener(new SettingsClickListener(this, 10));

      Switch hiddenOptionsSwitch = this.findViewById(R.id.hidden_option_switch);
      View hiddenOptionsRow = this.findViewById(R.id.hidden_option_layout);
      View hiddenOptionsDivider = this.findViewById(R.id.hidden_option_divider);
      // The hidden options row and its divider are shown only while app limit is enabled.
      // Long-pressing the purchase tile hands both views to SwitchLongClickListener.
      boolean hiddenOptionsShown = this.prefs.isAppLimitEnabled();
      hiddenOptionsSwitch.setChecked(hiddenOptionsShown);
      if (hiddenOptionsShown) {
         hiddenOptionsRow.setVisibility(View.VISIBLE);
         hiddenOptionsDivider.setVisibility(View.VISIBLE);
      } else {
         hiddenOptionsRow.setVisibility(View.GONE);
         hiddenOptionsDivider.setVisibility(View.GONE);
      }

      hiddenOptionsRow.setOnClickListener(new ToggleClickListener(this, 3, hiddenOptionsSwitch));

      this.appMonitorSwitch = this.findViewById(R.id.app_monitor_switch);
      // A stored "enabled" without overlay permission is corrected to off, and the VPN is
      // reconnected so that the change takes effect.
      if (this.prefs.isAppMonitorEnabled()) {
         if (OverlayHelper.hasOverlayPermission(this.activityContext)) {
            this.appMonitorSwitch.setChecked(true);
         } else {
            this.appMonitorSwitch.setChecked(false);
            this.prefs.setAppMonitorEnabled(false);
            this.reconnectVpnAfterPurchase();
         }
      } else {
         this.appMonitorSwitch.setChecked(false);
      }

      View guidelineView = this.findViewById(R.id.app_monitor_guideline_layout);
      String showSelectAppsGuideLine = this.prefs.getString("app_monitor_show_select_apps_guideline");
      // The guideline is hidden only when a value is stored and does not parse as true. A missing
      // or empty value keeps it visible.
      if (!TextUtils.isEmpty(showSelectAppsGuideLine) && !Boolean.parseBoolean(showSelectAppsGuideLine)) {
         guidelineView.setVisibility(View.GONE);
      }

      this.findViewById(R.id.app_monitor_layout).setOnClickListener(new SettingsClickListener(this, 11));
      this.findViewById(R.id.app_monitor_guideline_close_btn).setOnClickListener(new ToggleClickListener(this, 6, guidelineView));
      this.overlayWarningSwitch = this.findViewById(R.id.app_limit_warning_switch);
      View overlayWarningRow = this.findViewById(R.id.app_limit_warning_layout);
      // Like the app monitor, a stored "enabled" without overlay permission is switched off, but
      // the VPN is not reconnected here.
      if (this.prefs.isOverlayWarningEnabled()) {
         if (Settings.canDrawOverlays(this.activityContext)) {
            this.overlayWarningSwitch.setChecked(true);
         } else {
            this.overlayWarningSwitch.setChecked(false);
            this.prefs.putBoolean("app_limit_warning_enabled", false);
         }
      } else {
         this.overlayWarningSwitch.setChecked(false);
      }

      overlayWarningRow.setOnClickListener(new SettingsClickListener(this, 12));
      View showPurchaseTile = this.findViewById(R.id.purchase_tile);
      showPurchaseTile.setOnClickListener(new SettingsClickListener(this, 13));
      showPurchaseTile.setOnLongClickListener(new SwitchLongClickListener(hiddenOptionsRow, hiddenOptionsDivider));
      this.showAdsSwitch = this.findViewById(R.id.show_ads_switch);
      this.showAdsRow = this.findViewById(R.id.show_ads_layout);
      this.showAdsRow.setOnClickListener(new SettingsClickListener(this, 14));
      this.bannerAds = new AdManager(this.activityContext, null);
      // AdPolicy decides the initial state, and the switch and the banner both follow it.
      boolean showAds = AdPolicy.shouldShowAds(this.activityContext, this.prefs);
      this.showAdsSwitch.setChecked(showAds);
      this.bannerAds.apply(this, showAds, this.prefs.isAdPersonalized());
      this.activityContext.getContentResolver().registerContentObserver(NetworkUsageProvider.preferenceUri, true, this.settingsObserver);
      // Billing connects before any automatic purchase below, so startPurchase sees the readiness
      // this call sets.
      this.initBillingHelper();
      // Caller ids 1 to 5 pick a row to bring into view. Any other value leaves ad null, so
      // nothing scrolls.
      switch (this.callerId) {
         case 0:
         default:
            break;
         case 1:
            ad = this.findViewById(R.id.app_monitor_header);
            break;
         case 2:
            ad = this.createGroupRow;
            break;
         case 3:
            ad = this.profilesRow;
            break;
         case 4:
            ad = this.profilesWidgetRow;
            break;
         case 5:
            ad = this.showAdsRow;
      }

      // Posting to the scroll view delays the scroll until after layout, when the row's position
      // is known.
      if (ad != null) {
         this.scrollView.post(new DispatchRunnable(this, ad, (byte) 11, false));
      }

      // billingReady was just reset by initBillingHelper. Unless it has been set again, this
      // purchase takes startPurchase's worker-thread path.
      if (!TextUtils.isEmpty(this.featureProductId)) {
         this.startPurchase(this.featureProductId, this.featureName);
      }

   }

   /**
    * Releases what onCreate and the dialogs acquired. The observer is unregistered once and set to
    * null, each dialog is dismissed only if it is showing, and billing and ads are disposed last.
    */
   @Override
   public final void onDestroy() {
      super.onDestroy();
      AppLog.info("SettingsActivity: onDestroy");
      if (this.settingsObserver != null) {
         this.getContentResolver().unregisterContentObserver(this.settingsObserver);
         this.settingsObserver = null;
      }

      if (this.purchaseDialog != null && this.purchaseDialog.isShowing()) {
         this.purchaseDialog.dismiss();
      }

      if (this.warningDialog != null && this.warningDialog.isShowing()) {
         this.warningDialog.dismiss();
      }

      if (this.rewardDialog != null && this.rewardDialog.isShowing()) {
         this.rewardDialog.dismiss();
      }

      if (this.purchaseConfirmDialog != null && this.purchaseConfirmDialog.isShowing()) {
         this.purchaseConfirmDialog.dismiss();
      }

      if (this.progressDialogHelper != null) {
         this.progressDialogHelper.dismiss();
      }

      if (this.vpnPermissionDialog != null && this.vpnPermissionDialog.isShowing()) {
         this.vpnPermissionDialog.dismiss();
      }

      if (this.overlayPermissionDialog != null && this.overlayPermissionDialog.isShowing()) {
         this.overlayPermissionDialog.dismiss();
      }

      if (this.errorDialog != null && this.errorDialog.isShowing()) {
         this.errorDialog.dismiss();
      }

      // The profile manager's dialog is dismissed and its adapter is cleared and released.
      if (this.profileManager != null) {
         if (this.profileManager.dialog != null && this.profileManager.dialog.isShowing()) {
            this.profileManager.dialog.dismiss();
         }

         if (this.profileManager.adapter != null) {
            this.profileManager.adapter.clear();
            this.profileManager.adapter = null;
         }
      }

      // The scheduler's helper holds its dialog and its adapter in the dialog and extra fields,
      // and both are released here.
      if (this.schedulerManager != null) {
         ProgressHelper scheduleDialogHelper = this.schedulerManager.dialogHelper;
         AlertDialog scheduleDialog = (AlertDialog) scheduleDialogHelper.dialog;
         if (scheduleDialog != null && scheduleDialog.isShowing()) {
            scheduleDialog.dismiss();
         }

         OptionAdapter scheduleAdapter = (OptionAdapter) scheduleDialogHelper.extra;
         if (scheduleAdapter != null) {
            scheduleAdapter.clear();
            scheduleDialogHelper.extra = null;
         }
      }

      this.stopBillingHelper();
      if (this.bannerAds != null) {
         this.bannerAds.destroy();
      }

   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         this.finish();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   /**
    * Re-reads the always-on and battery state, which can change in system settings while the
    * screen is in the background. It then rechecks purchases and redraws the trial info.
    */
   @Override
   public final void onResume() {
      super.onResume();
      AppLog.info("SettingsActivity: onResume");
      if (AppUtils.isPreAndroid12()) {
         if (AppUtils.isAlwaysOnEnabled(this)) {
            this.alwaysOnSwitch.setChecked(true);
         } else {
            this.alwaysOnSwitch.setChecked(false);
         }
      }

      if (AppUtils.isBatteryUnrestricted(this)) {
         this.batteryOptimizationSwitch.setChecked(true);
      } else {
         this.batteryOptimizationSwitch.setChecked(false);
      }

      try {
         if (this.billingHelper != null) {
            BillingConnection connection = this.billingHelper.connection;
            // Purchases are rechecked only over a connection that is ready. Otherwise
            // onProductsLoaded rechecks once the products arrive.
            if (connection != null && connection.isReady()) {
               this.billingHelper.recheckPurchases("inapp", true, null);
               this.billingHelper.recheckPurchases("subs", false, null);
            }
         }
      } catch (Exception e) {
         LogUtil.logError("SettingsActivity: onResume: recheckPurchases: ", e);
      }

      // Runs on every resume, so the remaining time and the locked rows are current whenever the
      // screen is shown.
      this.updateFreeTrialInfo();
   }

   /** Opens the section named title; this version has one page, which takes that title. */
   public final void loadSection(String title) {
      this.setTitle(title);
   }

   /**
    * Billing callback. It stores the products and marks billing ready, so later purchases post
    * directly, then rechecks in-app and subscription purchases.
    */
   @Override
   public final void onProductsLoaded(ArrayList products) {
      AppLog.info("SettingsActivity: onProductsLoaded:" + products.size());
      this.productDetails = products;
      this.billingReady = true;

      try {
         if (this.billingHelper != null) {
            this.billingHelper.recheckPurchases("inapp", true, null);
            this.billingHelper.recheckPurchases("subs", false, null);
         }
      } catch (Exception e) {
         LogUtil.logError("SettingsActivity: onProductsLoaded: recheckPurchases: ", e);
      }

   }

   /**
    * Billing callback that drops the product list but marks billing ready. A later launchPurchase
    * therefore reports the product unavailable and rebuilds billing.
    */
   @Override
   public final void onFinishActivityNeeded() {
      AppLog.info("SettingsActivity: onFinishActivityNeeded");
      this.productDetails = null;
      this.billingReady = true;
   }

   static {
      DEFAULT_FLAGS = 0;
   }
}
