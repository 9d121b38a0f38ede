/*
 * Shows a screen for one app package that is named by the launching intent's "package_name" extra.
 * If a "reblock_intent" PendingIntent is attached, the screen fires it, clears the app's
 * notification and closes without building any UI. Otherwise it starts loading an ad, reads the
 * package's data-limit flag from NetworkUsageProvider, and reads its block state from
 * DataLimitStore, either per Wi-Fi/mobile or as one combined flag. It then wires the option
 * buttons to ClickHandler codes and posts an ActivityTask. The wifiBlocked/mobileBlocked flags
 * filled here are the state that updateInUsePackage sends to the VPN service, through the bound
 * binder if there is one and by intent otherwise.
 */
package dev.soldavo.android.netblocker.appmonitor;

import compat.CompatServiceStarter;

import base.VpnServiceBinder.VpnServiceConnection;
import unnamed.AppLog;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ads.AdEventListener;
import unnamed.LogUtil;

import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.vpn.XVpnService;

import adconfig.AdConfig;

import base.BaseActivity;
import base.VpnServiceBinder;

import ads.AdPolicy;
import ads.AdManager;

import data.DataLimitStore;

import tasks.ActivityTask;
import tasks.ClickHandler;

import data.NetworkUsageProvider;
import unnamed.AppUtils;
import util.ProfileStore;

public class UnblockActivity extends BaseActivity {
	public static final int NO_FLAGS = 0;
	/**
	 * Set to this only in onCreate's UI branch, and used as the Context in the static
	 * updateInUsePackage.
	 */
	public UnblockActivity activity;
	public VpnServiceConnection serviceConnection;
	public VpnServiceBinder vpnService;
	public Handler handler;
	public AdManager adManager;
	/**
	 * Set to 0 once the ad load is requested and to -1 when loadAd reports failure; volatile so a
	 * write on one thread is seen by reads on another.
	 */
	public volatile int adState;
	public String packageName;
	public String appLabel;
	/**
	 * Selects which option container showProgress reveals: alternateOptionsView when true,
	 * optionsView when false.
	 */
	public boolean dataLimitReached;
	public DataLimitStore settingsStore;
	public boolean interstitialShown;
	/**
	 * All start false in onCreate; in combined (non per-network) mode wifiBlocked and
	 * mobileBlocked are always set together.
	 */
	public boolean wifiBlocked, mobileBlocked, wifiUnblocked, mobileUnblocked;
	public View progressView, optionsView, alternateOptionsView;
	/**
	 * Makes handleBackPressed run its work at most once per activity instance.
	 */
	public boolean backPressed;

	/**
	 * Tries the bound binder first and returns on success; a null binder or a RemoteException
	 * falls through to the intent path, so the update is attempted at most twice and failures are
	 * only logged.
	 */
	public static void updateInUsePackage(
		UnblockActivity activity,
		String pkgName,
		boolean wifiOrMobileUnblocked,
		boolean wifiBlocked,
		boolean mobileBlocked
	) {
		VpnServiceBinder binder = activity.vpnService;
		if (binder != null) {
			try {
				binder.updateInUsePackage(pkgName, wifiOrMobileUnblocked, wifiBlocked, mobileBlocked);
				return;
			} catch (RemoteException e) {
				AppLog.warn("UnblockActivity: updateInUsePackage: " + e);
			}
		}
		// Not bound (or the call failed): deliver the update to the VPN service by intent
		UnblockActivity context = activity.activity;
		try {
			Intent intent = new Intent(context, XVpnService.class);
			intent.setAction("action_update_package");
			intent.putExtra("package_name", pkgName);
			intent.putExtra("unblocked", wifiOrMobileUnblocked);
			intent.putExtra("blocked_wifi", wifiBlocked);
			intent.putExtra("blocked_mobile", mobileBlocked);
			// On Android 8.0 and later a background app may not call startService, so the intent
			// is started as a foreground service there.
			if (Build.VERSION.SDK_INT >= 26) {
				CompatServiceStarter.startForegroundService(context, intent);
			} else {
				context.startService(intent);
			}
		} catch (Exception e) {
			LogUtil.logError("XVpnService: updateInUsePackage: ", e);
		}
	}

	/**
	 * INVISIBLE keeps a view's space in the layout while GONE removes it. For example,
	 * dataLimitReached=true with show=false gives optionsView GONE and alternateOptionsView
	 * VISIBLE. It dereferences all three views, so it must not run before onCreate assigns them.
	 */
	public final void showProgress(boolean show) {
		progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		if (dataLimitReached) {
			optionsView.setVisibility(View.GONE);
			alternateOptionsView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
		} else {
			optionsView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
			alternateOptionsView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void handleBackPressed() {
		if (backPressed) {
			AppLog.warn("UnblockActivity: handleBackPressed: already");
			return;
		}
		backPressed = true;
		// The progress indicator is shown first; the posted task then runs on a later pass of the
		// main looper.
		showProgress(true);
		handler.post(new ActivityTask(this, 0));
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// adManager stays null when onCreate finished early, which is why it is checked. The ad is
		// reloaded only when the orientation actually changed and an ad had loaded.
		if (adManager != null && adManager.orientation != newConfig.orientation) {
			AppLog.debug("UnblockActivity: onConfigurationChanged");
			if (adManager.loaded) {
				// The show flag here comes from prefs.isAdsShown(), while onCreate uses
				// AdPolicy.shouldShowAds.
				adManager.loadAd(
					this,
					null,
					"ca-app-pub-0000000000000000/0000000000",
					prefs.isAdsShown(),
					prefs.isAdPersonalized()
				);
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a Parcelable and acted on only if it turns out to be a PendingIntent.
		Parcelable reblockIntent = null;
		if (getIntent() != null) {
			packageName = getIntent().getStringExtra("package_name");
			reblockIntent = getIntent().getParcelableExtra("reblock_intent");
		}
		AppLog.debug("UnblockActivity: onCreate: package=" + packageName + ", intent=" + (reblockIntent != null));
		// Without a package there is nothing to show, so the activity closes before any layout or
		// field is set up.
		if (packageName == null) {
			finish();
			return;
		}
		// On this path none of the UI fields are created, and finish() runs whether or not send()
		// or the notification cancel succeeded.
		if (reblockIntent instanceof PendingIntent) {
			try {
				((PendingIntent) reblockIntent).send();
				new ProfileStore(this).cancelAppNotification(AppUtils.getApplicationUid(this, packageName));
			} catch (Exception e) {
				LogUtil.logError("UnblockActivity: onCreate: send reblock intent failed: ", e);
			}
			finish();
		} else {
			setContentView(R.layout.app_unblock_activity);
			activity = this;
			// Bound to the main looper so that ActivityTask always runs on the UI thread.
			handler = new Handler(getMainLooper());
			settingsStore = new DataLimitStore(activity);
			adManager = new AdManager(activity, AdConfig.DEFAULT);
			adManager.listener = new AdEventListener(2, this);
			adState = 0;
			boolean shouldShowAds = AdPolicy.shouldShowAds(activity, prefs);
			boolean success = adManager.loadAd(
				this,
				null,
				"ca-app-pub-0000000000000000/0000000000",
				shouldShowAds,
				prefs.isAdPersonalized()
			);
			// A failed load leaves adState at -1 for code that reads it later.
			if (!success) {
				adState = -1;
			}
			// Whether this package has reached its data limit
			boolean limitReached = false;
			// try-with-resources closes the cursor. Only the first row matching the package
			// counts, and a stored 1 means the limit was reached. A null or empty cursor, or any
			// exception, leaves the value false.
			try (Cursor cursor = settingsStore.context.getContentResolver()
					.query(NetworkUsageProvider.CONTENT_URI, null, "package=?", new String[]{packageName}, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					limitReached = cursor.getInt(cursor.getColumnIndex("data_limit_reached")) == 1;
				}
			} catch (Exception e) {
				limitReached = false;
				LogUtil.log(new StringBuilder(), DataLimitStore.TAG, "isDataLimitReached: ", e);
			}
			dataLimitReached = limitReached;
			// These are reset before the block state is read below, so a package with no stored
			// block keeps them false.
			mobileUnblocked = false;
			wifiUnblocked = false;
			wifiBlocked = mobileBlocked = false;
			appLabel = AppUtils.getApplicationName(activity, packageName);

			progressView = findViewById(R.id.llProgressContainer);
			optionsView = findViewById(R.id.optionContainer);
			alternateOptionsView = findViewById(R.id.alternateOptionContainer);
			// The three views above must be assigned before this call.
			showProgress(true);
			handler.post(new ActivityTask(this, 1));

			((TextView) findViewById(R.id.txtAppName)).setText(appLabel);
			View limitReachedView = findViewById(R.id.llLimitReached);
			limitReachedView.setVisibility(dataLimitReached ? View.VISIBLE : View.GONE);
			ImageView imgIcon = findViewById(R.id.imgIcon);
			// A null icon leaves the layout's default image in place.
			Drawable icon = AppUtils.getAppIcon(activity, packageName, false);
			if (icon != null) {
				imgIcon.setImageDrawable(icon);
			}
			// Each ClickHandler receives a distinct integer, from 0 to 5, that identifies the
			// control it was attached to.
			imgIcon.setOnClickListener(new ClickHandler(this, 0));
			findViewById(R.id.btnNone).setOnClickListener(new ClickHandler(this, 1));
			findViewById(R.id.btnOnce).setOnClickListener(new ClickHandler(this, 2));
			findViewById(R.id.btnForever).setOnClickListener(new ClickHandler(this, 3));
			findViewById(R.id.btnForever_wifi).setOnClickListener(new ClickHandler(this, 4));
			findViewById(R.id.btnForever_mobile).setOnClickListener(new ClickHandler(this, 5));

			ImageView imgBlockedWifi = findViewById(R.id.imgBlockedWifi);
			ImageView imgBlockedMobile = findViewById(R.id.imgBlockedMobile);
			ImageView imgBlocked = findViewById(R.id.imgBlocked);
			// Per-network mode queries type 1 for wifiBlocked and type 2 for mobileBlocked;
			// combined mode queries type 0 and copies the result to both flags.
			boolean perNetworkBlocking = prefs.isBlockPerNetworkType();
			if (perNetworkBlocking) {
				imgBlocked.setVisibility(View.GONE);
				imgBlockedWifi.setVisibility(View.VISIBLE);
				imgBlockedMobile.setVisibility(View.VISIBLE);
				wifiBlocked = settingsStore.isBlocked(packageName, 1);
				if (wifiBlocked) {
					wifiBlocked = true;
					imgBlockedWifi.setImageResource(R.drawable.ic_unhide_blocked_wifi);
				} else if (dataLimitReached) {
					imgBlockedWifi.setImageResource(R.drawable.ic_unhide_blocked_wifi);
				} else {
					imgBlockedWifi.setImageResource(R.drawable.ic_unhide_unblocked_wifi);
				}
				mobileBlocked = settingsStore.isBlocked(packageName, 2);
				if (mobileBlocked) {
					mobileBlocked = true;
					imgBlockedMobile.setImageResource(R.drawable.ic_unhide_blocked_mobile);
				} else if (dataLimitReached) {
					imgBlockedMobile.setImageResource(R.drawable.ic_unhide_blocked_mobile);
				} else {
					imgBlockedMobile.setImageResource(R.drawable.ic_unhide_unblocked_mobile);
				}
			} else {
				imgBlocked.setVisibility(View.VISIBLE);
				imgBlockedWifi.setVisibility(View.GONE);
				imgBlockedMobile.setVisibility(View.GONE);
				boolean all = settingsStore.isBlocked(packageName, 0);
				if (all) {
					wifiBlocked = true;
					mobileBlocked = true;
					imgBlocked.setImageResource(R.drawable.ic_unhide_blocked_all);
				} else if (dataLimitReached) {
					imgBlocked.setImageResource(R.drawable.ic_unhide_blocked_all);
				} else {
					imgBlocked.setImageResource(R.drawable.ic_unhide_unblocked_all);
				}
			}
		}
	}

	@Override
	public final void onDestroy() {
		AppLog.debug("UnblockActivity: onDestroy");
		try {
			// serviceConnection is null when no binding was made; an unbind failure is logged so
			// that teardown still continues.
			if (serviceConnection != null) {
				unbindService(serviceConnection);
			}
		} catch (Exception e) {
			LogUtil.logError("UnblockActivity: unbindService: ", e);
		}
		// Cleared so that any later updateInUsePackage call uses the intent path.
		vpnService = null;
		if (adManager != null) {
			adManager.destroy();
		}
		super.onDestroy();
	}
}
