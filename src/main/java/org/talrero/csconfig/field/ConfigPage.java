/*
 * Holds one navigation page's title, header, icon kind and subpages, set once by the constructor
 * and read back through getters; the header is kept but has no getter.
 */
package org.talrero.csconfig.field;

import java.util.ArrayList;

/**
 * One bottom-navigation page; its subpages become the tabs.
 */
public class ConfigPage {

    private String title;
    private String header;
    private ConfigPageIconType icon;
    private ArrayList<ConfigSubPage> fields = new ArrayList<ConfigSubPage>();

    public ConfigPage(String title, String header, ConfigPageIconType icon, ArrayList<ConfigSubPage> fields) {
        this.title = title;
        this.header = header;
        this.icon = icon;
        // The caller's list replaces the empty default and is kept by reference, so the caller and
        // getFields share one list.
        this.fields = fields;
    }

    public String getTitle() {
        return title;
    }

    public ConfigPageIconType getIcon() {
        return icon;
    }

    public ArrayList<ConfigSubPage> getFields() {
        return fields;
    }
}
