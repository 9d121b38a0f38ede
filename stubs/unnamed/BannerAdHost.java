// Stand-in for Google Mobile Ads BannerAdHost: the holder of a banner view that can reload.
package unnamed;

public class BannerAdHost {
    public BannerView bannerView;

    public interface BannerView {
        void reloadAd();
    }
}
