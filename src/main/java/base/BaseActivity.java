/*
 * Every screen extends this activity. attachBaseContext swaps in a context with the stored night
 * mode and creates prefs early. onStart and onStop bind and unbind XVpnService's Messenger
 * channel, and the back key is funnelled to an overridable method. While bound, the screen
 * registers its own main-thread Messenger with the service and unregisters it before unbinding, so
 * it is registered only between onStart and onStop.
 */
package base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;

import dev.soldavo.android.netblocker.vpn.XVpnService;
import prefs.PreferenceStore;
import unnamed.AppLog;

/**
 * The base Activity of every screen. It draws in the stored display mode, holds the preference
 * store {@link #prefs}, routes the back key to {@link #handleBackPressed()}, and while started listens to
 * XVpnService's Messenger: message what=1 means the AdMob hosts were excluded from the VPN,
 * which calls {@link #onAdmobHostExcluded()}.
 */
public class BaseActivity extends Activity {
    /** Messenger message codes: sent to the service to (un)register, received from it. */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    /**
     * This code shares the value 1 with MSG_REGISTER_CLIENT; the two are told apart by direction,
     * since one is only sent and the other only handled.
     */
    public static final int MSG_ADMOB_HOST_EXCLUDED = 1;

    public PreferenceStore prefs;

    /**
     * Backing map returned by getViewModelStore; it lives exactly as long as this activity
     * instance.
     */
    private final HashMap<String, Object> viewModelStore = new HashMap<>();
    private Messenger serviceMessenger;
    private Messenger clientMessenger;
    /**
     * True only after bindService returned true. It guards against binding twice and against
     * unbinding a connection that was never bound.
     */
    private boolean serviceBound;

    private final ServiceConnection messengerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) {
                return; // the service is not running (bound without BIND_AUTO_CREATE)
            }
            serviceMessenger = new Messenger(service);
            try {
                // Registration carries clientMessenger as replyTo, which gives the service a
                // channel back to this screen.
                Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
                msg.replyTo = clientMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                AppLog.w("BaseActivity: register client failed: " + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect no unregister can be sent, but serviceBound stays true, so onStop
            // still unbinds.
            serviceMessenger = null;
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(withDisplayMode(newBase));
        // prefs is needed before onCreate. initPreferences builds a store only when prefs is null,
        // so the later call in onCreate keeps this instance.
        initPreferences();
    }

    /** The stored display mode (0 light, 1 dark) picks the day or night resources; unset follows the system. */
    private static Context withDisplayMode(Context base) {
        int mode = new PreferenceStore(base, false).getInt(PreferenceStore.KEY_DISPLAY_MODE);
        if (mode != 0 && mode != 1) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        // Only the night bits of uiMode are replaced and the type bits stay; for example, stored
        // mode 1 turns UI_MODE_NIGHT_NO into UI_MODE_NIGHT_YES.
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (mode == 1 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        return base.createConfigurationContext(config);
    }

    private void initPreferences() {
        if (prefs == null) {
            PreferenceStore store = new PreferenceStore(this, false);
            prefs = store;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs again in case prefs is still null at this point; an existing store is kept.
        initPreferences();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        bindVpnMessenger();
    }

    @Override
    public void onStop() {
        // Unbinding happens before super.onStop, mirroring the bind that follows super.onStart.
        unbindVpnMessenger();
        super.onStop();
    }

    /**
     * Binds without BIND_AUTO_CREATE: creating XVpnService has side effects (it starts
     * connecting), so only a running service is listened to.
     */
    private void bindVpnMessenger() {
        if (serviceBound) {
            return;
        }
        // The client Messenger is created once per activity and reused across start/stop cycles,
        // so the service sees the same replyTo each time.
        if (clientMessenger == null) {
            clientMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // The handler runs on the main looper, so an override of onAdmobHostExcluded
                    // may touch views directly.
                    if (msg.what == MSG_ADMOB_HOST_EXCLUDED) {
                        onAdmobHostExcluded();
                    }
                }
            });
        }
        try {
            Intent intent = new Intent(this, XVpnService.class);
            intent.setAction(Messenger.class.getName());
            serviceBound = bindService(intent, messengerConnection, 0);
        } catch (Exception e) {
            AppLog.w("BaseActivity: bind vpn service failed: " + e);
            // A bind that throws leaves the screen unbound, so onStop skips the unbind.
            serviceBound = false;
        }
    }

    private void unbindVpnMessenger() {
        if (!serviceBound) {
            return;
        }
        // Unregisters only while still connected; a RemoteException is ignored, because the
        // binding is dropped right after anyway.
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                msg.replyTo = clientMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                // the service is gone already
            }
        }
        try {
            unbindService(messengerConnection);
        } catch (Exception e) {
            AppLog.w("BaseActivity: unbind vpn service failed: " + e);
        }
        // Both fields are reset whatever failed above, so the next onStart binds afresh.
        serviceMessenger = null;
        serviceBound = false;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the Activity default never runs; every back press goes through
        // handleBackPressed, whose base body finishes the screen.
        handleBackPressed();
    }

    /** The back key. By default the screen closes; screens override it. */
    public void handleBackPressed() {
        finish();
    }

    /** XVpnService excluded the AdMob hosts; screens with ads release them. */
    public void onAdmobHostExcluded() {
    }

    /** The screen came back from a child screen it opened. */
    public void onReturnFromChild() {
    }

    /** The VPN state pref says the VPN runs. */
    public boolean isVpnRunning() {
        // Reads the stored state with VPN_OFF as the default, so a missing value counts as not
        // running; the result reflects the pref, not the live service.
        return prefs.getVpnState(PreferenceStore.VPN_OFF) == PreferenceStore.VPN_ON;
    }

    /** The per-screen object store the app-list loader is kept in. */
    public final Object getViewModelStore() {
        return viewModelStore;
    }
}
