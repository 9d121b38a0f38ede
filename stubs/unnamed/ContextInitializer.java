// Stand-in for Google Mobile Ads ContextInitializer: records the application context.
package unnamed;

import android.content.Context;

public final class ContextInitializer {
    public static Context appContext;

    private ContextInitializer() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
