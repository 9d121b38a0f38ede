// Stand-in for Volley-like HTTP HttpHeader: Header.
package unnamed;

public class HttpHeader {
    public final String name;
    public final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
