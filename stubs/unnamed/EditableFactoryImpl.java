// Stand-in for emoji2 EmojiEditableFactory: one shared Editable.Factory.
package unnamed;

import android.text.Editable;

public class EditableFactoryImpl extends Editable.Factory {
    public static final Object LOCK = new Object();
    public static volatile EditableFactoryImpl instance;
    public static Class watcherClass;
}
