package com.welmedor.main;

/**
 * Resource ids (color resources) under the names the trade module uses; each is taken from R.
 */
public final class ColorRes {
    public static final int secondResourceId = R.color.style_textview_title;
    public static final int tab_text = R.color.tab_title_color;
}
