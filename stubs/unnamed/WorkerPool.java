// Stand-in for a Google Mobile Ads internal type; no member is used by the code.
package unnamed;

public class WorkerPool {
}
