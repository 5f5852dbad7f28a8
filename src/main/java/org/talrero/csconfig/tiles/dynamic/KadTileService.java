/*
 * Quick Settings tile that toggles the "kad_on" config field through the shared switch tile
 * behaviour.
 */
package org.talrero.csconfig.tiles.dynamic;

import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.N)
public class KadTileService extends SwitchDynamicTileService {

    @Override
    protected String getFieldIdentifier() {
        return "kad_on";
    }
}
