/*
 * Watches content changes for the main screen and reacts by kind. Kinds 0 and 1 debounce: each
 * change cancels the pending reload and posts it again 500 ms later, so only the last change of a
 * burst reloads the list or re-runs the current search. Kind 2 reads the stored VPN state and
 * updates the switch. Once the state is on or interface-down, it ends the turning-on phase and
 * re-enables the controls.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import dev.soldavo.android.netblocker.MainActivity;
import prefs.PreferenceStore;

/**
 * Content observer of the main screen, by kind. 0: apps table changed (package added, removed or
 * changed); 1: usage-related change. Both reload the list silently (or re-run the search), at
 * most once per burst of changes. 2: preference change: the VPN switch follows the stored state,
 * and once a start settles (state 1, 2 or 3) the controls are given back.
 */
public final class DataObserver extends ContentObserver {
    public static final long RELOAD_DELAY_MS = 500;

    public final MainActivity activity;
    public final Handler handler;
    public final byte kind;
    /**
     * One fixed Runnable instance, so removeCallbacks can find and cancel the reload posted by an
     * earlier change.
     */
    public final Runnable reload = this::reload;

    public DataObserver(MainActivity activity, Handler handler, byte kind) {
        super(handler);
        this.activity = activity;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (kind == 2) {
            final int state = activity.prefs.getVpnState(PreferenceStore.VPN_OFF);
            // While turning on, an off state is not pushed to the switch, so the switch does not
            // flip back to off during the start.
            if (!activity.vpnTurningOn || state != PreferenceStore.VPN_OFF) {
                activity.updateVpnSwitch(state);
            }
            if (activity.vpnTurningOn && (state == PreferenceStore.VPN_ON || state == PreferenceStore.VPN_INTERFACE_DOWN)) {
                activity.vpnTurningOn = false;
                activity.setControlsEnabled(true, false);
            }
            return;
        }
        handler.removeCallbacks(reload);
        handler.postDelayed(reload, RELOAD_DELAY_MS);
    }

    public void reload() {
        if (activity.isFinishing() || activity.appListAdapter == null) {
            return;
        }
        if (activity.searchMode) {
            activity.searchAppList(activity.searchEditText.getText().toString(), false);
        }
        else {
            activity.refreshAppList(false, true);
        }
    }
}
