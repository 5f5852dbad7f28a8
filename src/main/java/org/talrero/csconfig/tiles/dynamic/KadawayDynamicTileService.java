/*
 * Quick Settings tile that toggles the "kadaway" config field through the shared switch tile
 * behaviour.
 */
package org.talrero.csconfig.tiles.dynamic;

import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.N)
public class KadawayDynamicTileService extends SwitchDynamicTileService {

    @Override
    protected String getFieldIdentifier() {
        return "kadaway";
    }
}
