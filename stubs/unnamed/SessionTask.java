// Stand-in for UMP consent SessionTask: preloads the next consent form (none in the stand-in).
package unnamed;

public class SessionTask implements Runnable {
    private final FormManager formManager;

    public SessionTask(FormManager formManager, byte kind) {
        this.formManager = formManager;
    }

    @Override
    public void run() {
    }
}
