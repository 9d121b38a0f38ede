/*
 * Handles the OK button of the VPN permission dialog by starting the stored consent intent for a
 * result. A launch failure is logged, shown as an error toast, and undone by resetting the VPN
 * state on the main screen.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;

/**
 * OK of the VPN permission dialog (kind 2): starts the system VPN consent screen for request 101.
 * A failure shows a toast and resets the VPN state.
 */
public final class ConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Intent request;
    public final byte kind;

    public ConfirmListener(MainActivity activity, Intent request, byte kind) {
        this.activity = activity;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The reply comes back to the activity's onActivityResult with request code 101.
            activity.startActivityForResult(request, 101);
        }
        catch (Exception e) {
            AppLog.e("MainActivity: startActivityForResult(vpn) failed: " + e);
            Toast.makeText(activity, R.string.there_is_an_error_please_try_again, Toast.LENGTH_SHORT).show();
            activity.resetVpnState();
        }
    }
}
