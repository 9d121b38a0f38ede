/*
 * Constant holder only; its private constructor keeps it from being instantiated.
 */
package adsupport;

/** Shared constants of the ads glue. TAG prefixes the ads log lines. */
public final class AdsConstants {
    public static final String TAG = "Ads: ";

    private AdsConstants() {
    }
}
