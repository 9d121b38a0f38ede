// Stand-in for the Google Mobile Ads remote creator that loads the query-info generator: no ads SDK, so none loads.
package unnamed;

import android.content.Context;

public class GeneratorLoader {
    public GeneratorLoader(ClientFactory factory, Context context, AdapterCreator creator) {
    }

    /** Returns null: no generator is available, so query-info requests report a failure. */
    public Object load(Context context, boolean remote) {
        return null;
    }
}
