// Stand-in for Google Mobile Ads SizeSpec: AdSizeParcel (width, height, flags).
package unnamed;

public class SizeSpec {
    public final int width;
    public final int height;
    public final int flags;

    public SizeSpec(int width, int height, int flags) {
        this.width = width;
        this.height = height;
        this.flags = flags;
    }
}
