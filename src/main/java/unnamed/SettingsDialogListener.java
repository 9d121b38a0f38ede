/*
 * Dialog button listener that ignores which button was pressed and reports the answer fixed at
 * construction to its DialogClickListener.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Dialog button that forwards a fixed answer to a DialogClickListener: kind 1 = yes, 0 = no.
 */
public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final DialogClickListener listener;
    public final byte kind;

    public SettingsDialogListener(DialogClickListener listener, byte kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any kind other than 1, not only 0, is reported as false.
        listener.onResult(kind == 1);
    }
}
