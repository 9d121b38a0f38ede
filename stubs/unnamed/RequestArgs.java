// Stand-in for Google Mobile Ads RequestArgs: referrer ping arguments.
package unnamed;

import android.content.Context;

import java.util.List;

public class RequestArgs {
    public Context context;
    public List urls;
    public String referrerReason;
}
