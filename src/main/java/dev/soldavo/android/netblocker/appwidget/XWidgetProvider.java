/*
 * Receives the home-screen widget's broadcasts. Update and option-change events are handed to
 * XWidgetUpdateService.scheduleUpdate, which rebuilds the views in a job. The custom
 * "action_change_profile" broadcast, whose template XWidgetUpdateService attaches to the profile
 * list, applies the chosen profile, records its id, and either restarts the VPN when it is on or
 * connecting or else asks for a widget refresh, ending with a toast. requestUpdate sends a
 * standard update broadcast back to this provider, which reaches onUpdate through super.onReceive.
 */
package dev.soldavo.android.netblocker.appwidget;

import profile.WidgetLaunchHelper;

import unnamed.AppLog;

import prefs.PreferenceStore;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import unnamed.LogUtil;

import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.setting.SettingsActivity;
import dev.soldavo.android.netblocker.vpn.XVpnService;

import data.DataLimitStore;

import billing.FeatureCatalog;

import util.ProfileStore;

public class XWidgetProvider extends AppWidgetProvider {
	/**
	 * Only caller 4 with the flag set adds the feature extras. The request code and target are the
	 * same on every call, so FLAG_UPDATE_CURRENT makes the latest call's extras apply to every
	 * PendingIntent returned from here.
	 */
	public static PendingIntent buildSettingsIntent(
		XWidgetUpdateService service,
		int callerId,
		boolean useJustSelectedFeatureIfHidden
	) {
		Intent intent = new Intent(service, SettingsActivity.class);
		intent.putExtra("caller_id", callerId);
		if (callerId == 4 && useJustSelectedFeatureIfHidden) {
			intent.putExtra("feature_product_id", (String) FeatureCatalog.productIds.get(6));
			intent.putExtra("feature_name", service.getString(R.string.feature_active_name_block_mode));
		}
		return PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Collects the ids of all of this provider's widgets and broadcasts ACTION_APPWIDGET_UPDATE to
	 * itself, so the refresh goes onReceive, then super.onReceive, then onUpdate, then
	 * scheduleUpdate. Any failure is only logged.
	 */
	public static void requestUpdate(Context context) {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, XWidgetProvider.class));
			Intent widgetIntent = new Intent(context, XWidgetProvider.class);
			widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
			PendingIntent pendingUpdate = PendingIntent.getBroadcast(
				context,
				0,
				widgetIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
			);
			pendingUpdate.send();
		} catch (Exception e) {
			LogUtil.logError("XWidgetProvider: requestUpdate failed: ", e);
		}
	}

	@Override
	public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		AppLog.debug("XWidgetProvider: onAppWidgetOptionsChanged");
		try {
			int[] widgetIds = { appWidgetId };
			XWidgetUpdateService.scheduleUpdate(context, widgetIds);
		} catch (Exception e) {
			LogUtil.logError("XWidgetProvider: onAppWidgetOptionsChanged failed: ", e);
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only the custom action is handled here; every intent, this one included, still goes to
		// super.onReceive for the standard widget dispatch.
		if (intent != null && "action_change_profile".equals(intent.getAction())) {
			AppLog.debug("XWidgetProvider: onReceive: " + intent.getAction());
			// Ends true only when the profile was applied and no VPN restart failed; it chooses
			// which of the two final toasts is shown.
			boolean held = false;
			long profileId;
			String profileName = "";
			String selectedApps;
			try {
				profileId = intent.getLongExtra("extra_profile_id", -1);
				profileName = intent.getStringExtra("extra_profile_name");
				selectedApps = intent.getStringExtra("extra_profile_selected_uids");
				DataLimitStore dataLimitStore = new DataLimitStore(context);
				ProfileStore profileStore = new ProfileStore(context);
				// A false result skips the preference and VPN steps and leads to the
				// profile_on_connecting toast.
				held = WidgetLaunchHelper.applyProfile(selectedApps, dataLimitStore, profileStore);
				if (held) {
					PreferenceStore settingsStore = null;
					boolean startFailed = false;
					try {
						settingsStore = new PreferenceStore(context, false);
						settingsStore.putString("profile_id_last_applied", Long.toString(profileId));
						int st = settingsStore.getVpnState(PreferenceStore.VPN_OFF);
						// The VPN is restarted only when it is on or connecting, and startVpn
						// returning false marks the start as failed. In any other state the widget
						// is only refreshed.
						if (st == PreferenceStore.VPN_ON || st == PreferenceStore.VPN_CONNECTING) {
							startFailed = !XVpnService.startVpn(context, false, false, false);
						} else {
							requestUpdate(context);
						}
					} catch (Exception e) {
						// The profile has been applied already, so it is still reported as held
						LogUtil.logError("XWidgetProvider: onReceive: " + intent.getAction() + " error: ", e);
					}
					// startFailed can become true only after settingsStore was built, so
					// updateNotification is never handed the initial null. Clearing held makes the
					// connecting toast follow the failure toast.
					if (startFailed) {
						requestUpdate(context);
						AppLog.warn("XWidgetProvider: onReceive: sendStartVpn failed");
						Toast.makeText(
							context,
							context.getResources().getString(R.string.profile_on_connected_failed),
							Toast.LENGTH_SHORT
						).show();
						profileStore.resetNotification();
						profileStore.updateNotification(context.getApplicationContext(), settingsStore, null, -1, true);
						held = false;
					}
				}
			} catch (Exception e) {
				// Any exception, including one from applyProfile or the store constructors, counts
				// as not held.
				held = false;
				LogUtil.logError("XWidgetProvider: onReceive: " + intent.getAction() + " error: ", e);
			}
			if (held) {
				Toast.makeText(
					context,
					context.getResources().getString(R.string.profile_on_op_is_held, profileName),
					Toast.LENGTH_SHORT
				).show();
			} else {
				Toast.makeText(
					context,
					context.getResources().getString(R.string.profile_on_connecting, profileName),
					Toast.LENGTH_SHORT
				).show();
			}
		}
		super.onReceive(context, intent);
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		AppLog.debug("XWidgetProvider: onUpdate");
		try {
			// All ids given here go into a single job; the call is dropped if a job is already
			// pending.
			XWidgetUpdateService.scheduleUpdate(context, appWidgetIds);
		} catch (Exception e) {
			LogUtil.logError("XWidgetProvider: onUpdate failed: ", e);
		}
	}
}
