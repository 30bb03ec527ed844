package com.welmedor.main;

/**
 * Resource ids (menu resources) under the names the trade module uses; each is taken from R.
 */
public final class MenuRes {
    public static final int cashMenu = R.menu.cash_menu;
    public static final int journalMenu = R.menu.journal_menu;
    public static final int menu_fuel = R.menu.menu_fuel;
    public static final int merchandisingMenu = R.menu.merchandising_menu;
    public static final int new_tt_menu = R.menu.new_tt_menu;
    public static final int printerMenu = R.menu.printer_menu;
    public static final int route = R.menu.route;
    public static final int task = R.menu.task;
    public static final int visit = R.menu.visit;
    public static final int visit_control = R.menu.visit_control;
}
