// Stand-in for Google Mobile Ads JsEngine: the javascript engine around an ad web view.
package unnamed;

import java.util.HashMap;

public class JsEngine {
    public AdWebView webView;
    public final HashMap<String, Object> handlers = new HashMap<>();

    public void registerHandler(String path, Object handler) {
        handlers.put(path, handler);
    }

    public static void runOnUi(Runnable task) {
        AdHandlers.uiHandler.post(task);
    }
}
