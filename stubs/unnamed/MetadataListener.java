// Stand-in for Google Mobile Ads MetadataListener: the video event listener.
package unnamed;

import java.util.HashMap;

public interface MetadataListener {
    void onEvent(String event, HashMap params);
}
