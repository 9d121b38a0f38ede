// Stand-in for a Google Mobile Ads boolean flag: a key with a default value.
package unnamed;

public class BooleanFlag {
    public final String key;
    public final boolean defaultValue;

    public BooleanFlag(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
