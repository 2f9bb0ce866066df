/*
 * Serializable so that a chosen pack can be passed as the diy_theme_icon intent extra; its public
 * fields are read directly.
 */
package com.nl.launcher.diytheme.model;

import java.io.Serializable;

/** One icon pack of the online list: its thumbnail, name, the zip of its preview icons and the zip of all its icons. */
public class ThemeIconBeans implements Serializable {
    private static final long serialVersionUID = 1L;

    public String icon_preview;
    public String theme_name_cn;
    public String icon_preview_url;
    public String apk_url;
}
