// Stand-in for WorkManager ForegroundSetter: SettableFuture for the worker foreground info.
package unnamed;

public class ForegroundSetter {
    public Object value;

    /**
     * Always true, even if set twice, unlike SettableFuture.
     */
    public boolean set(Object value) {
        this.value = value;
        return true;
    }
}
