// Stand-in for UMP consent ConsentComponents: the consent SDK component graph (one per application).
package unnamed;

import android.app.Activity;

public final class ConsentComponents {
    private static ConsentComponents instance;

    public final Object executor = new TaskExecutor();
    public final Object formManagerProvider;
    public final Object consentInfoProvider;

    private ConsentComponents() {
        FormManager formManager = new FormManager((TaskExecutor) executor);
        formManagerProvider = new LazyProvider(formManager);
        consentInfoProvider = new LazyProvider(new ConsentInfo(this));
    }

    public static synchronized ConsentComponents from(Activity activity) {
        if (instance == null) {
            instance = new ConsentComponents();
        }
        return instance;
    }
}
