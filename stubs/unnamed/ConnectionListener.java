// Stand-in for Play services ConnectionCallbacks (also the element type of the HSDP client's listener list).
package unnamed;

public interface ConnectionListener {
    void onConnected();

    void onConnectionSuspended(int cause);
}
