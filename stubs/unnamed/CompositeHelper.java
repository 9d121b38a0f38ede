// Stand-in for four library classes merged under one name: emoji2 EmojiEditTextHelper, a Room open-helper
// delegate (WorkDatabase_Impl's schema statics), an androidx.sqlite helper and an androidx.core font callback.
// No user action reaches the code that creates one, so the constructors keep nothing.
package unnamed;

import android.widget.EditText;

public class CompositeHelper {
    public Object target;

    public CompositeHelper(EditText editText) {
    }

    public CompositeHelper(SessionConfig config, byte kind) {
    }

    /** Room role: the stand-in cannot check a schema. */
    public static SchemaCheckResult validateSchema(SqlDatabase db) {
        throw new UnsupportedOperationException();
    }

    /** Room role: the stand-in has no WorkManager tables to create. */
    public static void createAllTables(SqlDatabase db) {
        throw new UnsupportedOperationException();
    }
}
