/*
 * Immutable pair of ad options. AdManager falls back to DEFAULT when given null and copies
 * autoLoad into its own mutable flag.
 */
package adconfig;

/**
 * Options an AdManager is created with. DEFAULT is the plain interstitial set-up used by the
 * unblock screen (no collapsible banner, no autoload).
 */
public class AdConfig {
    public static final AdConfig DEFAULT = new AdConfig(false, false);

    public final boolean collapsible;
    public final boolean autoLoad;

    public AdConfig(boolean collapsible, boolean autoLoad) {
        this.collapsible = collapsible;
        this.autoLoad = autoLoad;
    }
}
