/*
 * Quick Settings tile for the "Night" profile. BaseTileService handles state and the click toggle.
 * This class supplies the name and icon, and its non-dialog flag sends clicks down the toggle
 * path.
 */
package org.talrero.csconfig.tiles;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.annotation.RequiresApi;

import org.talrero.csconfig.R;

@RequiresApi(api = Build.VERSION_CODES.N)
public class ProfileNightTileService extends BaseTileService {
    public String getProfileName() {
        return "Night";
    }
    public Icon getIcon() {
        Icon i = Icon.createWithResource(this, R.drawable.ic_night);
        return i;
    }
    public boolean isDialogBased() { return false; }
    public Dialog getDialog() {return null;}
    public void handleProfileIntent(Intent intent) { }

    /**
     * Requests listening for this service's own component through
     * TileService.requestListeningState.
     */
    @Override
    public void requestOwnListeningState() { requestListeningState(getApplicationContext(), new ComponentName(getApplicationContext(), this.getClass()));}

    public void doDialogOnLockScreen() {}
}
