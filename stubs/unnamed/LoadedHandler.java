// Stand-in for Google Mobile Ads LoadedHandler: the /jsLoaded message handler.
package unnamed;

public class LoadedHandler {
    public LoadedHandler(Params params, long startTime, EngineRequest request, JsEngine engine) {
    }
}
