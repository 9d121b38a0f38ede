// Stand-in for Volley-like HTTP HttpResult: HttpResponse.
package unnamed;

import java.util.ArrayList;

public class HttpResult {
    public int statusCode;
    public Object headers = new ArrayList<HttpHeader>();
    public Object content;
    public int contentLength = -1;
}
