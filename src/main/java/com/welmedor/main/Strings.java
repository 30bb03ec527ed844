package com.welmedor.main;

/**
 * Resource ids (string resources) under the names the trade module uses; each is taken from R.
 */
public final class Strings {
    public static final int backProducts = R.string.refreshTabName;
    public static final int cash = R.string.tab_cash;
    public static final int chooseAction = R.string.chooseAction;
    public static final int contract = R.string.contract;
    public static final int contractor = R.string.contractor;
    public static final int debtHeaderA015 = R.string.debtHeaderA015;
    public static final int debtHeaderA06 = R.string.debtHeaderA06;
    public static final int debtHeaderA07 = R.string.debtHeaderA07;
    public static final int debtHeaderA08 = R.string.debtHeaderA08;
    public static final int debts = R.string.tab_debt;
    public static final int document = R.string.document;
    public static final int error = R.string.error;
    public static final int jobs = R.string.tab_info;
    public static final int menuClose = R.string.menuClose;
    public static final int menuSave = R.string.menuSave;
    public static final int menuSaveAndClose = R.string.menuSaveAndClose;
    public static final int merchandising = R.string.tab_merch;
    public static final int message = R.string.message;
    public static final int messageHeaderA03 = R.string.messageHeaderA03;
    public static final int messageHeaderA04 = R.string.messageHeaderA04;
    public static final int messages = R.string.messages;
    public static final int movementPrimaryTab = R.string.movementPrimaryTab;
    public static final int movementSecondaryTab = R.string.movementSecondaryTab;
    public static final int movements = R.string.tab_move;
    public static final int nomenclature = R.string.nomenclatureSearch;
    public static final int nomenclatureParent = R.string.tab_merch;
    public static final int notAvailable = R.string.notAvailable;
    public static final int notFound = R.string.notFound;
    public static final int orders = R.string.tab_order;
    public static final int organization = R.string.organization;
    public static final int payment = R.string.payment;
    public static final int photoNotFound = R.string.photoNotFound;
    public static final int photos = R.string.tab_photo;
    public static final int print = R.string.print;
    public static final int printDocuments = R.string.tab_realization;
    public static final int quantity = R.string.quantity;
    public static final int quantityCaption = R.string.quantityCaption;
    public static final int refreshTab = R.string.tab_move;
    public static final int reports = R.string.tab_reports;
    public static final int routes = R.string.tab_route;
    public static final int salesDetails = R.string.tradeHistory;
    public static final int tasks = R.string.tab_task;
    public static final int tradePoint = R.string.tradePoint;
    public static final int visits = R.string.tab_visit;
}
