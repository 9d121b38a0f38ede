// Stand-in for Google Mobile Ads AdRequest internals: the caller's request, stamped with its time.
package unnamed;

public class AdRequestParams {
    public long requestTimeMillis;
}
