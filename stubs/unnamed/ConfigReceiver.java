// Stand-in for Google Mobile Ads ConfigReceiver: configuration listener.
package unnamed;

public interface ConfigReceiver {
    void onConfig(ConfigData config);
}
