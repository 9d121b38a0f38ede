// Stand-in for Google Mobile Ads Features: a feature gate read by DispatchRunnable kind 26.
package unnamed;

public final class Features {
    public static final Gate reloadGate = new Gate();

    private Features() {
    }

    public static final class Gate {
        public Object get() {
            return Boolean.FALSE;
        }
    }
}
