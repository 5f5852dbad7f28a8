/*
 * Drives a Quick Settings tile that stands for one configuration profile and keeps its state in
 * step with the stored profile preferences. onStartListening sets the icon, label and state.
 * onClick either toggles this tile's profile against the previously active one or, for
 * dialog-based tiles, hands off to the subclass's dialog or lock-screen handler. Each click then
 * sends a "ProfileChanged" broadcast, and every tile service that has registered its receiver
 * recomputes its state from preferences.
 */
package org.talrero.csconfig.tiles;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.talrero.csconfig.ConfigFileHelper;
import org.talrero.csconfig.GenericUtils;
import org.talrero.csconfig.MainActivity;
import org.talrero.csconfig.PreferenceHelper;

@RequiresApi(api = Build.VERSION_CODES.N)
public abstract class BaseTileService extends TileService {

    /**
     * Last state this tile set; onStopListening reapplies it without rereading the stored profile.
     */
    boolean active = false;
    /**
     * Guards registerListener, which runs from onCreate, onTileAdded, onStartListening and
     * onClick, so the receiver is registered at most once until onDestroy clears the flag.
     */
    boolean registered = false;

    /**
     * On "ProfileChanged" or "ProfilesEdited" the tile is recomputed: unavailable if this tile's
     * profile is disabled, inactive if another profile is stored as active, otherwise active.
     */
    private BroadcastReceiver mProfileChangedListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Dialog-based tiles get no state here; their handleProfileIntent sets it.
            if (! isDialogBased()) {
                if (preferenceHelper.getPreferenceDisablingForProfiles().contains(getProfileName())) {
                    getQsTile().setState(Tile.STATE_UNAVAILABLE);
                    active = false;
                } else if (!preferenceHelper.getPreferenceForProfile().equals(getProfileName())) {
                    getQsTile().setState(Tile.STATE_INACTIVE);
                    active = false;
                } else {
                    getQsTile().setState(Tile.STATE_ACTIVE);
                    active = true;
                }
            }
            getQsTile().updateTile();
            Log.e("TileListener", "onReceive " + getProfileName());
            // Subclasses get null rather than the broadcast intent, so they must read what they
            // need from preferences.
            handleProfileIntent(null);
        }
   };

    protected PreferenceHelper preferenceHelper = new PreferenceHelper(this);
    protected ConfigFileHelper fileHelper = new ConfigFileHelper(null, preferenceHelper);

    private void registerListener() {
        if (! registered) {
            // onClick sends "ProfileChanged" itself, so a click on one tile refreshes all the
            // others.
            IntentFilter filter = new IntentFilter("ProfileChanged");
            filter.addAction("ProfilesEdited");

            registerReceiver(mProfileChangedListener, filter);
            registered = true;
            Log.e("TileListener", "registerListener " + getProfileName());
        }
    }

    public void onTileAdded() {
        super.onTileAdded();
        registerListener();
    }

    public void onStartListening() {
        registerListener();
        Log.e("TileListener", "onStartListening " + getProfileName());
        Tile tile = this.getQsTile();

        Icon icon = getIcon();
        tile.setIcon(icon);

        // Dialog-based tiles show the bare name; others get " Profile" appended, e.g. "Work
        // Profile".
        if (isDialogBased()) {
            tile.setLabel(getProfileName());
        } else {
            tile.setLabel(getProfileName() + " Profile");
        }
        tile.setContentDescription("Set CleanSlate " + getProfileName() + " Profile active");

        // Same three-way choice as the receiver: with "Work" stored as active, the Work tile turns
        // active and the Home tile inactive.
        if (preferenceHelper.getPreferenceDisablingForProfiles().contains(getProfileName())) {
            tile.setState(Tile.STATE_UNAVAILABLE);
            active = false;
        } else {
            String activeProfile = preferenceHelper.getPreferenceForProfile();
            active = getProfileName().equals(activeProfile);
            tile.setState(active ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        }
        tile.updateTile();
    }

     @Override
    public void onClick() {
        super.onClick();
        registerListener();

        if (preferenceHelper.getPreferenceDisablingForProfiles().contains(getProfileName())) {
            getQsTile().setState(Tile.STATE_UNAVAILABLE);
            active = false;
        } else if (isDialogBased()) {
            if (! isLocked()) {
                Dialog d = getDialog();
                showDialog(d);
            } else {
                // on the lock screen no dialog is shown, the subclass handles the click directly
                doDialogOnLockScreen();
            }
        } else {
            Log.e("Tile clicked", "1 lastProfile: " + preferenceHelper.getPreferenceForBeforeLastProfile() + " preference profile: "
                    + preferenceHelper.getPreferenceForProfile() + " this tile: " + getProfileName());
            String profile = getProfileName();

            // Remembers the current profile as the one to return to, unless this tile is already
            // current and a previous profile is stored. E.g. with Home current, clicking Work
            // stores Home as previous and Work as current.
            if ( (preferenceHelper.getPreferenceForBeforeLastProfile() == null) ||
                 (! preferenceHelper.getPreferenceForProfile().equals(profile))) {
                preferenceHelper.storePreferenceForBeforeLastProfile(preferenceHelper.getPreferenceForProfile());
            }
            if (!profile.equals(preferenceHelper.getPreferenceForProfile())) {
                Log.e("Tile clicked", "tile activated: " + profile);
                getQsTile().setState(Tile.STATE_ACTIVE);
                preferenceHelper.storePreferenceForProfile(profile);
                active = true;
            } else {
                // If the profile to return to is disabled, clicking the active tile does nothing:
                // no broadcast and no tile update.
                if (preferenceHelper.getPreferenceDisablingForProfiles().contains(preferenceHelper.getPreferenceForBeforeLastProfile())) {
                    return;
                }
                Log.e("Tile clicked", "tile deactivated: " + profile + " instead: " + preferenceHelper.getPreferenceForBeforeLastProfile());
                getQsTile().setState(Tile.STATE_INACTIVE);

                // Swaps current and previous: clicking Work again while it is current stores Home
                // as current and Work as previous, so a third click returns to Work.
                profile = preferenceHelper.getPreferenceForBeforeLastProfile();
                preferenceHelper.storePreferenceForProfile(preferenceHelper.getPreferenceForBeforeLastProfile());
                preferenceHelper.storePreferenceForBeforeLastProfile(getProfileName());
                active = false;
            }
            try {
                // When MainActivity is open it is told about the new profile; otherwise the config
                // is saved here, with vibration, a toast and a notification showing the new
                // profile's icon.
                fileHelper.loadUCIConfig();
                if (ConfigFileHelper.mainActivity != null) {
                    ConfigFileHelper.mainActivity.selectProfileFromTile(profile);
                    // Reopens the profiles editor if it was showing.
                    if (ConfigFileHelper.mainActivity.getEditorState()) {
                        ConfigFileHelper.mainActivity.switchToProfilesEditor(ConfigFileHelper.mainActivity.getEditorState());
                    }
                } else {
                    fileHelper.saveUCIConfig(null);
                    GenericUtils.vibrate(getApplicationContext());

                    Toast.makeText(getApplicationContext(), "Activating Profile " + preferenceHelper.getPreferenceForProfile(), Toast.LENGTH_SHORT).show();
                    MainActivity.showNotification(MainActivity.profileIcons.get(preferenceHelper.getPreferenceForProfile()), preferenceHelper, getApplicationContext());
                }
            } catch (IOException iox) {
                iox.printStackTrace();
            }
        }
        // Reached on every path except the early return above; each registered tile service, this
        // one included, refreshes through its receiver.
        sendBroadcast(new Intent("ProfileChanged"));

        getQsTile().updateTile();
    }

    public void onStopListening() {
        super.onStopListening();

        if (preferenceHelper.getPreferenceDisablingForProfiles().contains(getProfileName())) {
            getQsTile().setState(Tile.STATE_UNAVAILABLE);
            active = false;
        } else if (active) {
            getQsTile().setState(Tile.STATE_ACTIVE);
        } else {
            getQsTile().setState(Tile.STATE_INACTIVE);
        }
        getQsTile().updateTile();
    }

    public void onCreate() {
        super.onCreate();
        Log.e("TileListener", "onCreate " + getProfileName());
        registerListener();
    }

    public void onDestroy() {
        super.onDestroy();
        Log.e("TileListener", "onDestroy " + getProfileName());
        // unregisterReceiver throws for a receiver that is not registered, hence the flag check.
        if (registered) {
            unregisterReceiver(mProfileChangedListener);
            registered = false;
        }
    }

    // following are abstract methods which need to be implemented by subclasses

    public abstract void handleProfileIntent(Intent intent);

    /**
     * Profile key compared with the stored active profile and the disabled-profile set.
     */
    public abstract String getProfileName();
    public abstract Icon getIcon();
    /**
     * Chooses the click path in onClick and whether the receiver sets the tile state.
     */
    public abstract boolean isDialogBased();
    /**
     * Called only from onClick, when the tile is dialog-based and the device is not locked.
     */
    public abstract Dialog getDialog();
    public abstract void doDialogOnLockScreen();

    /**
     * The subclasses implement this with TileService.requestListeningState naming their own class.
     */
    public abstract void requestOwnListeningState();

}
