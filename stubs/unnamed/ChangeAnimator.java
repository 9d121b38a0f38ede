// Stand-in for androidx RecyclerView ChangeAnimator: DefaultItemAnimator (change animations).
package unnamed;

import java.util.ArrayList;

public class ChangeAnimator {
    /** Holders whose change animation is running (mChangeAnimations). */
    public final ArrayList pendingAnimations = new ArrayList();
    /** Batches of ChangeRecord lists waiting to run (mChangesList). */
    public final ArrayList changesList = new ArrayList();
    public long duration = 250L;
}
