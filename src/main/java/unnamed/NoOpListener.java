/*
 * Gives a dialog button a listener that ignores the click, so pressing it only lets the platform
 * dismiss the dialog; kind is stored for the caller and is not read here.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * "Not now" dialog button: does nothing, so the stored flag is kept and the dialog can return.
 */
public final class NoOpListener implements DialogInterface.OnClickListener {
    public final byte kind;

    public NoOpListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing
    }
}
