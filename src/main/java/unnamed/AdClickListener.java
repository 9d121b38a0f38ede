/*
 * Links an app row's holder to the activity's shared listBannerAds; a click asks for the ad again
 * only while that banner has not loaded.
 */
package unnamed;

import android.view.View;

/**
 * Tap on an app row's ad area (kind 2) while it still shows the placeholder: asks again for the
 * shared banner.
 */
public final class AdClickListener implements View.OnClickListener {
    public final AppItemHolder holder;
    public final byte kind;

    public AdClickListener(AppItemHolder holder, byte kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Once loaded is true the click does nothing, so repeated taps send no further requests.
        if (!holder.adapter.mainActivity.listBannerAds.loaded) {
            holder.tryShowAd();
        }
    }
}
