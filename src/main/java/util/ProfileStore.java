package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.vpn.XVpnService;
import prefs.PreferenceStore;
import unnamed.AppLog;

/**
 * The VPN status notification (and the per-app notifications of the app monitor).
 * {@link #updateNotification} builds the notification from the VPN state pref:
 * 1 on (with the blocked-bytes text and a chronometer from connectedSince), 2 off,
 * 3 waiting for a network, 4 connecting. Given the VPN service it calls startForeground, given
 * any other context it posts the notification. A per-app notification uses the tag
 * {@link #APP_NOTIFICATION_TAG} and the app's uid as id; cancelAppNotification = cleanUid.
 */
public class ProfileStore {
    public static final String CHANNEL_STATUS = "vpn_status";
    public static final String CHANNEL_APPS = "app_monitor";
    public static final int NOTIFICATION_ID_MAIN = 5;
    public static final int NOTIFICATION_ID_EXTRA = 6;
    public static final String APP_NOTIFICATION_TAG = "app";

    public final Context context;
    public final NotificationManager notificationManager;
    private Notification.Builder builder;
    private int builtState = -1;
    private String lastText;

    public ProfileStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification channels (API 26+): the quiet status channel and the app monitor's. */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationChannel status = new NotificationChannel(CHANNEL_STATUS, context.getString(R.string.notification_channel_status), NotificationManager.IMPORTANCE_LOW);
        status.setShowBadge(false);
        manager.createNotificationChannel(status);
        NotificationChannel apps = new NotificationChannel(CHANNEL_APPS, context.getString(R.string.app_monitor), NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(apps);
    }

    /** Opens the main screen; with startVpn the screen turns the firewall on (asking consent). */
    public static PendingIntent createMainIntent(Context context, boolean startVpn) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (startVpn) {
            intent.setAction("action_start_vpn");
        }
        return PendingIntent.getActivity(context, startVpn ? 1 : 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Starts XVpnService with action_start_vpn (already prepared or not). */
    public static PendingIntent getStartVpnIntent(Context context, boolean preparedVpn) {
        Intent intent = new Intent(context, XVpnService.class);
        intent.setAction("action_start_vpn");
        intent.putExtra("trigger_method", "tile");
        intent.putExtra("prepared_vpn", preparedVpn);
        intent.putExtra("show_toast_needed", true);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        if (Build.VERSION.SDK_INT >= 26) {
            return PendingIntent.getForegroundService(context, 2, intent, flags);
        }
        return PendingIntent.getService(context, 2, intent, flags);
    }

    private static int smallIcon(Context context) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.ic_lock_lock;
    }

    private Notification.Builder newBuilder(Context ctx) {
        Notification.Builder b = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(ctx, CHANNEL_STATUS)
                : new Notification.Builder(ctx);
        b.setSmallIcon(smallIcon(ctx));
        b.setShowWhen(false);
        b.setOnlyAlertOnce(true);
        return b;
    }

    private Notification build(Context ctx, int state, String reducedText, long connectedSince, boolean force) {
        if (builder == null || builtState != state || force) {
            builder = newBuilder(ctx);
            builtState = state;
        }
        String title;
        String text = null;
        boolean ongoing = true;
        switch (state) {
            case PreferenceStore.VPN_ON:
                title = ctx.getString(R.string.notification_firewall_on);
                if (reducedText != null) {
                    text = ctx.getString(R.string.notification_blocked_ps, reducedText);
                }
                break;
            case PreferenceStore.VPN_INTERFACE_DOWN:
                title = ctx.getString(R.string.notification_waiting_for_network);
                break;
            case PreferenceStore.VPN_CONNECTING:
                title = ctx.getString(R.string.notification_starting);
                break;
            default:
                title = ctx.getString(R.string.notification_firewall_off);
                text = ctx.getString(R.string.notification_tap_to_turn_on);
                ongoing = false;
                break;
        }
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setOngoing(ongoing);
        builder.setAutoCancel(!ongoing);
        builder.setContentIntent(createMainIntent(ctx, state == PreferenceStore.VPN_OFF));
        if (state == PreferenceStore.VPN_ON && connectedSince > 0) {
            builder.setWhen(connectedSince);
            builder.setShowWhen(true);
            builder.setUsesChronometer(true);
        } else {
            builder.setShowWhen(false);
            builder.setUsesChronometer(false);
        }
        lastText = title + "|" + text;
        return builder.build();
    }

    /** Drops the cached notification so the next update builds it anew. */
    public void resetNotification() {
        builder = null;
        builtState = -1;
        lastText = null;
    }

    /**
     * Shows the status notification for the current VPN state. reducedText is the blocked-bytes
     * text (null = none; shown only while blocked data usage is on), connectedSince the start of the connection in ms (-1 = none). Without
     * force an unchanged text is not posted again.
     */
    public void updateNotification(Context ctx, PreferenceStore prefs, String reducedText, long connectedSince, boolean force) {
        try {
            int state = prefs.getVpnState(PreferenceStore.VPN_OFF);
            String before = lastText;
            Notification notification = build(ctx, state, prefs.isUpdaterEnabled() ? reducedText : null, connectedSince, force);
            if (ctx instanceof Service) {
                ((Service) ctx).startForeground(NOTIFICATION_ID_MAIN, notification);
            } else if (notificationManager != null && (force || !lastText.equals(before))) {
                notificationManager.notify(NOTIFICATION_ID_MAIN, notification);
            }
        } catch (Exception e) {
            AppLog.e("ProfileStore: updateNotification: " + e);
        }
    }

    /**
     * The connected notification of a running VPN, made the service's foreground notification.
     * False when it could not be shown.
     */
    public boolean showVpnNotification(Context ctx, PreferenceStore prefs, String reducedText, long connectedSince) {
        try {
            Notification notification = build(ctx, PreferenceStore.VPN_ON, prefs.isUpdaterEnabled() ? reducedText : null, connectedSince, true);
            if (ctx instanceof Service) {
                ((Service) ctx).startForeground(NOTIFICATION_ID_MAIN, notification);
            } else if (notificationManager != null) {
                notificationManager.notify(NOTIFICATION_ID_MAIN, notification);
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            AppLog.e("ProfileStore: showVpnNotification: " + e);
            return false;
        }
    }

    /** Removes the app monitor's notification of the uid. */
    public void cancelAppNotification(int uid) {
        if (notificationManager != null) {
            try {
                notificationManager.cancel(APP_NOTIFICATION_TAG, uid);
            } catch (Exception e) {
                AppLog.e("ProfileStore: cancelAppNotification: " + e);
            }
        }
    }

    /** The uid's package was removed: its notification goes. */
    public void cleanUid(int uid) {
        cancelAppNotification(uid);
    }

    /**
     * The uid's blocking changed in the list: its notification goes, and a running VPN is set
     * up again so the new rule applies.
     */
    public void onAppChanged(int uid) {
        cancelAppNotification(uid);
        int state = new PreferenceStore(context, false).getVpnState(PreferenceStore.VPN_OFF);
        if (state == PreferenceStore.VPN_ON || state == PreferenceStore.VPN_INTERFACE_DOWN) {
            XVpnService.startVpn(context, false, false, false);
        }
    }
}
