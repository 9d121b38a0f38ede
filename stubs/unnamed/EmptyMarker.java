// Stand-in for androidx Collection ContainerHelpers' DELETED marker of SparseArrayCompat.
package unnamed;

public final class EmptyMarker {
    public static final Object DELETED = new Object();

    private EmptyMarker() {
    }
}
