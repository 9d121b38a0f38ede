// Stand-in for Google Mobile Ads LoadHtml: loads html into the engine.
package unnamed;

public class LoadHtml implements Runnable {
    public LoadHtml(JsEngine engine, String html, byte kind) {
    }

    @Override
    public void run() {
    }
}
