// Stand-in for Google Mobile Ads AdSize: a banner size in dp.
package unnamed;

import android.content.Context;

public final class BannerAdSize {
    public static final BannerAdSize BANNER = new BannerAdSize(320, 50);
    public static final BannerAdSize LARGE_BANNER = new BannerAdSize(320, 100);

    private final int widthDp;
    private final int heightDp;

    public BannerAdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getWidth() {
        return widthDp;
    }

    public int getHeight() {
        return heightDp;
    }

    /** getHeightInPixels. */
    public int toPixelHeight(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }

    /** getWidthInPixels. */
    public int toPixelWidth(Context context) {
        // A negative width such as -1 gives negative pixels here, whereas AdSize resolves
        // FULL_WIDTH against the screen.
        return Math.round(widthDp * context.getResources().getDisplayMetrics().density);
    }
}
