// Stand-in for a Google Mobile Ads dependency provider of the worker pool.
package unnamed;

public interface WorkerPoolProvider {
    Object provide();
}
