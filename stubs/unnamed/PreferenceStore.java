// Stand-in for Google Mobile Ads PreferenceStore: the PAIDv2 / GPID preference store (not the app's prefs.PreferenceStore).
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    public static PreferenceStore instance;
    private final SharedPreferences prefs;

    public PreferenceStore(Context context, byte kind) {
        this.prefs = context.getApplicationContext().getSharedPreferences("admob", Context.MODE_PRIVATE);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
