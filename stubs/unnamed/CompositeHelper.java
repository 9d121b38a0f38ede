// Stand-in for four library classes merged under one name: emoji2 EmojiEditTextHelper, a Room open-helper
// delegate (WorkDatabase_Impl's schema statics), an androidx.sqlite helper and an androidx.core font callback.
package unnamed;

import android.widget.EditText;

public class CompositeHelper {
    /** Emoji role: the kind-4 DispatchWrapper helper; Room role: the WorkDatabase_Impl. */
    public Object target;
    public final byte kind;

    /** Emoji role (EmojiEditTextHelper): the helper adds the emoji watcher and editable factory. */
    public CompositeHelper(EditText editText) {
        this.kind = 0;
        this.target = new DispatchWrapper(editText, (byte) 4);
    }

    /** androidx.sqlite role (kind 24). */
    public CompositeHelper(SessionConfig config, byte kind) {
        this.kind = kind;
        this.target = config;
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
