package com.welmedor.main;

/**
 * Resource ids (view ids) under the names the trade module uses; each is taken from R.
 */
public final class IdRes {
    public static final int ListOfTabDocumentHeaderTable = R.id.ListOfTabDocumentHeaderTable;
    public static final int ListOfTabDocumentTableScroll = R.id.ListOfTabDocumentTableScroll;
    public static final int buttonJournal = R.id.buttonJournal;
    public static final int buttonMenu = R.id.buttonMenu;
    public static final int buttonPhoto = R.id.buttonPhoto;
    public static final int taskTable = R.id.task_table;
    public static final int cancel_button = R.id.cancel_button;
    public static final int checkBoxEndTime = R.id.checkBoxEndTime;
    public static final int contractor_edit = R.id.contractor_edit;
    public static final int cost = R.id.cost;
    public static final int counter_end = R.id.counter_end;
    public static final int counter_start = R.id.counter_start;
    public static final int delivery_type_spinner = R.id.delivery_type_spinner;
    public static final int editTextComment = R.id.editTextComment;
    public static final int editTextContractor = R.id.editTextContractor;
    public static final int editTextDate = R.id.editTextDate;
    public static final int editTextEndDate = R.id.editTextEndDate;
    public static final int extra_field = R.id.extra_field;
    public static final int fuel_card_spinner = R.id.fuel_card_spinner;
    public static final int fuel_header = R.id.fuel_header;
    public static final int fuel_info = R.id.fuel_info;
    public static final int fuel_type_spinner = R.id.fuel_type_spinner;
    public static final int header_text = R.id.header_text;
    public static final int journalButton = R.id.journal_button;
    public static final int logText = R.id.logText;
    public static final int name_edit = R.id.name_edit;
    public static final int new_balance = R.id.new_balance;
    public static final int nomenclatureTitle = R.id.title_nomenclature;
    public static final int number_edit = R.id.number_edit;
    public static final int orderPriceTypeSpinner = R.id.priceTypeSpinner;
    public static final int organization_spinner = R.id.organization_spinner;
    public static final int pay_type_spinner = R.id.pay_type_spinner;
    public static final int previous_balance = R.id.previous_balance;
    public static final int priceTypeSpinner = R.id.priceTypeSpinner;
    public static final int price_type_spinner = R.id.price_type_spinner;
    public static final int rate_percent = R.id.rate_percent;
    public static final int remainder = R.id.remainder;
    public static final int remark_edit = R.id.remark_edit;
    public static final int remarks = R.id.remarks;
    public static final int route_spinner = R.id.route_spinner;
    public static final int save_button = R.id.save_button;
    public static final int searchEdit = R.id.search_phrase;
    public static final int searchPanel = R.id.searchPanel;
    public static final int spinnerCategory = R.id.spinnerCategory;
    public static final int spinnerContract = R.id.spinnerContract;
    public static final int spinnerOrganization = R.id.spinnerOrganization;
    public static final int spinnerPriceType = R.id.spinnerPriceType;
    public static final int spinnerStatus = R.id.spinnerStatus;
    public static final int spinnerTradePoint = R.id.spinnerTradePoint;
    public static final int textViewComment = R.id.textViewComment;
    public static final int textViewTitle = R.id.textViewTitle;
    public static final int treeRowAmount = R.id.treeRowAmount;
    public static final int treeRowAmountF1 = R.id.treeRowAmountF1;
    public static final int treeRowBody = R.id.treeRowBody;
    public static final int treeRowDetails = R.id.treeRowDetails;
    public static final int treeRowLabel = R.id.treeRowLabel;
    public static final int treeRowPrice = R.id.treeRowPrice;
    public static final int treeRowPriceBlock = R.id.treeRowPriceBlock;
}
