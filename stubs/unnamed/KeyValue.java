// Stand-in for kotlin Pair as passed to androidx.core bundleOf.
package unnamed;

public class KeyValue {
    public final String first;
    public final Object second;

    public KeyValue(String first, Object second) {
        this.first = first;
        this.second = second;
    }
}
