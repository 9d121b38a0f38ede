// Stand-in for Google Mobile Ads RemoteAdLoader: the remote ad loader.
package unnamed;

public class RemoteAdLoader {
}
