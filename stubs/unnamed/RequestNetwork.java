// Stand-in for Volley-like HTTP (bundled with Google Mobile Ads) RequestNetwork: com.android.volley.Network.
package unnamed;

public interface RequestNetwork {
    NetResponse performRequest(NetRequest request);
}
