package com.google.android.gms.internal.play_billing;

import prefs.PreferenceStore;
import unnamed.AppLog;
import unnamed.LogUtil;

/**
 * App helpers: the app's error log and a few one-line helpers. Not Play Billing code, though
 * they live in its package.
 */
public final class E0_2 {
    private E0_2() {
    }

    /** Logs an error message with its exception. */
    public static void q(String msg, Exception e) {
        LogUtil.logError(msg, e);
    }

    /** Stores a boolean preference as "true"/"false". */
    public static void p(PreferenceStore prefs, boolean value, String key) {
        prefs.putString(key, Boolean.toString(value));
    }

    /** Logs tag + message + exception (same as LogUtil.log). */
    public static void t(StringBuilder sb, String tag, String msg, Exception e) {
        LogUtil.log(sb, tag, msg, e);
    }

    /** A builder holding a followed by b. */
    public static StringBuilder o(String a, String b) {
        return new StringBuilder(a).append(b);
    }
}
