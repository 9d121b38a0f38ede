// Stand-in for UMP consent FormManager: the consent form loader (holds the loaded form).
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public class FormManager {
    /** The loaded form; the stand-in never loads one, so it stays empty. */
    public final AtomicReference formRef = new AtomicReference();
    public final Executor executor;

    public FormManager(Executor executor) {
        this.executor = executor;
    }
}
