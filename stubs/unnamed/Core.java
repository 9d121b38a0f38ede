// Stand-in for Google Mobile Ads Core: the SDK core (referrer checker and error reporter).
package unnamed;

import android.util.Log;

public final class Core {
    public static final Core instance = new Core();
    public final Checker checker = new Checker();
    public final Errors errors = new Errors();

    public static final class Errors {
        public void report(String where, Throwable t) {
            Log.w("Ads", where, t);
        }

        public void reportNow(String where, Throwable t) {
            Log.w("Ads", where, t);
        }
    }
}
