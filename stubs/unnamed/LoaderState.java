// Stand-in for androidx Loader LoaderManagerImpl.LoaderViewModel (mCreatingLoader, mLoaders).
package unnamed;

public final class LoaderState {
    public boolean creatingLoader;
    /** Loader id -> LoaderEntry. */
    public final IndexedArray loaders = new IndexedArray();
}
