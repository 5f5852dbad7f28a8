/*
 * Quick Settings tile that toggles the "vib_notification_reminder" config field through the shared
 * switch tile behaviour.
 */
package org.talrero.csconfig.tiles.dynamic;

import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.N)
public class VibratingNotificationReminderTileService extends SwitchDynamicTileService {
    @Override
    protected String getFieldIdentifier() {
        return "vib_notification_reminder";
    }

}
