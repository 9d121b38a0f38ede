// Stand-in for Google Mobile Ads LoadScript: loads a script page (kind 0) or an html wrapper (kind 1) into the engine.
package unnamed;

public class LoadScript implements Runnable {
    public LoadScript(JsEngine engine, String content, byte kind) {
    }

    @Override
    public void run() {
    }
}
