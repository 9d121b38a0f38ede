// Stand-in for WorkManager WorkItem: WorkSpec (only its id is used).
package unnamed;

public class WorkItem {
    public String id;
}
