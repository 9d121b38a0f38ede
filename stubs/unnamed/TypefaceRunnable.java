// Stand-in for androidx.core CallbackWithHandler's "typeface retrieved" runnable (a kind class; kind 3).
package unnamed;

import android.graphics.Typeface;

public final class TypefaceRunnable implements Runnable {
    public final CompositeHelper callback;
    public final Typeface typeface;
    public final byte kind;

    public TypefaceRunnable(CompositeHelper callback, Typeface typeface, byte kind) {
        this.callback = callback;
        this.typeface = typeface;
        this.kind = kind;
    }

    /** The font callback role of CompositeHelper has no members in this code, so there is nothing to notify. */
    @Override
    public void run() {
    }
}
