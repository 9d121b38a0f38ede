/*
 * Turns a click on any button into a positive or negative answer decided by kind.
 */
package settings;

import android.content.DialogInterface;

/**
 * A dialog button that forwards its click to an inner listener as a positive (kind 1) or
 * negative (kind 0) answer. A null inner listener does nothing.
 */
public class DialogButtonListener implements DialogInterface.OnClickListener {
    public final DialogInterface.OnClickListener listener;
    public final int kind;

    public DialogButtonListener(DialogInterface.OnClickListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // The actual which value is ignored. For example, kind 1 always sends BUTTON_POSITIVE
            // and any other kind sends BUTTON_NEGATIVE.
            listener.onClick(dialog, kind == 1 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
