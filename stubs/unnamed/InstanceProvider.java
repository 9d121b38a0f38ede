// Stand-in for the Google Mobile Ads internal dependency provider that builds an executor.
package unnamed;

public interface InstanceProvider {
    Object createExecutor();
}
