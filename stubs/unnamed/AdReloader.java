// Stand-in for Google Mobile Ads AdReloader: banner refresh callback.
package unnamed;

public interface AdReloader {
    void refresh();
}
