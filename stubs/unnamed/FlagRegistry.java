// Stand-in for the Google Mobile Ads flag registry: every flag has its default value.
package unnamed;

public final class FlagRegistry {
    public static final FlagRegistry INSTANCE = new FlagRegistry();

    public final Values values = new Values();

    private FlagRegistry() {
    }

    public static final class Values {
        public Object getValue(BooleanFlag flag) {
            return flag.defaultValue;
        }
    }
}
