// Stand-in for Google Mobile Ads EngineRequest: the pending javascript-engine result.
package unnamed;

public class EngineRequest {
    public Throwable failure;

    public void failWithError(String where, Throwable t) {
        failure = t;
    }

    public void fail() {
        failure = new IllegalStateException("engine failed");
    }
}
