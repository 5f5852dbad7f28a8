/*
 * Models one setting on a ConfigSubPage: its identifier, current and default value, control type,
 * optional integer range, display hints and an optional change handler. getStringValue and
 * getStringValueWithOffset render the field as an identifier=value line, and the second adds
 * offset to numeric values first. ConfigSubPage sets the parent link when a page is built with the
 * field.
 */
package org.talrero.csconfig.field;

import java.util.ArrayList;

public class ConfigField {

    private ConfigSubPage parent = null;

    private boolean highlight = false;
    private String resourceName = "";
    private ConfigFieldType type;
    private String fieldIdentifier;
    /**
     * Null until setFieldValue or revertToDefault is called; rendering the field before then
     * produces the text null.
     */
    private String fieldValue;
    private String description = "";
    private String tooltip = null;
    private String defaultValue = "0";
    private int minValue = 0;
    private int maxValue = 0;
    /**
     * Only getStringValueWithOffset adds this to the numeric value; zero leaves the output
     * unchanged.
     */
    private int offset = 0;


    /**
     * The range constructors set this to max minus min, so 0 and 255 give 255. The other
     * constructors leave it 0, and setMinValue and setMaxValue do not recompute it.
     */
    private int valueSetLength;

    /**
     * Stays KCAL unless setImageType is called.
     */
    private ConfigPageImageType imageType = ConfigPageImageType.KCAL;

    /**
     * Kept separately from valueSetLength; neither setter changes the other.
     */
    private ArrayList<String> valueSet = new ArrayList<String>();

    private boolean advancedField = false;

    /**
     * Range constructor without the highlight flag; highlight starts false.
     */
    public ConfigField(String resourceName, String description, ConfigFieldType type, String fieldIdentifier, String defaultValue, int min, int max, boolean advancedField) {
        this.resourceName = resourceName;
        this.type = type;
        this.description = description;
        this.fieldIdentifier = fieldIdentifier;
        this.defaultValue = defaultValue;
        this.minValue = min;
        this.maxValue = max;
        this.valueSetLength = this.maxValue - this.minValue;
        highlight = false;
        this.advancedField = advancedField;
    }

    /**
     * No range, so min, max and valueSetLength stay 0.
     */
    public ConfigField(String resourceName, String description, ConfigFieldType type, String fieldIdentifier, String defaultValue, boolean advancedField) {
        this.resourceName = resourceName;
        this.type = type;
        this.description = description;
        this.fieldIdentifier = fieldIdentifier;
        this.defaultValue = defaultValue;
        highlight = false;
        this.advancedField = advancedField;
    }

    /**
     * Range constructor that also takes the highlight flag.
     */
    public ConfigField(String resourceName, boolean highlight, String description, ConfigFieldType type, String fieldIdentifier, String defaultValue, int min, int max, boolean advancedField) {
        this.resourceName = resourceName;
        this.type = type;
        this.description = description;
        this.fieldIdentifier = fieldIdentifier;
        this.defaultValue = defaultValue;
        this.minValue = min;
        this.maxValue = max;
        this.valueSetLength = this.maxValue - this.minValue;
        this.highlight = highlight;
        this.advancedField = advancedField;
    }

    /**
     * Takes the highlight flag but no range, so min, max and valueSetLength stay 0.
     */
    public ConfigField(String resourceName, boolean highlight, String description, ConfigFieldType type, String fieldIdentifier, String defaultValue, boolean advancedField) {
        this.resourceName = resourceName;
        this.type = type;
        this.description = description;
        this.fieldIdentifier = fieldIdentifier;
        this.defaultValue = defaultValue;
        this.highlight = highlight;
        this.advancedField = advancedField;
    }

    public ConfigSubPage getParent() {
        return parent;
    }

    public void setParent(ConfigSubPage parent) {
        this.parent = parent;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public ConfigFieldType getType() {
        return type;
    }

    public void setType(ConfigFieldType type) {
        this.type = type;
    }

    public String getFieldIdentifier() {
        return fieldIdentifier;
    }

    public void setFieldIdentifier(String fieldIdentifier) {
        this.fieldIdentifier = fieldIdentifier;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStringValue() {
        // Example: identifier brightness with value 10 gives brightness=10 followed by a newline.
        return getFieldIdentifier()+"="+ getFieldValue()+"\n";
    }

    public String getStringValueWithOffset() {
        String v = getFieldValue();
        // With offset 5, value 10 becomes brightness=15; with offset 0 the result equals
        // getStringValue.
        if(getOffset() != 0) {
            try {
                int iv = Integer.parseInt(v);
                iv += getOffset();
                v = iv+"";
            }
            catch(NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        return getFieldIdentifier()+"="+ v +"\n";
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public ArrayList<String> getValueSet() {
        return valueSet;
    }

    public void setValueSet(ArrayList<String> valueSet) {
        this.valueSet = valueSet;
    }

    public int getValueSetLength() {
        return valueSetLength;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setValueSetLength(int valueSetLength) {
        this.valueSetLength = valueSetLength;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public ConfigPageImageType getImageType() {
        return imageType;
    }

    public void setImageType(ConfigPageImageType imageType) {
        this.imageType = imageType;
    }

    public void revertToDefault() {
        // Copies the default string into the value without calling the change handler.
        setFieldValue(getDefaultValue());
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isAdvancedField() {
        return advancedField;
    }

    public void setAdvancedField(boolean advancedField) {
        this.advancedField = advancedField;
    }

    public OnConfigFieldChangeHandler handler = null;

    public void setOnConfigFieldChangeHandler(OnConfigFieldChangeHandler handler) {
        this.handler = handler;
    }

    public OnConfigFieldChangeHandler getOnConfigFieldChangeHandler() {
        return handler;
    }

    public void handleChange(String value) {
        // Without a registered handler the change is silently dropped.
        if(handler != null) {
            handler.onChange(value);
        }
    }
}
