// Stand-in for Google Mobile Ads AdView (also called BannerAdView): a plain frame that never loads an ad; a load reports failure to its listener.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdContainerView extends FrameLayout {
    /** ERROR_CODE_NO_FILL. */
    public static final int ERROR_NO_FILL = 3;

    /** The internal client; its remote manager stays null since nothing is ever loaded. */
    public final RemoteAdApi delegate = new RemoteAdApi();
    private BannerAdSize adSize;
    private String adUnitId;
    private Listener listener;

    /** AdListener: told how a load ended. */
    public abstract static class Listener {
        public void onAdLoaded() {
        }

        public void onAdFailedToLoad(int errorCode, String message) {
        }
    }

    public AdContainerView(Context context) {
        super(context);
    }

    public AdContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(BannerAdSize size) {
        adSize = size;
    }

    public BannerAdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(Listener l) {
        listener = l;
    }

    /** No ad is fetched: the listener hears "no fill" on the main thread. */
    public void loadAd(Object request) {
        final Listener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onAdFailedToLoad(ERROR_NO_FILL, "No ad config.");
            }
        });
    }

    /**
     * AdView.isLoading is true while a request is pending; here it never is.
     */
    public boolean isLoading() {
        return false;
    }

    /**
     * AdView.pause stops refresh and ad activity; this does nothing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
