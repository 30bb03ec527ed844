package com.welmedor.main;

/**
 * Resource ids (drawable resources) under the names the trade module uses; each is taken from R.
 */
public final class DrawableIds {
    public static final int cellBackground = R.drawable.cell_background;
    public static final int cellHeaderBackground = R.drawable.mt_backborderheader;
    public static final int cell_background = R.drawable.cell_background;
    public static final int checkBoxButton = R.drawable.checkbox_button;
    public static final int checkBoxSelector = R.drawable.checkbox_button;
    public static final int checkboxSelector = R.drawable.checkbox_button;
    public static final int headerCellBackground = R.drawable.mt_backborderheader;
    public static final int header_background = R.drawable.mt_backborderheader;
    public static final int main_action_active = R.drawable.main_action_active;
    public static final int main_action_default = R.drawable.main_action_default;
    public static final int numberCellBackground = R.drawable.number_cell_background;
    public static final int rowBackground = R.drawable.selector_background;
    public static final int rowNumberBackground = R.drawable.number_cell_background;
    public static final int row_background = R.drawable.selector_background;
    public static final int tabBackground = R.drawable.tab_bg;
}
