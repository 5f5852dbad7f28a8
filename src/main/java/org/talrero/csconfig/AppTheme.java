/*
 * Holds one UI colour palette per instance and a static registry of named palettes, filled once
 * when the class is loaded and looked up by name through getTheme, which falls back to the
 * "Default" entry. Each constructor copies only some colours, and any colour it does not take
 * keeps the field's initial value. No constructor sets foregroundInactive, so every registered
 * theme shares its initial value. The registry is a public mutable static map, so entries added or
 * replaced elsewhere change what getTheme returns.
 */
package org.talrero.csconfig;

import android.graphics.Color;

import java.util.HashMap;

public class AppTheme {
    /**
     * Field initializers run before each constructor body, so these values are the fallbacks for
     * whatever a constructor leaves unassigned.
     */
    public Integer actionBackground  = Color.parseColor("#0f0f0f");
    public Integer actionForeground  = Color.parseColor("#fafafa");
    public Integer backgroundPrimary = Color.parseColor("#fafafa");
    public Integer backgroundSecondary = Color.parseColor("#f1f1f1");
    public Integer foregroundPrimary = Color.parseColor("#242424");
    public Integer foregroundSecondary = Color.parseColor("#646464");
    public Integer widgetTint = Color.parseColor("#ff4040");
    /**
     * No constructor writes this field, so every instance keeps this initial colour unless code
     * assigns it directly.
     */
    public Integer foregroundInactive = Color.parseColor("#a0a0a0");
    public Integer tabSelected = Color.parseColor("#909090");

    /**
     * Keyed by the display names used in the static block. HashMap keeps no insertion order, so
     * iterating it does not list themes in the order they were added.
     */
    public static HashMap<String,AppTheme> themes = new HashMap<>();

    /**
     * Full form, where every colour except foregroundInactive is given explicitly, including the
     * selected-tab colour.
     */
    public AppTheme(Integer actionBackground, Integer actionForeground, Integer backgroundPrimary, Integer backgroundSecondary, Integer foregroundPrimary, Integer foregroundSecondary, Integer widgetTint, Integer tabSelected) {
        this.actionBackground = actionBackground;
        this.actionForeground = actionForeground;
        this.backgroundPrimary = backgroundPrimary;
        this.backgroundSecondary = backgroundSecondary;
        this.foregroundPrimary = foregroundPrimary;
        this.foregroundSecondary = foregroundSecondary;
        this.widgetTint = widgetTint;
        this.tabSelected = tabSelected;
    }

    /**
     * Same as the eight-argument form, but tabSelected reuses widgetTint so the selected tab
     * matches the accent colour.
     */
    public AppTheme(Integer actionBackground, Integer actionForeground, Integer backgroundPrimary, Integer backgroundSecondary, Integer foregroundPrimary, Integer foregroundSecondary, Integer widgetTint) {
        this.actionBackground = actionBackground;
        this.actionForeground = actionForeground;
        this.backgroundPrimary = backgroundPrimary;
        this.backgroundSecondary = backgroundSecondary;
        this.foregroundPrimary = foregroundPrimary;
        this.foregroundSecondary = foregroundSecondary;
        this.widgetTint = widgetTint;
        this.tabSelected = widgetTint;
    }

    /**
     * Omits the action-bar pair, so actionBackground and actionForeground keep their initial
     * values.
     */
    public AppTheme(Integer backgroundPrimary, Integer backgroundSecondary, Integer foregroundPrimary, Integer foregroundSecondary, Integer widgetTint, Integer tabSelected) {
        this.backgroundPrimary = backgroundPrimary;
        this.backgroundSecondary = backgroundSecondary;
        this.foregroundPrimary = foregroundPrimary;
        this.foregroundSecondary = foregroundSecondary;
        this.widgetTint = widgetTint;
        this.tabSelected = tabSelected;
    }

    /**
     * Omits the action-bar pair and the tab colour, and tabSelected becomes widgetTint; for
     * example, "Light Red" gets the same colour for both.
     */
    public AppTheme(Integer backgroundPrimary, Integer backgroundSecondary, Integer foregroundPrimary, Integer foregroundSecondary, Integer widgetTint) {
        this.backgroundPrimary = backgroundPrimary;
        this.backgroundSecondary = backgroundSecondary;
        this.foregroundPrimary = foregroundPrimary;
        this.foregroundSecondary = foregroundSecondary;
        this.widgetTint = widgetTint;
        this.tabSelected = widgetTint;
    }

    static {
        // "Default" is the only entry built with the eight-argument form and is getTheme's
        // fallback, so removing or renaming it makes unknown names return null.
        themes.put("Default", new AppTheme(Color.parseColor("#353535"), Color.parseColor("#fafafa"), Color.parseColor("#fafafa"), Color.parseColor("#fafafa"), Color.parseColor("#242424"), Color.parseColor("#646464"), Color.parseColor("#60a080"), Color.parseColor("#fe3030")));

        // The Light entries use the five-argument form and share both backgrounds and the
        // secondary foreground, so they differ only in primary foreground and accent.
        themes.put("Light Red", new AppTheme(Color.parseColor("#fafafa"), Color.parseColor("#f1f1f1"), Color.parseColor("#342424"), Color.parseColor("#646464"), Color.parseColor("#ff2020")));
        themes.put("Light Green", new AppTheme(Color.parseColor("#fafafa"), Color.parseColor("#f1f1f1"), Color.parseColor("#243424"), Color.parseColor("#646464"), Color.parseColor("#209020")));
        themes.put("Light Blue", new AppTheme(Color.parseColor("#fafafa"), Color.parseColor("#f1f1f1"), Color.parseColor("#242434"), Color.parseColor("#646464"), Color.parseColor("#2020ff")));
        themes.put("Light Black", new AppTheme(Color.parseColor("#fafafa"), Color.parseColor("#f1f1f1"), Color.parseColor("#242424"), Color.parseColor("#646464"), Color.parseColor("#222222")));

        // The Dark entries share every colour except the accent.
        themes.put("Dark Red", new AppTheme(Color.parseColor("#040404"), Color.parseColor("#141414"), Color.parseColor("#f1f1f1"), Color.parseColor("#919191"), Color.parseColor("#ff2020")));
        themes.put("Dark Green", new AppTheme(Color.parseColor("#040404"), Color.parseColor("#141414"), Color.parseColor("#f1f1f1"), Color.parseColor("#919191"), Color.parseColor("#209020")));
        themes.put("Dark Blue", new AppTheme(Color.parseColor("#040404"), Color.parseColor("#141414"), Color.parseColor("#f1f1f1"), Color.parseColor("#919191"), Color.parseColor("#2020ff")));
        themes.put("Dark White", new AppTheme(Color.parseColor("#040404"), Color.parseColor("#141414"), Color.parseColor("#f1f1f1"), Color.parseColor("#919191"), Color.parseColor("#eeeeee")));

        // The Grey entries use the seven-argument form to set their own action-bar colours, and
        // they again differ only in accent.
        themes.put("Grey Red", new AppTheme(Color.parseColor("#1a1a1a"), Color.parseColor("#fafafa"),  Color.parseColor("#303030"), Color.parseColor("#242424"),  Color.parseColor("#f1f1f1"), Color.parseColor("#919191"), Color.parseColor("#ff2020")));
        themes.put("Grey Green", new AppTheme(Color.parseColor("#1a1a1a"), Color.parseColor("#fafafa"),  Color.parseColor("#303030"), Color.parseColor("#242424"),  Color.parseColor("#f1f1f1"), Color.parseColor("#919191"), Color.parseColor("#209020")));
        themes.put("Grey Blue", new AppTheme(Color.parseColor("#1a1a1a"), Color.parseColor("#fafafa"),  Color.parseColor("#303030"), Color.parseColor("#242424"),  Color.parseColor("#f1f1f1"), Color.parseColor("#919191"), Color.parseColor("#2020ff")));
        themes.put("Grey White", new AppTheme(Color.parseColor("#1a1a1a"), Color.parseColor("#fafafa"),  Color.parseColor("#303030"), Color.parseColor("#242424"),  Color.parseColor("#f1f1f1"), Color.parseColor("#919191"), Color.parseColor("#eeeeee")));
    }

    /**
     * Unknown names fall back to "Default": getTheme("Nope") misses, t is null, and the Default
     * palette is returned.
     */
    public static AppTheme getTheme(String name) {
        AppTheme t = themes.get(name);
        return (t == null) ? themes.get("Default") : t;
    }
}
