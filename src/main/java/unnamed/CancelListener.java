/*
 * Runs when the VPN permission dialog is cancelled, for example by back or a touch outside it, and
 * hands recovery to MainActivity.resetVpnState.
 */
package unnamed;

import android.content.DialogInterface;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Cancel of the VPN permission dialog (kind 1): resets the VPN state and the switch.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;
    public final byte kind;

    public CancelListener(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.resetVpnState();
    }
}
