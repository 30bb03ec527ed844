package com.welmedor.main;

/**
 * Resource ids (drawable resources) under the names the trade module uses; each is taken from R.
 */
public final class DrawableRes {
    public static final int checkBoxButton = R.drawable.checkbox_button;
    public static final int headerCell = R.drawable.mt_backborderheader;
    public static final int isPostOneIcon = R.drawable.doc_posted;
    public static final int isPostOtherIcon = R.drawable.doc_draft;
    public static final int isPostThreeIcon = R.drawable.doc_closed;
    public static final int isPostTwoIcon = R.drawable.doc_exported;
    public static final int tabBackground = R.drawable.tab_bg;
    public static final int tab_background = R.drawable.tab_bg;
    public static final int tableCell = R.drawable.cell_background;
    public static final int tableRow = R.drawable.selector_background;
    public static final int tableRowToday = R.drawable.row_today_background;
    public static final int treeRowBackground = R.drawable.tree_row_background;
}
