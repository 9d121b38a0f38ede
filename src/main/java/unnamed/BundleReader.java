/*
 * Reads the row list, the icon map and the result extra under fixed keys. From API 33 it uses the
 * class-checked getters, and before that the untyped ones.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Typed Bundle / Intent getters (API 33 and up), with the untyped getters before that.
 */
public final class BundleReader {
    private BundleReader() {
    }

    public static ArrayList getItemList(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and up the elements are checked against ListRow; the older getter does no
            // such check.
            return bundle.getParcelableArrayList("item_list", ListRow.class);
        }
        return bundle.getParcelableArrayList("item_list");
    }

    public static Serializable getIconMap(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= 33) {
            return bundle.getSerializable("app_icon_map", HashMap.class);
        }
        final Serializable s = bundle.getSerializable("app_icon_map");
        // Before API 33 anything that is not a HashMap yields null, which matches the typed
        // getter's result for a wrong type.
        return (s instanceof HashMap) ? s : null;
    }

    public static Object getResultData(Intent intent) {
        if (Build.VERSION.SDK_INT >= 33) {
            // Any Parcelable is accepted, so callers must check the concrete type themselves.
            return intent.getParcelableExtra("result_data", Parcelable.class);
        }
        return intent.getParcelableExtra("result_data");
    }
}
