package unnamed;

/**
 * Error-log helpers over {@link AppLog}. The four-argument form appends tag, message and the
 * exception to the given builder and logs the result (callers name it log, logError or
 * appendAndLogError).
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void log(StringBuilder sb, String tag, String msg, Throwable e) {
        StringBuilder b = sb == null ? new StringBuilder() : sb;
        b.append(tag).append(msg).append(e);
        AppLog.e(b.toString());
    }

    public static void logError(StringBuilder sb, String tag, String msg, Throwable e) {
        log(sb, tag, msg, e);
    }

    public static void appendAndLogError(StringBuilder sb, String tag, String msg, Throwable e) {
        log(sb, tag, msg, e);
    }

    /** Logs the message followed by the exception. */
    public static void logError(String msg, Throwable e) {
        AppLog.e(msg + e, e);
    }

    public static String concat(String s, int i) {
        return s + i;
    }

    public static String concatTwo(StringBuilder sb, String a, String b) {
        StringBuilder out = sb == null ? new StringBuilder() : sb;
        return out.append(a).append(b).toString();
    }
}
