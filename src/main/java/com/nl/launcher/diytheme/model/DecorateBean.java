/*
 * Serializable so that one decoration can travel as an intent extra, as SaveAndUseDIYThemeAct
 * reads it; its public fields are read directly.
 */
package com.nl.launcher.diytheme.model;

import java.io.Serializable;

/** One decoration of the online list: the back, mask and up pictures laid over each icon (a zip), and its thumbnail. */
public class DecorateBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public String icon_decorate_url;
    public String icon_preview;
}
