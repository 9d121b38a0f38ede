// Stand-in for Google Mobile Ads TimeoutRunnable: fails the engine request when loading takes too long.
package unnamed;

import java.util.ArrayList;

public class TimeoutRunnable implements Runnable {
    private final EngineRequest request;

    public TimeoutRunnable(Params params, EngineRequest request, JsEngine engine, ArrayList scripts, long startTime, byte kind) {
        this.request = request;
    }

    @Override
    public void run() {
        request.fail();
    }
}
