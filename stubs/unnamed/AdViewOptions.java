// Stand-in for Google Mobile Ads AdViewOptions: ad view options.
package unnamed;

public class AdViewOptions {
}
