/*
 * After the device finishes booting, reads the shared config file through
 * ConfigFileHelper.touchUCIConfig, then shows a short toast and vibrates; other actions are only
 * logged.
 */
package org.talrero.csconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

public class BootedIntentReceiver extends BroadcastReceiver {
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceive(Context context, Intent intent) {
        // Catching Throwable keeps any failure here, including a null action or an IOException
        // from the file read, inside this method, where it is only logged.
        try {
            Log.e("---", "intent " + intent.getAction().toString());
            if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                ConfigFileHelper.touchUCIConfig();

                CharSequence text = "CleanSlate Configuration Boot-Up Applied";
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();

                GenericUtils.vibrate(context);
            }
        } catch (Throwable e) {
            Log.e("RuntimeException", e.toString());
        }
    }
}
