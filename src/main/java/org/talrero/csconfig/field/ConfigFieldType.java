/*
 * Lists the kinds of control a ConfigField can have.
 */
package org.talrero.csconfig.field;

public enum ConfigFieldType {
    SWITCH, NUMBER, SLIDER, DROPDOWN, IMAGE, TEXT
}
