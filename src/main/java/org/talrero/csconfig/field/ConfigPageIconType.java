/*
 * Lists the icon choices held in a ConfigSubPage's icon field.
 */
package org.talrero.csconfig.field;

public enum ConfigPageIconType {
    FLASH, AMBIENTDISPLAY, VIBRATION, FINGERPRINT, LED, SMART, EXTRA, USEREXPERIENCE, NOTIFICATIONS, VIRTUALKEYS, GESTURES, SQUEEZE, COLOR, SWEEP, SOUND
}
