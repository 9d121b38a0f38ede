// Stand-in for UMP consent LazyProvider: a component provider.
package unnamed;

public class LazyProvider {
    private final Object value;

    public LazyProvider(Object value) {
        this.value = value;
    }

    public Object get() {
        return value;
    }
}
