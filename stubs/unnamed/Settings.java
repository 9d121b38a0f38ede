// Stand-in for Google Mobile Ads Settings: the flag store.
package unnamed;

public final class Settings {
    public static final Settings instance = new Settings();
    public final Store store = new Store();

    public static final class Store {
        /** A flag that holds its own Boolean/Integer value answers with it; any other reads as false. */
        public Object get(Object flag) {
            if (flag instanceof Boolean || flag instanceof Integer) {
                return flag;
            }
            return Boolean.FALSE;
        }
    }
}
