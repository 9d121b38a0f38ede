// Stand-in for Google Mobile Ads LoadStateHolder: holds a load state (AtomicInteger: 0 pending, 1 loaded, -1 failed).
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public class LoadStateHolder {
    public Object state = new AtomicInteger(0);
}
