// Stand-in for Google Mobile Ads SignalResolver: click-signal source.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;

public interface SignalResolver {
    Uri addClickSignal(Uri uri, Context context, View view, Activity activity) throws SignalException;
}
