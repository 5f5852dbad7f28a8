/*
 * Lists the image types a ConfigField can carry; KCAL is the default.
 */
package org.talrero.csconfig.field;

public enum ConfigPageImageType {
    KCAL, KCAL2
}
