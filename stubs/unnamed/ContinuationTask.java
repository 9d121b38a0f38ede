// Stand-in for Play services tasks ContinuationTask: ContinueWithCompletionListener (result task and continuation).
package unnamed;

public class ContinuationTask {
    public Object result;
    public Object continuation;
}
