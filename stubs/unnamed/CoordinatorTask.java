// Stand-in for Play services base CoordinatorTask: SignInCoordinator (its manager, scopes and completion).
package unnamed;

import java.util.Set;

public class CoordinatorTask {
    public ApiManager manager;
    public Set scopes;
    public Completion completion;

    public interface Completion {
        void finish();
    }
}
