// Stand-in for Google Mobile Ads AdWebView: the ad web view.
package unnamed;

import android.view.View;

public class AdWebView {
    private final View view;
    private final WebClient client = new WebClient();

    public AdWebView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public WebClient getClient() {
        return client;
    }

    public static class WebClient {
        public MessageListener loadListener;
    }
}
