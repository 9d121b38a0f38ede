// Stand-in for androidx.activity.result ActivityResultCallback: receives the result of a launched activity.
package unnamed;

public interface ActivityResultHandler {
    void onActivityResult(Object result);
}
