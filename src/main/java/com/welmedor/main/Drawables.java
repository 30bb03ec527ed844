package com.welmedor.main;

/**
 * Resource ids (drawable resources) under the names the trade module uses; each is taken from R.
 */
public final class Drawables {
    public static final int cellBackground = R.drawable.cell_background;
    public static final int checkboxButton = R.drawable.checkbox_button;
    public static final int firstCellBackground = R.drawable.number_cell_background;
    public static final int tabBackground = R.drawable.tab_bg;
}
