// Stand-in for androidx Collection SparseArrayCompat: sorted int keys, values, removed slots marked EmptyMarker.DELETED.
package unnamed;

import java.util.Arrays;

public final class IndexedArray {
    public int[] keys = new int[4];
    public Object[] values = new Object[4];
    /**
     * Counts DELETED slots too, since nothing here compacts them as SparseArrayCompat does.
     */
    public int size;

    public Object get(int key) {
        int i = IconUtils.binarySearch(size, key, keys);
        if (i < 0 || values[i] == EmptyMarker.DELETED) {
            return null;
        }
        return values[i];
    }

    public void put(int key, Object value) {
        int i = IconUtils.binarySearch(size, key, keys);
        if (i >= 0) {
            values[i] = value;
            return;
        }
        i = ~i;
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        System.arraycopy(keys, i, keys, i + 1, size - i);
        System.arraycopy(values, i, values, i + 1, size - i);
        keys[i] = key;
        values[i] = value;
        size++;
    }

    public void remove(int key) {
        int i = IconUtils.binarySearch(size, key, keys);
        if (i >= 0) {
            values[i] = EmptyMarker.DELETED;
        }
    }
}
