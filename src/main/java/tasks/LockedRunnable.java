/*
 * Runs work for a host object whose type depends on kind: kind 1 casts it to XTileService and kind
 * 5 to XVpnService, so a host of the wrong type throws ClassCastException. The kind 5 loop reads
 * the service's interface descriptor and adds each packet's length to service.reducedBytes. It
 * pushes that count to the notification through profileStore, at most once per NOTIFY_INTERVAL_MS.
 * The loop ends on interruption, end of stream or a read error.
 */
package tasks;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;

import dev.soldavo.android.netblocker.quicksetting.XTileService;
import dev.soldavo.android.netblocker.vpn.XVpnService;

import unnamed.AppLog;
import unnamed.AppUtils;

/**
 * Runnables, by kind.
 * 1: the quick-settings tile toggle, run after the user unlocked the device.
 * 5: the VPN updater thread. It drains the packets that blocked apps send into the interface,
 *    counts their bytes as "reduced" and refreshes the status notification every few seconds,
 *    until it is interrupted or the interface is closed.
 */
public final class LockedRunnable implements Runnable {
    /**
     * Minimum gap between notification updates, in milliseconds.
     */
    private static final long NOTIFY_INTERVAL_MS = 3000;
    /**
     * Pause after a read that returns no bytes, so the loop does not spin.
     */
    private static final long IDLE_SLEEP_MS = 100;

    public final int kind;
    public final Object host;

    public LockedRunnable(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                ((XTileService) host).handleToggle();
                return;
            case 5:
                runUpdater((XVpnService) host);
                return;
            default:
                AppLog.w("LockedRunnable: unknown kind " + kind);
        }
    }

    private static void runUpdater(XVpnService service) {
        // Read once: the loop keeps using this descriptor even if the service later replaces
        // vpnInterface.
        ParcelFileDescriptor vpnInterface = service.vpnInterface;
        if (vpnInterface == null) {
            return;
        }
        AppLog.i("XVpnService: updater: started");
        // Starting at 0 lets the first change notify at once, since now minus 0 is far above the
        // interval.
        long lastNotified = 0;
        // Starting from the current count means no notification is sent until new bytes arrive.
        long notifiedBytes = service.reducedBytes;
        // One buffer is reused for every read; its contents are never examined, only the read
        // length.
        byte[] packet = new byte[32767];
        // The stream is not closed here: closing it would close the interface's descriptor,
        // which the service owns and closes itself.
        FileInputStream in = new FileInputStream(vpnInterface.getFileDescriptor());
        try {
            // Checked on every pass; an interrupt during Thread.sleep arrives as
            // InterruptedException instead.
            while (!Thread.currentThread().isInterrupted()) {
                int length = in.read(packet);
                if (length < 0) {
                    break;
                }
                if (length > 0) {
                    service.reducedBytes += length;
                } else {
                    // The descriptor is non-blocking: no packet waiting.
                    Thread.sleep(IDLE_SLEEP_MS);
                }
                long now = System.currentTimeMillis();
                // Notifies only when the count has changed and at least 3000 ms have passed. For
                // example, with the last update at t=10000, bytes that arrive at t=12000 are shown
                // on the first pass at or after t=13000.
                if (service.reducedBytes != notifiedBytes && now - lastNotified >= NOTIFY_INTERVAL_MS) {
                    notifiedBytes = service.reducedBytes;
                    lastNotified = now;
                    service.profileStore.updateNotification(service, service.prefs,
                            AppUtils.formatBytes(service, notifiedBytes), service.connectedSince, false);
                }
            }
        } catch (InterruptedException e) {
            // Stopped by stopUpdaterThread.
        } catch (Exception e) {
            // The interface was closed under the read.
            AppLog.i("XVpnService: updater: " + e);
        }
        // Reached on every exit path, since both catches fall through to this line.
        AppLog.i("XVpnService: updater: stopped: reduced=" + service.reducedBytes);
    }
}
