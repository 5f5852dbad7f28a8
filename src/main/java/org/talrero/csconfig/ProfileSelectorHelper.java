/*
 * Switches the active profile: stores it, reloads the config, then either hands the selection to
 * the open main activity or saves the config, vibrates and shows a toast.
 */
package org.talrero.csconfig;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;

public class ProfileSelectorHelper {

    public static void switchToProfile(Context context, PreferenceHelper ph, ConfigFileHelper fh, String profile) {
            // store the chosen profile as preference
            ph.storePreferenceForProfile(profile);
            // If loading or saving throws IOException, the stack trace is printed and the stored
            // profile preference stays changed.
            try {
                fh.loadUCIConfig();
                if(ConfigFileHelper.mainActivity != null) {
                    ConfigFileHelper.mainActivity.selectProfileFromTile(profile);
                }
                else {
                    fh.saveUCIConfig(null);

                    GenericUtils.vibrate(context);

                    Toast.makeText(context, "Profile Changed", Toast.LENGTH_SHORT).show();
                }

            } catch (IOException iox) {
                iox.printStackTrace();
            }
    }
}
