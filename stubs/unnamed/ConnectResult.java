// Stand-in for Play services base ConnectResult: ConnectionResult.
package unnamed;

import android.app.PendingIntent;

public class ConnectResult {
    public final int statusCode;
    public final PendingIntent resolution;
    public final String message;

    public ConnectResult(int statusCode, PendingIntent resolution, String message) {
        this.statusCode = statusCode;
        this.resolution = resolution;
        this.message = message;
    }

    @Override
    public String toString() {
        // Unlike ConnectionResult, this omits the resolution and code name.
        return "ConnectionResult{statusCode=" + statusCode + ", message=" + message + "}";
    }
}
