// Stand-in for the Google Mobile Ads request builder (buildRequestData); its instances also serve as a lock object.
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public class RequestUtil {
    public static AdRequestData buildRequestData(Context context, AdRequestParams params) {
        return new AdRequestData(8, -1L, new Bundle(), -1, new ArrayList<>(), false, -1, false, null, null, null, null,
                new Bundle(), new Bundle(), new ArrayList<>(), null, null, false, null, -1, null, new ArrayList<>(),
                60000, null, 0, params.requestTimeMillis, 0L, -1);
    }
}
