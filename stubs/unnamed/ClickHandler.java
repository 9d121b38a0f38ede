// Stand-in for Google Mobile Ads ClickHandler: TaggingLibraryJsInterface (click recording).
package unnamed;

import android.content.Context;
import android.webkit.WebView;

public class ClickHandler {
    public WebView webView;
    public Context context;
    public SignalResolver resolver;
    public SignalResolver signalSource;
    public TrackListener trackListener;

    public interface TrackListener {
        void handleClick(String url, Object a, Object b, Object c);
    }
}
