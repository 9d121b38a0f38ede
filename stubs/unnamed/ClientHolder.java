// Stand-in for the Google Mobile Ads holder of a remote client.
package unnamed;

public class ClientHolder {
    public RemoteClient client;
}
