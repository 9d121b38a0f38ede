/*
 * Holds the provider's table URIs as constants, so every caller uses the same URI objects. The
 * aliases further down are extra names for the same five values, not separate tables.
 */
package data;

import android.net.Uri;

/**
 * URIs of the app's content provider (common/XProvider). Each table URI is exactly
 * content://&lt;authority&gt;/&lt;table&gt;; a preference is addressed as preference/&lt;key&gt;.
 * Callers use two spellings (XProvider's camel case, the list screens' capitals); both name the
 * same URI objects.
 */
public final class NetworkUsageProvider {
    public static final String AUTHORITY = "dev.example.android.netblocker.provider";

    /**
     * Each URI is parsed once, when the class is loaded.
     */
    public static final Uri PREFERENCE_URI = Uri.parse("content://" + AUTHORITY + "/preference");
    public static final Uri APPS_URI = Uri.parse("content://" + AUTHORITY + "/apps");
    public static final Uri PROFILES_URI = Uri.parse("content://" + AUTHORITY + "/profiles");
    public static final Uri SCHEDULER_URI = Uri.parse("content://" + AUTHORITY + "/scheduler");
    public static final Uri GROUPS_URI = Uri.parse("content://" + AUTHORITY + "/app_groups");

    /** The apps table (used with apps columns such as data_limit_reached and package). */
    public static final Uri CONTENT_URI = APPS_URI;
    /** The apps table; the main screen observes it for usage-related changes. */
    public static final Uri PACKAGES_URI = APPS_URI;
    /** Preference changes (the VPN state is a preference); XProvider notifies below it. */
    public static final Uri STATE_URI = PREFERENCE_URI;

    /**
     * Lower camel-case aliases; == between an alias and its original is true, since both fields
     * hold the same object.
     */
    public static final Uri preferenceUri = PREFERENCE_URI;
    public static final Uri appsUri = APPS_URI;
    public static final Uri profilesUri = PROFILES_URI;
    public static final Uri schedulerUri = SCHEDULER_URI;
    public static final Uri appGroupsUri = GROUPS_URI;

    /**
     * Private constructor: only the static constants are meant to be used.
     */
    private NetworkUsageProvider() {
    }
}
