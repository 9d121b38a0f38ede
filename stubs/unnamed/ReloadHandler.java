// Stand-in for Google Mobile Ads ReloadHandler: the /requestReload message handler.
package unnamed;

public class ReloadHandler {
    public ReloadHandler(Params params, JsEngine engine, MessageListener listener) {
    }
}
