/*
 * Application subclass whose onCreate runs the ads base first and then builds the shared
 * PreferenceStore, so preferences stays null until super.onCreate has returned. It also exposes a
 * static screen-size check for the collapsible banner and public flags that subclasses and screens
 * set.
 */
package app;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import dev.soldavo.android.netblocker.ads.AdsApplication;
import prefs.PreferenceStore;

/**
 * The Application base between the manifest's common.XApplication and the ads base
 * ads.AdsApplication: XApplication -> BaseApplication -> AdsApplication -> Application.
 * It creates the preference store before the subclass's onCreate body runs. The ads base's
 * {@code isStopped} flag (set when the process went to the background) is what the main screen
 * reads to reload its ads on return.
 */
public class BaseApplication extends AdsApplication {
    public static final String TAG = "BaseApplication: ";
    /** The build flavour: 0 is the default one. */
    public static final int buildFlavor = 0;

    /** Flags a subclass sets in its constructor (XApplication: false / true). */
    public boolean featureEnabled = true;
    public boolean defaultEnabled = false;
    /** Set while a child flow runs, cleared when the screen is back. */
    public boolean lockPending;
    public PreferenceStore preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created after super.onCreate, so nothing the ads base does in its own onCreate can use
        // this store.
        preferences = new PreferenceStore(this, false);
    }

    /**
     * The device check for the collapsible banner: an expanded collapsible banner would cover
     * most of a short screen, so it is not used in landscape or below 600 dp of height.
     */
    public static boolean disallowsCollapsibleBanner(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Dividing pixels by density gives dp. For example, 1280 px at density 2.0 is 640 dp,
        // which allows the banner, while 1000 px at 2.0 is 500 dp, which disallows it.
        float heightDp = metrics.heightPixels / metrics.density;
        return heightDp < 600f;
    }
}
