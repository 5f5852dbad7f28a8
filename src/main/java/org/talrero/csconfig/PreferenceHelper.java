/*
 * Reads and writes app settings in the private SharedPreferences file named MainActivity: the
 * theme, the current and before-last profile, disabled profiles, per-profile activation rules and
 * notification toggles. Booleans are stored as the strings true and false. The static
 * currentProfile and pa fields are shared by every instance and cache the selected profile and its
 * ProfileActivation. getPreferenceForProfile fills that cache and storePreferenceForProfile
 * refreshes it.
 */
package org.talrero.csconfig;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.talrero.csconfig.activation.ProfileActivation;

public class PreferenceHelper {

    public Context context;

    public PreferenceHelper(Context context) {
        this.context = context;
    }

    public void storePreferenceForTheme(String theme) {
        if(context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            // commit writes synchronously and blocks until the value is on disk, unlike the apply
            // calls in some other setters.
            sharedPref.edit().putString("theme", theme).commit();
        }
    }

    public String getPreferenceForTheme() {
        String n = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("theme", "Default");
        return n;
    }

    public void storePreferenceForProfile(String profile) {
        // Records the previous profile only when one is cached and differs from the new one.
        // Switching from Work to Home stores Work as the before-last profile. Storing Home again,
        // or storing before any read in this process, leaves the before-last profile unchanged.
        if(currentProfile != null && !currentProfile.equals(profile)) {
            Log.e("Tile clicked", "current profile to store as BEFORE last profile: "+currentProfile);
            storePreferenceForBeforeLastProfile(currentProfile);
        }
        SharedPreferences sharedPref = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        sharedPref.edit().putString("profile", profile).commit();
        currentProfile = profile;
        // Reloads the cached activation so it matches the newly stored profile.
        pa = getPreferenceProfileActivation(currentProfile);
    }

    // caches the profile activation on first read
    public String getPreferenceForProfile() {
        String n = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("profile", "Default");
        currentProfile = n;
        if(pa == null) {
            pa = getPreferenceProfileActivation(currentProfile);
            Log.e("ProfileActivation", pa.toPreferenceString());
        }
        return n;
    }

    /**
     * Static cache shared across instances; it is null until getPreferenceForProfile or
     * storePreferenceForProfile runs in this process.
     */
    public static String currentProfile = null;
    public static ProfileActivation pa = null;

    public void storePreferenceDisablingForProfiles(Set<String> profiles) {

        SharedPreferences sharedPref = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        String toStore = "";
        for(String p : profiles) {
            // Each name is followed by a comma, so {A, B} becomes A,B, in the set's iteration
            // order. An empty set stores an empty string.
            toStore += p+",";
        }
        sharedPref.edit().putString("inactive_profile_string", toStore).apply();
        sharedPref.edit().commit();
        // Broadcasts the ProfilesEdited action so listening components can react to the changed
        // set.
        context.sendBroadcast(new Intent("ProfilesEdited"));
    }

    public Set<String> getPreferenceDisablingForProfiles() {

        String n =  context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("inactive_profile_string", "");
        // Splitting on commas skips empty tokens, so the trailing comma and an empty stored string
        // both parse correctly. A profile name that contains a comma comes back as two names.
        StringTokenizer st = new StringTokenizer(n, ",");
        HashSet<String> ret = new HashSet<String>();
        while(st.hasMoreTokens()) {
            String s = st.nextToken();
            if(s.length() > 0) {
                ret.add(s);
            }
        }
        return ret;
    }

    public ProfileActivation getPreferenceProfileActivation(String profile) {

        SharedPreferences sharedPref = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        String pref = sharedPref.getString("activation_"+profile, "");
        // With no stored rule the result is a default activation: both flags false, hours 0 and no
        // networks.
        if(pref.equals("")) {
            return new ProfileActivation();
        }
        else return ProfileActivation.parsePreferenceString(pref);

    }

    public void storePreferenceProfileActivation(String profile, ProfileActivation pa) {
        SharedPreferences sharedPref = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        // apply writes asynchronously. The static pa cache is not updated here and still holds the
        // activation loaded for the current profile.
        sharedPref.edit().putString("activation_"+profile, pa.toPreferenceString()).apply();
    }

    public void storePreferenceForPersistentNotification(boolean on) {
        SharedPreferences sharedPref = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        sharedPref.edit().putString("notification", on ? "true" : "false").commit();
    }

    public boolean getPreferenceForPersistentNotification() {
        String n = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("notification", "true");
        return n.equals("true");
    }

    public void storePreferenceForPersistentNotificationIcon(boolean on) {
        SharedPreferences sharedPref = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        sharedPref.edit().putString("notificationicon", on ? "true" : "false").commit();
    }

    public boolean getPreferenceForPersistentNotificationIcon() {
        String n = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("notificationicon", "false");
        return n.equals("true");
    }

    public void storePreferenceForBeforeLastProfile(String profile) {
        SharedPreferences sharedPref = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        sharedPref.edit().putString("beforelastprofile", profile).commit();
    }

    public String getPreferenceForBeforeLastProfile() {
        String n = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("beforelastprofile", "Default");
        return n;
    }
}
