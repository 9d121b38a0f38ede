// Stand-in for Google datatransport TransportRuntime: hands out no instance and no factory, so callers that need one disable their logging.
package unnamed;

import android.content.Context;

public class TransportHub {
    public static void initialize(Context context) {
    }

    public static TransportHub getInstance() {
        // Always null; datatransport's TransportRuntime gives an instance once initialized.
        return null;
    }

    public TransportFactoryHolder newFactory(Destinations destination) {
        return null;
    }
}
