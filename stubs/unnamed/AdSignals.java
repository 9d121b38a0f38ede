// Stand-in for Google Mobile Ads AdSignals: the signal collector.
package unnamed;

public class AdSignals {
}
