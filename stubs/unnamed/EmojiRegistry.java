// Stand-in for emoji2 EmojiCompat: init callbacks under a lock and the load state (here never loaded).
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EmojiRegistry {
    /** EmojiCompat.LOAD_STATE_DEFAULT: no emoji font was loaded. */
    public static final int LOAD_STATE_DEFAULT = 3;

    private static final EmojiRegistry INSTANCE = new EmojiRegistry();

    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final ArrayList<InitCallback> initCallbacks = new ArrayList<>();

    /**
     * Never throws, unlike EmojiCompat.get, which throws before EmojiCompat is initialized.
     */
    public static EmojiRegistry get() {
        return INSTANCE;
    }

    public int getLoadState() {
        return LOAD_STATE_DEFAULT;
    }
}
