// Stand-in for an unidentified library Controller: a controller whose delegate restores from a Bundle (DispatchRunnable kind 4).
package unnamed;

import android.os.Bundle;

public class Controller {
    public Delegate delegate;

    public interface Delegate {
        void onRestore(Bundle state);
    }
}
