/*
 * Serializable value for one power mode, so it can be put whole into an Intent or Bundle extra.
 * The id, icon and description are fixed at construction, while the name and settings can change
 * afterwards.
 */
package com.calvetec.model;

import java.io.Serializable;

/**
 * A power mode: its id (-1001..-1004), icon, name, description and settings.
 */
public final class ModeProfile implements Serializable {
    private final int id;
    private final int iconResId;
    private String name;
    private final String description;
    /**
     * Null until setSettings is called; the constructor does not create one.
     */
    private ModeSettings settings;

    public ModeProfile(int id, int iconResId, String name, String description) {
        this.id = id;
        this.iconResId = iconResId;
        this.name = name;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public ModeSettings getSettings() {
        return settings;
    }

    public void setSettings(ModeSettings settings) {
        this.settings = settings;
    }
}
