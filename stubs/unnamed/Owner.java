// Stand-in for WorkManager Owner: ConstraintTracker (its current state).
package unnamed;

public class Owner {
    public Object value;
}
