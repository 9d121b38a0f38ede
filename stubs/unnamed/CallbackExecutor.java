// Stand-in for the androidx.core font-request callback executor (CallbackWithHandler's handler executor).
package unnamed;

public interface CallbackExecutor {
    void execute(Runnable task);
}
