// Stand-in for androidx.core bundleOf(vararg pairs): hands back an empty bundle and puts no pairs in it.
package unnamed;

import android.os.Bundle;

public final class BundleFactory {
    private BundleFactory() {
    }

    public static Bundle bundleOf(KeyValue[] pairs) {
        return new Bundle();
    }
}
