/*
 * Runs as a long-lived Android service. onCreate registers a screen-state receiver and the shared
 * cap receiver for connectivity changes, and onDestroy unregisters both. onStartCommand returns
 * START_STICKY, and onDestroy and onTaskRemoved each set an AlarmManager alarm that starts the
 * service again about one second later. Bound clients get a LocalBinder that returns this
 * instance.
 */
package org.talrero.csconfig;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MainService extends Service {

    private static String TAG = "cleanslate";

    /**
     * Static, so every service instance registers and unregisters this same receiver object.
     * Registration in onCreate and removal in onDestroy must stay paired, because
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    public static ConfigAppReceiver cap = new ConfigAppReceiver();

    /**
     * Logs the action of each screen on, screen off or user-present broadcast it receives.
     */
    private BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("---", "intent " + intent.getAction().toString());
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            }
        }
    };

    // guards against registering the connectivity receiver twice
    boolean registered = false;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("KEEPALIVE", "onCreate");

        //logging
        Logger.getLogger("global").log(Level.SEVERE, "Creating MainService");

        //register for screen state
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // Screen on and off broadcasts reach only receivers registered at runtime like this one,
        // not receivers declared in the manifest.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Register for screenstate receiver
        this.registerReceiver(mScreenStateReceiver, filter);

        if(!registered) {
            IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(cap, connectivityFilter);
            Log.e("TileListener", "registerListener MainService");
            registered = true;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("KEEPALIVE", "onStartCommand");
        // START_STICKY asks the system to recreate the service after killing it and to call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return START_STICKY;

    }

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Package-private, so only callers in this package can get the service instance from the
         * binder that onBind returns.
         */
        MainService getService() {
            // Return this instance so clients can call public methods
            return MainService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A client is binding to the service with bindService()
        Log.e("KEEPALIVE", "onBind");
        return mBinder;

    }

    @Override
    public void onDestroy() {
        // Both receivers are unregistered before the restart alarm is set, matching the two
        // registerReceiver calls in onCreate.
        unregisterReceiver(mScreenStateReceiver);
        unregisterReceiver(cap);

        Log.e("KEEPALIVE", "onDestroy");
        AlarmManager alarms = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), this.getClass());
        intent.setPackage(getPackageName());
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any pending intent left by an earlier
        // onDestroy. onTaskRemoved uses request code 1, so the two pending intents stay distinct.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent , PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC_WAKEUP uses wall-clock time and wakes the device, so the start fires about 1000 ms
        // after destruction even while the device sleeps.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pendingIntent);
    }

    // schedules a restart of the service one second after the task is removed
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e("KEEPALIVE", "onTaskRemoved");
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device, so if this alarm falls
        // due during sleep it fires at the next wake.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("KEEPALIVE", "onInbind");
        // The default implementation returns false, so onRebind is not called when clients bind
        // again.
        return super.onUnbind(intent);
    }

    public SensorEventListener proxyListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
