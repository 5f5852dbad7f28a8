/*
 * Quick Settings tile that toggles the "kcal_enable" config field through the shared switch tile
 * behaviour.
 */
package org.talrero.csconfig.tiles.dynamic;

import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.N)
public class KcalDynamicTileService extends SwitchDynamicTileService{

    @Override
    protected String getFieldIdentifier() {
        return "kcal_enable";
    }
}
