// Stand-in for a release listener of an unidentified Google Mobile Ads part.
package unnamed;

public interface ReleaseListener {
    void removeListener(ReleaseEvent event);
}
