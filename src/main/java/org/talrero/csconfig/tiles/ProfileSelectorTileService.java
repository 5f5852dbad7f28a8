/*
 * Quick Settings tile that picks among all profiles rather than standing for one: its icon shows
 * the current profile and its state stays inactive. When unlocked, a click opens a dialog with one
 * icon per enabled profile in MainActivity.profileOrder. On the lock screen a click moves straight
 * to the next enabled profile. Both paths end in switchToProfile, which stores the choice and
 * applies the configuration.
 */
package org.talrero.csconfig.tiles;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;

import org.talrero.csconfig.ConfigFileHelper;
import org.talrero.csconfig.GenericUtils;
import org.talrero.csconfig.MainActivity;

@RequiresApi(api = Build.VERSION_CODES.N)
public class ProfileSelectorTileService extends BaseTileService {
    /**
     * Used as the label without a " Profile" suffix, since this tile is dialog-based.
     */
    public String getProfileName() {
        return "Activate Profile";
    }
    public Icon getIcon() {
        // returns icon for current profile
        String profile = preferenceHelper.getPreferenceForProfile();
        // The current profile must have an entry in profileIcons, or unboxing fails on the
        // missing value.
        int res = MainActivity.profileIcons.get(profile);
        Icon i = Icon.createWithResource(this, res);
        return i;
    }
    public boolean isDialogBased() { return true; }
    /**
     * Runs after each profile broadcast; the base receiver skips dialog-based tiles, so the icon
     * and state are set here.
     */
    public void handleProfileIntent(Intent intent) {
        // need to set icon to icon of new profile
        String profile = preferenceHelper.getPreferenceForProfile();
        int res = MainActivity.profileIcons.get(profile);
        Icon i = Icon.createWithResource(this, res);
        this.getQsTile().setIcon(i);
        this.getQsTile().setState(Tile.STATE_INACTIVE); // the selector tile always stays inactive
        this.getQsTile().updateTile();
    }

    /**
     * Stores the profile and reloads the config. It then either hands the choice to the open
     * MainActivity or saves the config itself, with vibration and a toast.
     */
    private void switchToProfile(String profile) {
        preferenceHelper.storePreferenceForProfile(profile);

        try {
            fileHelper.loadUCIConfig();

            if (ConfigFileHelper.mainActivity != null) {
                ConfigFileHelper.mainActivity.selectProfileFromTile(profile);
            } else {
                fileHelper.saveUCIConfig(null);
                GenericUtils.vibrate(getBaseContext());
                Toast.makeText(getApplicationContext(), "Profile Changed", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException iox) {
            iox.printStackTrace();
        }
    }

    public Dialog getDialog() {
        // Shown by BaseTileService.onClick through showDialog.
        final Dialog d = new Dialog(getApplicationContext());
        d.setTitle("Select Profile...");

        final LinearLayout ll = new LinearLayout(getApplicationContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setHorizontalGravity(Gravity.CENTER);
        ll.setVerticalGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        d.addContentView(ll, llp);

        String activeProfile = preferenceHelper.getPreferenceForProfile();
        // Count of disabled profiles, used to widen the icon margins as fewer icons remain.
        int inactiveProfileNum = preferenceHelper.getPreferenceDisablingForProfiles().size();
        for (String iProfile: MainActivity.profileOrder) {
            if (! preferenceHelper.getPreferenceDisablingForProfiles().contains(iProfile)) {
                ImageView iv = new ImageView(getApplicationContext());
                iv.setImageResource(MainActivity.profileIcons.get(iProfile));
                LinearLayout.LayoutParams llpi = new LinearLayout.LayoutParams(GenericUtils.convertDpToPixels(getApplicationContext(), 30),
                        GenericUtils.convertDpToPixels(getApplicationContext(), 30));
                // The horizontal margin is 7 + (int)((n + 1) * n * 1.3) dp for n disabled
                // profiles: n = 0 gives 7 dp, n = 2 gives 7 + 7 = 14 dp, n = 3 gives 7 + 15 = 22
                // dp; the vertical margin is a fixed 15 dp.
                llpi.setMargins( GenericUtils.convertDpToPixels(getApplicationContext(), 7 + (int) ((inactiveProfileNum + 1) * inactiveProfileNum * 1.3)),
                     GenericUtils.convertDpToPixels(getApplicationContext(), 15),
                     GenericUtils.convertDpToPixels(getApplicationContext(), 7 + (int) ((inactiveProfileNum + 1) * inactiveProfileNum * 1.3)),
                  GenericUtils.convertDpToPixels(getApplicationContext(), 15));
                iv.setLayoutParams(llpi);
                // The content description carries the profile name, which the click listener reads
                // back.
                iv.setContentDescription(iProfile);
                if (activeProfile.equals(iProfile)) {
                    // make it black
                    iv.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                } else {
                    // make it grey
                    iv.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                }
                ll.addView(iv);
                // Only non-active icons get a listener, so tapping the current profile does
                // nothing.
                if (! activeProfile.equals(iProfile)) {
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String profile = view.getContentDescription().toString();
                            Log.e("Tile clicked", profile);
                            switchToProfile(profile);
                            // Dismisses the dialog after switching, through the final reference
                            // captured above.
                            d.dismiss();
                        }

                    });
                }
            }
        }
        return d;
    }


    @Override
    public void requestOwnListeningState() { requestListeningState(getApplicationContext(), new ComponentName(getApplicationContext(), this.getClass())); }


    @Override
    public void doDialogOnLockScreen() {
        // no dialog on the lock screen, so directly switch to the next enabled profile
        String activeProfile = preferenceHelper.getPreferenceForProfile();
        boolean reachedActive = false;
        String firstProfile = null;
        String profileToSwitch = null;
        // For example, with order A, B, C, D and C disabled: active B gives D; active D finds
        // nothing after it and wraps to A; an active profile that is disabled or missing from the
        // order never sets reachedActive, so the first enabled profile is chosen.
        for (String profile: MainActivity.profileOrder) {
            if (! preferenceHelper.getPreferenceDisablingForProfiles().contains(profile)) {
                if ((firstProfile == null) && (! profile.equals(activeProfile))) {
                    firstProfile = profile;   // so rotate round to the first profile
                }
                if ((profileToSwitch == null) && (reachedActive)) {
                    profileToSwitch = profile;
                }
                if (profile.equals(activeProfile)) {
                    reachedActive = true;
                }
            }
        }
        if (profileToSwitch == null) { // has previously been set to the profile after the active one if one exists
            profileToSwitch = firstProfile;
        }
        // Null only when no enabled profile other than the active one exists, and then the click
        // changes nothing.
        if (profileToSwitch != null) {
            // Shows the target profile's icon; as in getIcon, the profile must have an entry in
            // profileIcons.
            int res = MainActivity.profileIcons.get(profileToSwitch);
            Icon i = Icon.createWithResource(this, res);
            this.getQsTile().setIcon(i);
            this.getQsTile().setState(Tile.STATE_INACTIVE); // the selector tile always stays inactive
            this.getQsTile().updateTile();
            switchToProfile(profileToSwitch);
        }
    }
}
