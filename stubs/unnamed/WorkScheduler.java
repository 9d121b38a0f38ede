// Stand-in for WorkManager WorkScheduler: DelayedWorkTracker (hands delayed work to the immediate scheduler).
package unnamed;

public class WorkScheduler {
    public static final String TAG = "DelayedWorkTracker";
    public Processor processor;

    public interface Processor {
        void enqueue(WorkItem[] items);
    }
}
