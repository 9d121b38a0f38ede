// Stand-in for Guava FailureAccess: InternalFutureFailureAccess (a future that can hand over its failure without get).
package unnamed;

public interface FailureAccess {
    Throwable tryGetFailure();
}
