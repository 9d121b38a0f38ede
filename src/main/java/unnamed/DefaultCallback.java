/*
 * Logs whatever result it receives together with its kind and does nothing else.
 */
package unnamed;

/**
 * Default billing callback (kind 12): the result is only logged.
 */
public final class DefaultCallback {
    public final byte kind;

    public DefaultCallback(byte kind) {
        this.kind = kind;
    }

    public void onResult(Object result) {
        AppLog.d("DefaultCallback " + kind + ": " + result);
    }
}
