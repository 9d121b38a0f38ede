/*
 * Drives a Quick Settings tile that shows the VPN state stored in PreferenceStore and toggles the
 * VPN on tap. onBind asks the system to put the tile into listening state, which leads to
 * onStartListening mapping the stored state onto the tile. onClick defers through unlockAndRun
 * while the device is locked and otherwise calls handleToggle, which sends either a stop
 * PendingIntent to XVpnService or the start PendingIntent from ProfileStore. Failures in sending
 * are logged rather than thrown.
 */
package dev.soldavo.android.netblocker.quicksetting;

import tasks.LockedRunnable;

import unnamed.AppLog;

import prefs.PreferenceStore;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

import unnamed.LogUtil;

import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.vpn.XVpnService;

import util.ProfileStore;

public class XTileService extends android.service.quicksettings.TileService {
  public static final int DEFAULT_ID = 0;

  public XTileService() {
    AppLog.debug("XTileService:init");
    prefs = new PreferenceStore(this, false);
  }

  /**
   * Created in the constructor, so every callback can read it.
   */
  public final PreferenceStore prefs;

  @Override
  public final IBinder onBind(Intent intent) {
    AppLog.debug("XTileService:onBind");
    // Requesting listening state on each bind makes the system call onStartListening, so the tile
    // is refreshed from stored state even if it changed while the tile was not listening.
    requestTileUpdate(this);
    return super.onBind(intent);
  }

  @Override
  public final void onTileAdded() {
    super.onTileAdded();
    AppLog.debug("XTileService:onTileAdded");
    // The tile is still added when unsupported; the user only gets a long toast naming the app.
    if (!prefs.isSupported()) {
      Toast.makeText(
              this,
              String.format(getString(R.string.toast_can_not_msg), getString(R.string.app_name)),
              Toast.LENGTH_LONG)
          .show();
    }
  }

  @Override
  public final void onStartListening() {
    super.onStartListening();
    Tile tile = getQsTile();
    if (tile == null) {
      return;
    }
    if (prefs.isEnabled()) {
      // A missing stored state reads as VPN_OFF, so the tile then shows inactive.
      int vpnStatus = prefs.getVpnState(PreferenceStore.VPN_OFF);
      AppLog.debug("XTileService:onStartListening: status=" + vpnStatus);
      if (vpnStatus == PreferenceStore.VPN_ON) {
        tile.setState(Tile.STATE_ACTIVE);
      } else if (vpnStatus == PreferenceStore.VPN_CONNECTING) {
        // Connecting is shown as unavailable rather than active or inactive.
        tile.setState(Tile.STATE_UNAVAILABLE);
      } else {
        tile.setState(Tile.STATE_INACTIVE);
      }
    } else {
      AppLog.debug("XTileService:onStartListening: disabled");
      tile.setState(Tile.STATE_UNAVAILABLE);
    }
    // The new state only reaches the system UI after updateTile.
    tile.updateTile();
  }

  @Override
  public final void onClick() {
    super.onClick();
    AppLog.debug("XTileService:onClick");
    if (isLocked()) {
      AppLog.info("XTileService:onClick: locked");
      // While the device is locked the toggle is not run here; it is handed to unlockAndRun.
      unlockAndRun(new LockedRunnable(1, this));
      return;
    }
    handleToggle();
  }

  /** Stops the VPN when it is running, otherwise starts it. */
  public final void handleToggle() {
    // Only VPN_ON counts as running, so a connecting or off state leads to a start request.
    if (prefs.getVpnState(PreferenceStore.VPN_OFF) == PreferenceStore.VPN_ON) {
      try {
        Intent intent = new Intent(this, XVpnService.class);
        intent.putExtra("notification_id", 3);
        intent.setAction("action_stop_vpn");
        PendingIntent pendingIntent =
            PendingIntent.getService(
                this, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        pendingIntent.send();
      } catch (Exception e) {
        // A send failure such as a canceled PendingIntent is logged so the tap never crashes the
        // service.
        LogUtil.logError("XTileService:handleToggle: stop: ", e);
      }
    } else {
      try {
        PendingIntent pendingIntent = ProfileStore.getStartVpnIntent(this, false);
        pendingIntent.send();
      } catch (Exception e) {
        LogUtil.logError("XTileService:handleToggle: start: ", e);
      }
    }
  }

  /**
   * Static so other components can ask for a tile refresh without a service instance; any failure
   * is only logged.
   */
  public static void requestTileUpdate(Context context) {
    try {
      ComponentName componentName = new ComponentName(context, XTileService.class);
      TileService.requestListeningState(context, componentName);
    } catch (Exception e) {
      LogUtil.logError("XTileService:requestTileUpdate: ", e);
    }
  }
}
