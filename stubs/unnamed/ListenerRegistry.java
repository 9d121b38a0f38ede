// Stand-in for the listener registry of an unidentified Google Mobile Ads part.
package unnamed;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ListenerRegistry {
    public final Set<ListenerKey> listeners = new CopyOnWriteArraySet<>();
}
