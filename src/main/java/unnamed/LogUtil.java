/*
 * Builds error-log lines and writes them through AppLog.
 */
package unnamed;

/**
 * Error-log helpers over {@link AppLog}. The four-argument form appends tag, message and the
 * exception to the given builder and logs the result.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void log(StringBuilder sb, String tag, String msg, Throwable e) {
        // A null builder gets a fresh one. A given builder is appended to, so its existing text
        // becomes a prefix of the logged line.
        StringBuilder b = sb == null ? new StringBuilder() : sb;
        b.append(tag).append(msg).append(e);
        AppLog.e(b.toString());
    }

    /** Logs the message followed by the exception. */
    public static void logError(String msg, Throwable e) {
        AppLog.e(msg + e, e);
    }
}
