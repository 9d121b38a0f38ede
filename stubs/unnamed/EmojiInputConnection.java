// Stand-in for emoji2 EmojiInputConnection: passes every call to the wrapped connection.
package unnamed;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class EmojiInputConnection extends InputConnectionWrapper {
    public final EditText editText;

    public EmojiInputConnection(EditorInfo info, InputConnection connection, EditText editText) {
        // Ignores info, which EmojiInputConnection updates through EmojiCompat.
        super(connection, false);
        this.editText = editText;
    }
}
