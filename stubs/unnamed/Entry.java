// Stand-in for WorkManager Entry: ConstraintController (a constraint listener).
package unnamed;

public class Entry {
    public Object key;
    public Object value;

    public void dispatch(Object key, Object value) {
    }
}
