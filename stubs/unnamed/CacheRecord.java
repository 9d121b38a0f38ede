// Stand-in for Volley-like HTTP CacheRecord: Cache.Entry.
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CacheRecord {
    public String etag;
    public long lastModified;
    public List allResponseHeaders;
    public Map responseHeaders = Collections.emptyMap();
    public byte[] data;
}
