/*
 * Redraws the home-screen widgets in a JobService. scheduleUpdate queues one job under a fixed id,
 * carrying the widget ids, to run without delay; if a job is already pending, the new call returns
 * without merging its ids. For each id, onStartJob builds RemoteViews from the PreferenceStore
 * state: VPN_ON picks the setup button over the feature button, and the profile state picks
 * between the profile list, a buy button and a warning. The list's rows come from
 * XWidgetViewsService, and tapping a row broadcasts "action_change_profile" to XWidgetProvider
 * through a per-widget template.
 */
package dev.soldavo.android.netblocker.appwidget;

import unnamed.AppLog;

import prefs.PreferenceStore;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.RemoteViews;

import unnamed.LogUtil;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;

public class XWidgetUpdateService extends JobService {
	/**
	 * JobScheduler treats jobs with the same id as one job, which is what makes the pending check
	 * below work.
	 */
	private static final int JOB_ID_UPDATE_WIDGET = 2;

	public static void scheduleUpdate(Context context, int[] ids) {
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (scheduler == null) {
			AppLog.warn("XWidgetUpdateService: startService: null");
			return;
		}
		// A queued job will redraw its own ids, but the ids passed in this call are not added to
		// it.
		JobInfo pending = scheduler.getPendingJob(XWidgetUpdateService.JOB_ID_UPDATE_WIDGET);
		if (pending != null) {
			AppLog.warn("XWidgetUpdateService: startService:job has already been queued");
			return;
		}
		JobInfo.Builder builder = new JobInfo.Builder(
			XWidgetUpdateService.JOB_ID_UPDATE_WIDGET,
			new ComponentName(context, XWidgetUpdateService.class)
		);
		// A JobInfo with no constraint at all is rejected by build(); a zero deadline meets that
		// requirement and lets the job run right away.
		builder.setOverrideDeadline(0);
		PersistableBundle extras = new PersistableBundle();
		// Job extras must be a PersistableBundle, which supports int arrays.
		extras.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		builder.setExtras(extras);
		scheduler.schedule(builder.build());
		AppLog.debug("XWidgetUpdateService: startService:scheduled");
	}

	@Override
	public final boolean onStartJob(JobParameters jobParameters) {
		AppLog.debug("XWidgetUpdateService: onStartJob");
		try {
			PersistableBundle extras = jobParameters.getExtras();
			int[] ids = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			// Null or empty ids leave every widget untouched, and the job still reports that it is
			// done.
			if (ids != null && ids.length > 0) {
				for (int id : ids) {
					RemoteViews rv = new RemoteViews(getPackageName(), R.layout.activity_widget);
					PreferenceStore settingsStore = new PreferenceStore(this, false);
					int vpnState = settingsStore.getVpnState(PreferenceStore.VPN_OFF);
					// Only VPN_ON shows btnSetup; connecting, off or any other state shows
					// btnFeature.
					if (vpnState == PreferenceStore.VPN_ON) {
						rv.setViewVisibility(R.id.btnSetup, View.VISIBLE);
						rv.setViewVisibility(R.id.btnFeature, View.GONE);
					} else {
						rv.setViewVisibility(R.id.btnSetup, View.GONE);
						rv.setViewVisibility(R.id.btnFeature, View.VISIBLE);
					}
					//profile
					boolean hasProfiles = settingsStore.hasProfiles();
					boolean profileSelected = settingsStore.isProfileSelected();
					// With profiles, the list is shown. Without them, profileSelected=false shows
					// the buy button (caller 4, feature extras added) and true shows the warning
					// (caller 4, no feature extras).
					if (hasProfiles) {
						rv.setViewVisibility(R.id.btnProfile, View.VISIBLE);
						rv.setViewVisibility(R.id.btnBuyProfile, View.GONE);
						rv.setViewVisibility(R.id.txtProfileWarning, View.GONE);
						rv.setOnClickPendingIntent(R.id.btnProfile, XWidgetProvider.buildSettingsIntent(this, 3, false));
						Intent intent = new Intent(this, XWidgetViewsService.class);
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
						// Embed extra so it will be truly unique
						intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
						rv.setRemoteAdapter(R.id.listViewProfiles, intent);
						rv.setEmptyView(R.id.listViewProfiles, R.id.txtEmpty);
						//pending intent template
						Intent intentProfile = new Intent(this, XWidgetProvider.class);
						intentProfile.setAction("action_change_profile");
						intentProfile.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);

						// The request code is the widget id, so each widget gets its own template.
						// It is mutable because onReceive reads profile extras that the template
						// does not set, and per-row fill-in intents can add them only to a mutable
						// PendingIntent.
						PendingIntent intentPendingProfile = PendingIntent.getBroadcast(
							this,
							id,
							intentProfile,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
						);
						rv.setPendingIntentTemplate(R.id.listViewProfiles, intentPendingProfile);
					} else {
						if (!profileSelected) {
							rv.setViewVisibility(R.id.btnProfile, View.GONE);
							rv.setViewVisibility(R.id.btnBuyProfile, View.VISIBLE);
							rv.setViewVisibility(R.id.txtProfileWarning, View.GONE);
							rv.setOnClickPendingIntent(R.id.btnBuyProfile, XWidgetProvider.buildSettingsIntent(this, 4, true));
						} else {
							rv.setViewVisibility(R.id.btnProfile, View.GONE);
							rv.setViewVisibility(R.id.btnBuyProfile, View.GONE);
							rv.setViewVisibility(R.id.txtProfileWarning, View.VISIBLE);
							rv.setOnClickPendingIntent(R.id.txtProfileWarning, XWidgetProvider.buildSettingsIntent(this, 4, false));
						}
					}
					//launch main activity
					Intent launcherIntent = new Intent(this, MainActivity.class);
					PendingIntent launcherPendingIntent = PendingIntent.getActivity(
						this,
						0,
						launcherIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
					);
					rv.setOnClickPendingIntent(R.id.imgIcon, launcherPendingIntent);
					//update widget
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
					// The list is told to reload only when an adapter is attached; updateAppWidget
					// then replaces the widget's whole view.
					if (hasProfiles) {
						appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.listViewProfiles);
					}
					appWidgetManager.updateAppWidget(id, rv);
				}
			}
		} catch (Exception e) {
			// An exception also stops the loop, so later ids in the array are not redrawn in this
			// job.
			LogUtil.logError("XWidgetUpdateService: onStartJob failed: ", e);
		}
		// Returning false means all work finished in this call, so jobFinished is never needed.
		return false;
	}

	@Override
	public final boolean onStopJob(JobParameters jobParameters) {
		// Returning false asks the system not to reschedule a job it had to stop.
		return false;
	}
}
