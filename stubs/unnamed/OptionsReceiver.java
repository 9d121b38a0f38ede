// Stand-in for Google Mobile Ads OptionsReceiver: ad view options listener.
package unnamed;

public interface OptionsReceiver {
    void onOptions(AdViewOptions options);
}
