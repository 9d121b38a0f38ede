/*
 * Click handler switched by kind; only kind 7 does anything, spinning the tapped image and asking
 * the activity to reload its data.
 */
package clicks;

import android.view.View;
import android.widget.ImageView;

import dev.soldavo.android.netblocker.datausage.OverallDataUsageActivity;

/** Click kinds. Kind 7: a tap on the empty view's image spins it once and reloads the list. */
public class ImageClickListener implements View.OnClickListener {
    public final OverallDataUsageActivity activity;
    public final int kind;
    public final ImageView image;

    public ImageClickListener(OverallDataUsageActivity activity, int kind, ImageView image) {
        this.activity = activity;
        this.kind = kind;
        this.image = image;
    }

    @Override
    public void onClick(View view) {
        if (kind == 7) {
            // rotationBy adds 360 degrees to the current rotation, so repeated taps keep spinning
            // from wherever the image stands. The animation runs asynchronously, so the reload
            // below starts at once rather than after it.
            image.animate().rotationBy(360f).setDuration(400).start();
            activity.refreshData();
        }
    }
}
