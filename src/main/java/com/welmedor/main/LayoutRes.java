package com.welmedor.main;

/**
 * Resource ids (layout resources) under the names the trade module uses; each is taken from R.
 */
public final class LayoutRes {
    public static final int activity_fuel = R.layout.activity_fuel;
    public static final int activity_movement_primary = R.layout.activity_movement_primary;
    public static final int backProductSecondary = R.layout.back_product_secondary;
    public static final int cashActivity = R.layout.cash_activity;
    public static final int deviceItemLayout = R.layout.device_item;
    public static final int deviceListLayout = R.layout.device_list;
    public static final int journalActivity = R.layout.journal_activity;
    public static final int logActivity = R.layout.log_activity;
    public static final int merchandisingActivity = R.layout.merchandising_activity;
    public static final int merchandisingPrimary = R.layout.merchandising_primary;
    public static final int movementSecondary = R.layout.movement_secondary;
    public static final int new_tt = R.layout.new_tt_request;
    public static final int order_secondary = R.layout.order_secondary;
    public static final int other = R.layout.other;
    public static final int prefsTab = R.layout.prefs_tab;
    public static final int printerLayout = R.layout.printer;
    public static final int quantity = R.layout.quantity;
    public static final int quantity_other = R.layout.quantity_other;
    public static final int report = R.layout.report;
    public static final int route = R.layout.route;
    public static final int route_item = R.layout.route_item;
    public static final int searchDialog = R.layout.back_product_search_dialog;
    public static final int search_dialog = R.layout.search_dialog;
    public static final int search_item = R.layout.search_item;
    public static final int task = R.layout.task;
    public static final int task_primary = R.layout.task_primary;
    public static final int task_secondary = R.layout.task_secondary;
    public static final int task_tertiary = R.layout.task_tertiary;
    public static final int treeRow = R.layout.tree_row;
    public static final int visit = R.layout.visit;
    public static final int visit_control = R.layout.visit_control;
}
