// Stand-in for the SDK helper around Context.startForegroundService (API 26, ≈ androidx ContextCompat.startForegroundService).
package compat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class CompatServiceStarter {
    private CompatServiceStarter() {
    }

    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
