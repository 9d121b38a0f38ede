// Stand-in for an unidentified library (probably Google Mobile Ads) ToggleController: enables a view when a future succeeds.
package unnamed;

import android.view.View;

public class ToggleController {
    public View toggle;
}
