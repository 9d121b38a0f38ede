/*
 * Binder interface carrying one call, updateInUsePackage, from UnblockActivity to XVpnService's
 * handler. asInterface returns the VpnBinder itself in the same process, so the call runs
 * directly. Across processes it wraps the binder in Proxy, which marshals the string and three
 * booleans as ints in a fixed order that onTransact reads back. VpnServiceConnection stores the
 * result in the activity's vpnService field and clears it on disconnect.
 */
package base;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import dev.soldavo.android.netblocker.appmonitor.UnblockActivity;
import dev.soldavo.android.netblocker.vpn.XVpnService;

import unnamed.AppLog;

/**
 * The "IXVpnService" interface in the shape an AIDL file generates: this interface (client
 * side), {@link VpnBinder} (the stub XVpnService returns from onBind), a private proxy for a
 * binder from another process, and {@link VpnServiceConnection}, which hands the interface to
 * UnblockActivity once it is bound.
 */
public interface VpnServiceBinder extends IInterface {
    String DESCRIPTOR = "IXVpnService";
    /**
     * The single transaction code; both sides must agree on it and on the argument order.
     */
    int TRANSACTION_UPDATE_IN_USE_PACKAGE = IBinder.FIRST_CALL_TRANSACTION;

    /** Lets the package through for the current use (unblocked), or puts the given rule back. */
    void updateInUsePackage(String packageName, boolean unblocked, boolean blockedWifi, boolean blockedMobile) throws RemoteException;

    /** The service side. */
    class VpnBinder extends Binder implements VpnServiceBinder {
        public final XVpnService service;

        public VpnBinder(XVpnService service) {
            this.service = service;
            // attachInterface registers this object under DESCRIPTOR, so queryLocalInterface finds
            // it and same-process calls skip Parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /** The binder's own object within this process, or a proxy across processes. */
        public static VpnServiceBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof VpnServiceBinder) {
                return (VpnServiceBinder) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void updateInUsePackage(String packageName, boolean unblocked, boolean blockedWifi, boolean blockedMobile) {
            // Forwards straight to the service's handler on the calling thread; for a
            // cross-process call that is a binder thread.
            service.handler.updatePackage(packageName, unblocked, blockedWifi, blockedMobile);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_UPDATE_IN_USE_PACKAGE) {
                // enforceInterface throws when the caller wrote a different token, so a mismatched
                // client fails instead of misreading the arguments.
                data.enforceInterface(DESCRIPTOR);
                // Reads in the order Proxy writes: the package name, then unblocked, blockedWifi
                // and blockedMobile, each int non-zero meaning true; for example, ints 1, 0, 1
                // give true, false, true.
                updateInUsePackage(data.readString(), data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            // Answers with the descriptor so a remote caller can identify the interface.
            if (code == INTERFACE_TRANSACTION) {
                if (reply != null) {
                    reply.writeString(DESCRIPTOR);
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    /** Calls a VpnBinder living in another process. */
    class Proxy implements VpnServiceBinder {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void updateInUsePackage(String packageName, boolean unblocked, boolean blockedWifi, boolean blockedMobile) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                data.writeInt(unblocked ? 1 : 0);
                data.writeInt(blockedWifi ? 1 : 0);
                data.writeInt(blockedMobile ? 1 : 0);
                // Flags 0 make this a synchronous call that waits for the reply.
                remote.transact(TRANSACTION_UPDATE_IN_USE_PACKAGE, data, reply, 0);
                // readException rethrows a failure reported by the service side; the finally block
                // recycles both parcels either way.
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    /** The client side: UnblockActivity binds XVpnService with it. */
    class VpnServiceConnection implements ServiceConnection {
        public final UnblockActivity activity;

        public VpnServiceConnection(UnblockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            AppLog.d("UnblockActivity: onServiceConnected");
            // vpnService stays null until the bind completes, so code in the activity must check
            // it before calling.
            activity.vpnService = VpnBinder.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.d("UnblockActivity: onServiceDisconnected");
            activity.vpnService = null;
        }
    }
}
