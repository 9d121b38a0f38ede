// Stand-in for Google Mobile Ads' internal AdView client: holds the remote ad manager, null until a load, which never happens here.
package unnamed;

public final class RemoteAdApi {
    public RemoteAdManager remote;
}
