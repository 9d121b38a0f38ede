// Stand-in for an unidentified Google Play SDK (HsdpLoadingPanel) LoadingPanel: a loading overlay added to the window manager.
package unnamed;

import android.view.View;

public class LoadingPanel {
    public Object windowManager;
    public View view;
}
