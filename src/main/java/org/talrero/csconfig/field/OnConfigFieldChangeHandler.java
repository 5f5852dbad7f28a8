/*
 * Callback that ConfigField.handleChange invokes with the new value string.
 */
package org.talrero.csconfig.field;

public interface OnConfigFieldChangeHandler {
    public void onChange(String newVal);
}
