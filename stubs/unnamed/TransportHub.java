// Stand-in for Google datatransport TransportRuntime: hands out factories that support no encoding.
package unnamed;

import android.content.Context;

import java.util.Collections;

public class TransportHub {
    private static final TransportHub INSTANCE = new TransportHub();

    public static void initialize(Context context) {
    }

    public static TransportHub getInstance() {
        return INSTANCE;
    }

    /** The factory supports no encoding, so callers that need one disable their logging. */
    public TransportFactoryHolder newFactory(Destinations destination) {
        TransportFactoryHolder holder = new TransportFactoryHolder();
        holder.supportedEncodings = Collections.emptySet();
        holder.target = new TransportTarget();
        holder.hub = this;
        return holder;
    }
}
