/*
 * Ties a Quick Settings tile to one on/off config field, found in MainActivity.allFields by the
 * identifier each subclass returns. handleChange shows the field's value as the tile state.
 * handleClick flips the value, passes it to the field's change handler when one is set, stores it
 * and saves the config through fileHelper. Only "1" counts as on, so any other value shows as off
 * and becomes "1" on the next tap.
 */
package org.talrero.csconfig.tiles.dynamic;

import android.os.Build;
import android.service.quicksettings.Tile;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.io.IOException;

import org.talrero.csconfig.MainActivity;
import org.talrero.csconfig.field.ConfigField;

@RequiresApi(api = Build.VERSION_CODES.N)
public abstract class SwitchDynamicTileService extends BaseDynamicTileService {
    @Override
    protected void handleChange() {
        for (ConfigField f : MainActivity.allFields) {
            // The loop has no break, so every field with a matching identifier updates the tile.
            if (f.getFieldIdentifier().equals(getFieldIdentifier())) {
                // A null value means the config isn't loaded yet; an IOException from loading is
                // printed and leaves the tile as it is.
                if (f.getFieldValue() == null) {
                    try {
                        fileHelper.loadUCIConfig();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                // An exact "1" makes the tile active; "0", an empty string or any other text makes
                // it inactive.
                boolean state = f.getFieldValue().equals("1");
                if (state) {
                    getQsTile().setState(Tile.STATE_ACTIVE);
                } else {
                    getQsTile().setState(Tile.STATE_INACTIVE);
                }
                getQsTile().updateTile();
            }
        }
    }

    /**
     * Subclasses return the identifier of the field their tile controls, compared with equals
     * against each field's identifier.
     */
    protected abstract String getFieldIdentifier();

    @Override
    protected void handleClick() {
        for (ConfigField f : MainActivity.allFields) {
            if (f.getFieldIdentifier().equals(getFieldIdentifier())) {
                Log.d("ToggleTile", "handleClick found field" + f.getFieldIdentifier() + " " + f.getFieldValue());

                if (f.getFieldValue() == null) {
                    try {
                        fileHelper.loadUCIConfig();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                boolean state = f.getFieldValue().equals("1");
                // Example: a stored "0" gives false, which flips to true, so v is "1" and the tile
                // turns active.
                state = !state;

                String v = state ? "1" : "0";

                if (f.getOnConfigFieldChangeHandler() != null) {
                    // The field still holds its old value here, because setFieldValue runs after
                    // the handler.
                    f.handleChange(v);
                }

                Log.d("ToggleTile", "handleClick 1 field" + f.getFieldIdentifier() + " " + f.getFieldValue());
                f.setFieldValue(v);
                // The save runs after setFieldValue, so it sees the new value.
                fileHelper.saveUCIConfig();

                if (state) {
                    getQsTile().setState(Tile.STATE_ACTIVE);
                } else {
                    getQsTile().setState(Tile.STATE_INACTIVE);
                }
                getQsTile().updateTile();
                Log.d("ToggleTile", "handleClick 2 field" + f.getFieldIdentifier() + " " + f.getFieldValue());
            }
        }
    }
}
