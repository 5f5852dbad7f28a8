/*
 * Keeps a Quick Settings tile in step with setting changes, leaving what a change or a tap does to
 * the subclass's handleChange and handleClick. A receiver for the "SettingsChanged" broadcast
 * calls handleChange each time that broadcast arrives. The receiver is registered from onCreate,
 * onTileAdded and onStartListening, and the registered flag makes only the first of these calls
 * register it. onDestroy unregisters the receiver before the service goes away.
 */
package org.talrero.csconfig.tiles.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.quicksettings.TileService;
import android.support.annotation.RequiresApi;
import android.util.Log;

import org.talrero.csconfig.ConfigFileHelper;
import org.talrero.csconfig.PreferenceHelper;

@RequiresApi(api = Build.VERSION_CODES.N)
public abstract class BaseDynamicTileService extends TileService {

    protected PreferenceHelper preferenceHelper = new PreferenceHelper(this);
    /**
     * fileHelper is built with the same preferenceHelper instance this service uses.
     */
    protected ConfigFileHelper fileHelper = new ConfigFileHelper(null, preferenceHelper);

    private BroadcastReceiver mSettingsChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseDynamicTileService.this.handleChange();
        }
    };

    /**
     * Set once the receiver is registered, so later lifecycle callbacks skip registerReceiver.
     */
    boolean registered = false;

    private void registerListener() {
        if (!registered) {
            IntentFilter filter = new IntentFilter("SettingsChanged");
            registerReceiver(mSettingsChangedListener, filter);
            registered = true;
            Log.e("TileListener", "registerListener ");
        }
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        registerListener();
    }

    @Override
    public void onStartListening() {
        registerListener();

        // Redraws the tile every time the panel starts listening, not only when a broadcast
        // arrives.
        handleChange();
    }

    @Override
    public void onClick() {
        super.onClick();

        handleClick();
    }

    protected abstract void handleChange();

    protected abstract void handleClick();

    @Override
    public void onStopListening() {
        super.onStopListening();

    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("TileListener", "onCreate ");

        registerListener();
    }


    @Override
    public void onDestroy() {
        unregisterReceiver(mSettingsChangedListener);
        super.onDestroy();

        Log.e("TileListener", "onDestroy ");
    }
}
