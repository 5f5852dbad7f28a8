/*
 * Reacts to connectivity broadcasts by switching the selected profile. Joining a Wi-Fi network can
 * select the first enabled profile in MainActivity.profileOrder that lists that network, and
 * leaving Wi-Fi can switch back to the profile selected before. The new selection is stored
 * through PreferenceHelper and ConfigFileHelper reloads that profile's config. If a MainActivity
 * is registered, it updates its own UI; otherwise the config is written to the shared file and a
 * notification is shown. "ProfileChanged" and "WifiNameChanged" broadcasts tell other components
 * about the change.
 */
package org.talrero.csconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.talrero.csconfig.activation.ProfileActivation;

public class ConfigAppReceiver extends BroadcastReceiver {

    /**
     * Instance lock, so it serializes only calls made on the same receiver object, not calls
     * across separate instances.
     */
    private Object mutex = new Object();
    /**
     * Static so it outlives a single receiver instance within the process. A non-null value means
     * the current profile was picked by Wi-Fi auto-activation and may be undone when Wi-Fi is
     * lost.
     */
    private static String profileSelectedByAutoActivation = null;

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("KEEPALIVE", "ConfigAppReceiver onReceive");
        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
        ConfigFileHelper fileHelper = new ConfigFileHelper(null, preferenceHelper);
        Log.e("TileListener", "onReceive MainService");

        // Set by either branch when the stored profile changed, so the config must be reloaded
        // below.
        boolean profileReload = false;
        synchronized (mutex) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean noConnectivity = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                NetworkInfo mNetworkInfo = intent.getParcelableExtra(
                        ConnectivityManager.EXTRA_NETWORK_INFO);
                NetworkInfo mOtherNetworkInfo = intent.getParcelableExtra(
                        ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

                Log.e("MY_TAG", "onReceive():" + " mNetworkInfo=" + mNetworkInfo + " mOtherNetworkInfo = "
                        + (mOtherNetworkInfo == null ? "[none]" : mOtherNetworkInfo +
                        " noConn=" + noConnectivity));

                if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.e("KEEPALIVE", "wifi detected");
                    // The network's extra info serves as the Wi-Fi name that is matched against
                    // each profile's wifiNetworks.
                    MainActivity.currentWifiName = mNetworkInfo.getExtraInfo();

                    // check for auto-activations if no override
                    ProfileActivation prof = preferenceHelper.getPreferenceProfileActivation(preferenceHelper.getPreferenceForProfile());
                    // The currently selected profile can opt out of auto-activation, and then no
                    // other profile is picked while it stays active.
                    if (prof.overridesAutoActivations == false) {
                        // The first match in profileOrder wins: with order [Home, Work], current
                        // profile Home, and "Office" listed only by Work, joining Office stores
                        // Work and stops the loop.
                        for (String profile : MainActivity.profileOrder) {
                            // skip disabled profiles and current selection
                            if (preferenceHelper.getPreferenceDisablingForProfiles().contains(profile))
                                continue;
                            if (profile.equals(preferenceHelper.getPreferenceForProfile()))
                                continue;

                            prof = preferenceHelper.getPreferenceProfileActivation(profile);
                            if (prof.wifiActivated == true) {
                                if (prof.wifiNetworks.contains(MainActivity.currentWifiName) == true) {
                                    preferenceHelper.storePreferenceForProfile(profile);
                                    profileSelectedByAutoActivation = profile;
                                    profileReload = true;
                                    Log.e("KEEPALIVE", "Activation Needed! profileSelectedByAutoActivation = " + profileSelectedByAutoActivation + " Previous: " + preferenceHelper.getPreferenceForBeforeLastProfile() + "New: " + preferenceHelper.getPreferenceForProfile());
                                    break;
                                }
                            }
                        }
                        // Sent whenever the override check passes, even when no profile matched.
                        intent = new Intent("ProfileChanged");
                        context.sendBroadcast(intent);
                    }
                    intent = new Intent("WifiNameChanged");
                    context.sendBroadcast(intent);
                } else {
                    Log.e("KEEPALIVE", "not wifi profileSelectedByAutoActivation = " + profileSelectedByAutoActivation +
                            " Current: " + preferenceHelper.getPreferenceForProfile());
                    // if auto activation had taken place prev && prev auto-selection and current selection are same
                    if (profileSelectedByAutoActivation != null && profileSelectedByAutoActivation.equals(preferenceHelper.getPreferenceForProfile())) {
                        profileSelectedByAutoActivation = null;
                        // Skips the restore when the before-last profile equals the current one,
                        // which avoids a needless reload.
                        if (!preferenceHelper.getPreferenceForBeforeLastProfile().equals(preferenceHelper.getPreferenceForProfile())) {
                            preferenceHelper.storePreferenceForProfile(preferenceHelper.getPreferenceForBeforeLastProfile());
                            profileReload = true;
                        }
                    }
                    intent = new Intent("ProfileChanged");
                    context.sendBroadcast(intent);
                    MainActivity.currentWifiName = null;
                }
            }

            if (profileReload == true) {
                Log.e("KEEPALIVE", "profile reload");

                try {
                    // Read before loading, so the toast below names the profile that was just
                    // stored.
                    String selectedProfile = preferenceHelper.getPreferenceForProfile();
                    fileHelper.loadUCIConfig();
                    // With an activity registered, the selection goes through its UI. Otherwise
                    // saveUCIConfig(null) copies the loaded profile values into the shared file.
                    if (ConfigFileHelper.mainActivity != null) {
                        ConfigFileHelper.mainActivity.selectProfileFromTile(selectedProfile);
                        if (ConfigFileHelper.mainActivity.getEditorState() == true) {
                            ConfigFileHelper.mainActivity.switchToProfilesEditor(ConfigFileHelper.mainActivity.getEditorState());
                        }
                    } else {
                        fileHelper.saveUCIConfig(null);
                        GenericUtils.vibrate(context);
                        Toast.makeText(context, "Profile Changed", Toast.LENGTH_SHORT).show();
                        MainActivity.showNotification(MainActivity.profileIcons.get(preferenceHelper.getPreferenceForProfile()), preferenceHelper, context);
                    }
                    Toast.makeText(context, "Activating " + selectedProfile, Toast.LENGTH_SHORT).show();
                } catch (IOException iox) {
                    iox.printStackTrace();
                }
            }
        }
    }
}
