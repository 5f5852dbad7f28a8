/*
 * Groups ConfigField objects under a title, header and icon, links each field back to this page,
 * and can reset every field to its default.
 */
package org.talrero.csconfig.field;

import java.util.ArrayList;

public class ConfigSubPage {

    private String title;
    private String header;
    private ConfigPageIconType icon;
    private ArrayList<ConfigField> fields = new ArrayList<ConfigField>();
    private boolean isReversibleToDefaultValues = false;

    public ConfigSubPage(String title, String header, ConfigPageIconType icon, ArrayList<ConfigField> fields) {
        this.title = title;
        this.header = header;
        this.icon = icon;
        this.fields = fields;

        // The fields list must be non-null. Each field's parent is overwritten, so a field belongs
        // to the last page built with it.
        for(ConfigField f : fields) {
            f.setParent(this);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ConfigPageIconType getIcon() {
        return icon;
    }

    public void setIcon(ConfigPageIconType icon) {
        this.icon = icon;
    }

    public ArrayList<ConfigField> getFields() {
        return fields;
    }

    public void setFields(ArrayList<ConfigField> fields) {
        // Unlike the constructor, this does not set parent links on the new fields.
        this.fields = fields;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isReversibleToDefaultValues() {
        return isReversibleToDefaultValues;
    }

    public void setReversibleToDefaultValues(boolean reversibleToDefaultValues) {
        isReversibleToDefaultValues = reversibleToDefaultValues;
    }

    /**
     * The isReversibleToDefaultValues flag is not checked here, and no field change handler is
     * called.
     */
    public void revertToDefaultValues() {
        for(ConfigField f : fields) {
            f.revertToDefault();
        }
    }
}
