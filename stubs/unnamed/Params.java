// Stand-in for Google Mobile Ads Params: javascript engine parameters.
package unnamed;

import android.content.Context;

public class Params {
    public Context context;
    public AdSignals signals;
    public String javascriptPath;
}
