package com.welmedor.main;

/**
 * Resource ids (color resources) under the names the trade module uses; each is taken from R.
 */
public final class Colors {
    public static final int tabText = R.color.tab_title_color;
}
