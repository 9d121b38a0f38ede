// Stand-in for Guava AsyncFuture: ListenableFuture (a future that DispatchRunnable kinds 0 and 24 read or cancel).
package unnamed;

import java.util.concurrent.Future;

public interface AsyncFuture extends Future<Object> {
}
