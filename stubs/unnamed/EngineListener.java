// Stand-in for Google Mobile Ads EngineListener: engine-loaded listener.
package unnamed;

import java.util.ArrayList;

public class EngineListener {
    public EngineListener(Params params, ArrayList scripts, long startTime, EngineRequest request, JsEngine engine) {
    }
}
