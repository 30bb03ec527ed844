/*
 * Runs the header form of an order document inside a tabbed parent OrderActivity. onCreate fills
 * the spinners from catalog tables, then either loads the DOCUMENT_ORDER row named by the intent's
 * GUID extra or starts a new document with freshly generated GUIDs. A contractor choice arrives
 * through onActivityResult with request code 1, which rebuilds the trade point and contract lists
 * and applies the contractor's defaults; onCreate also calls that method directly with a
 * hand-built Intent to prefill from an active visit or a GUID_CONTRACTOR extra. showTotal stores
 * the base sum, and updateTotals derives the discount, return and payable lines from it, the
 * discount edit and surchargeAmount. saveDocument checks the state and then writes the order, an
 * optional linked return document, and merch plan lines for the products collected by addProduct,
 * while restoreState replays the bundle that onSaveInstanceState hands to the parent.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.DateTimePicker;
import com.welmedor.custom.ProductLine;
import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTrade;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Several fields are package-private or public rather than private, so other classes in this
 * package can read or change them directly; the listener objects built in onCreate each receive
 * this activity.
 */
public class OrderPrimaryActivity extends Activity {
    private TextView
            totalLabel,
            discountLabel,
            surchargeLabel,
            creditLabel,
            netTotalLabel,
            discountPercentLabel,
            headerLabel,
            formNoticeLabel;
    TextView sumLabel;
    EditText
            dateEdit,
            deliveryDateEdit;
    Spinner
            organizationSpinner,
            contractSpinner,
            priceTypeSpinner,
            payTypeSpinner,
            storageSpinner;
    public Spinner
            tradePointSpinner;
    private Spinner
            categorySpinner,
            deliveryTypeSpinner,
            formTypeSpinner;
    private EditText
            docNumberEdit,
            numberEdit,
            discountPercentEdit,
            noteEdit;
    private TextView deliveryLabel, storageLabel;
    private ImageButton photoButton;
    /**
     * Location of the camera picture, checked when a result with request code 1337 arrives and
     * kept across recreation under the key pImageUri; within this class only restoreState assigns
     * it.
     */
    Uri photoUri;
    /**
     * Raw list of ProductLine entries appended by addProduct and read by saveDocument for the
     * merch plan; it is created at the very end of onCreate, so an addProduct call before that
     * point would throw a NullPointerException.
     */
    private List selectedProducts;

    /**
     * Two decimals with at least one integer digit, for example 1234.5 becomes "1234.50" and 0.5
     * becomes "0.50"; the decimal separator follows the default locale, which is why showTotal
     * turns a comma back into a point before parsing.
     */
    final DecimalFormat amountFormat = new DecimalFormat("#0.00");
    /**
     * Display format only; the real instants are kept as epoch milliseconds in the tags of
     * dateEdit and deliveryDateEdit, and saveDocument reads the tags, not the text.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

    /**
     * Generated for a new document in onCreate and replaced by the loaded GUID when an existing
     * order is opened; it keys the order row, its product lines, the banned-product check and
     * saved photos.
     */
    public String documentGuid = null;
    /**
     * GUID of the linked return document, also generated up front and replaced when the loaded
     * order already carries GUID_BACKPRODUCT.
     */
    public String backProductGuid = null;
    /**
     * Stays null for a new document until the first save generates it; later saves reuse it, so
     * saving twice keeps one number.
     */
    private String docNumber = null;
    private String backDocNumber = null;
    public String pendingValue = null;
    /**
     * Appended to every amount label, so it is fetched at the start of onCreate before the first
     * showTotal call.
     */
    public String currency = null;
    /**
     * Order sum before discount and returns; set only by the parse in showTotal and written to
     * column A08 on save.
     */
    double baseTotal = 0.0;
    /**
     * Sum of the linked return lines, loaded in onCreate and subtracted by updateTotals after the
     * discount.
     */
    public double surchargeAmount = 0.0;
    /**
     * IsPost value of the loaded document; 2 and 3 make the form read only in onCreate and make
     * saveDocument refuse.
     */
    public int documentStatus = 0;
    /**
     * Set after a successful save and after loading an existing order.
     */
    boolean saved = false;
    public EditText contractorEdit;
    /**
     * Follows the contractor's A010 flag in onActivityResult and blocks saving while true.
     */
    private boolean isBlocked = false;
    /**
     * Also blocks saving, with the reason text added to the message; it is read here and
     * package-private, so other classes in the package can set it.
     */
    boolean isLocked = false;

    /**
     * Turned on only when the corresponding 1C constant equals "1"; it controls whether the
     * storage row is shown and filled.
     */
    private boolean storageEnabled = false;
    /**
     * Handed to the confirmation dialog shown on back press; what happens on confirm is decided by
     * that listener.
     */
    private DialogInterface.OnClickListener backPressListener = new OrderPrimaryDialogListener(this);

    /**
     * The picker starts from reset and then shows the field's stored epoch milliseconds when the
     * tag is a Long; OK passes the picker and field to DateTimeDialogListener, and Cancel closes
     * without touching the field. Date fields keep the millis in the tag because saveDocument
     * converts the tag, not the visible text.
     */
    static void showDateTimeDialog(OrderPrimaryActivity activity, EditText dateField) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DateTimePicker picker = new DateTimePicker(activity);
        picker.reset();
        // The instanceof test also covers a null tag, in which case the reset value stays.
        if (dateField.getTag() instanceof Long)
            picker.setDateTime((Long) dateField.getTag());
        builder.setView(picker);
        builder.setTitle(StringIds.dateTime);
        builder.setPositiveButton(android.R.string.ok, new DateTimeDialogListener(activity, picker, dateField));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Starts from baseTotal on every call, so repeated calls never compound. Example: baseTotal
     * 200, discount 10 and surchargeAmount 30 give a discount of 20, then 180, then 150 shown as
     * the payable amount.
     */
    public final void updateTotals() {
        double total = baseTotal;
        String dps = discountPercentEdit.getText().toString().trim();
        int dp = 0;
        // Empty or non-integer text counts as 0, which hides the discount line.
        if (AppUtils2.isInteger(dps))
            dp = Integer.parseInt(dps);
        // Values above 100 are replaced by 95, so "150" gives 95%, while exactly 100 stays and
        // brings the total down to 0.
        if (dp > 100) dp = 95;
        if (dp > 0) {
            discountLabel.setVisibility(TextView.VISIBLE);
            // The int percent times the double total gives a double; for example 7% of 99.99 is
            // 6.9993, shown as "7.00".
            double sum = dp * total / 100;
            String text = getString(StringIds.discount) + ": -" + amountFormat.format(sum) + " " + currency;
            SpannableString st = new SpannableString(text);
            // The span starts just after the label and its colon, so the red colour covers "
            // -amount currency" and leaves the label plain.
            st.setSpan(new ForegroundColorSpan(Color.RED), getString(StringIds.discount).length() + 1, st.length(), 0);
            discountLabel.setText(st);
            total -= sum;
        } else discountLabel.setVisibility(TextView.GONE);
        if (surchargeAmount > 0) {
            surchargeLabel.setVisibility(TextView.VISIBLE);
            String text = getString(StringIds.backProduct)
                    + ": -" + amountFormat.format(surchargeAmount) + " " + currency;
            SpannableString st = new SpannableString(text);
            st.setSpan(new ForegroundColorSpan(Color.RED), getString(StringIds.backProduct).length() + 1, st.length(), 0);
            surchargeLabel.setText(st);
            total -= surchargeAmount;
        } else surchargeLabel.setVisibility(TextView.GONE);
        // The payable line appears only when a deduction actually changed the total; a positive
        // discount on a zero total leaves it unchanged and hidden.
        if (total != baseTotal) {
            netTotalLabel.setVisibility(TextView.VISIBLE);
            String text = getString(StringIds.toPay) + ": " + amountFormat.format(total) + " " + currency;
            SpannableString st = new SpannableString(text);
            // Same span offset as the deduction lines, but bold instead of red.
            st.setSpan(new StyleSpan(Typeface.BOLD), getString(StringIds.toPay).length() + 1, st.length(), 0);
            netTotalLabel.setText(st);
        } else netTotalLabel.setVisibility(TextView.GONE);
    }

    /**
     * Rebuilds the spinners whose lists depend on the chosen contractor, which onCreate cannot
     * restore by itself, and then delegates to onRestoreInstanceState. Nothing happens when the
     * bundle is null.
     */
    public final void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Placeholder entry with an empty GUID put in front of each rebuilt list; choosing it
            // makes saveDocument store an empty string for that field.
            SpinnerItem siNoItem = new SpinnerItem("", getString(StringIds.notSelected));

            if (savedInstanceState.keySet().contains("GUID"))
                documentGuid = savedInstanceState.getString("GUID");
            if (savedInstanceState.keySet().contains("GUID_BackProduct"))
                backProductGuid = savedInstanceState.getString("GUID_BackProduct");
            if (savedInstanceState.keySet().contains("pImageUri"))
                photoUri = Uri.parse(savedInstanceState.getString("pImageUri"));
            if (savedInstanceState.keySet().contains("editTextContractor")) {
                // Skips the rebuild when a contractor is already set, so a choice made after
                // creation is not overwritten.
                if (contractorEdit.getTag() == null) {
                    contractorEdit.setTag(savedInstanceState.getString("editTextContractor"));
                    // Trade points are filtered by their A02 column equal to the contractor GUID.
                    CatalogAdapter tradePoints = AppUtils2.createTableAdapter(OrderPrimaryActivity.this, "CATALOG_TRADE_POINTS", "GUID",
                            "Name", "A02='" + savedInstanceState.getString("editTextContractor") + "'");
                    // When createTableAdapter returns null, the spinner gets the static
                    // empty-items resource, and the saved trade point is not reselected.
                    if (tradePoints == null) {
                        ArrayAdapter<CharSequence> tradePointsAdapter = ArrayAdapter.createFromResource(OrderPrimaryActivity.this,
                                ArrayIds.emptyItems, android.R.layout.simple_spinner_item);
                        tradePointSpinner.setAdapter(tradePointsAdapter);
                    } else {
                        tradePoints.addFirst(siNoItem);
                        tradePointSpinner.setAdapter(tradePoints);
                        if (savedInstanceState.keySet().contains("spinnerTradePoint")) {
                            // indexOfGuid is looked up on the adapter after addFirst, so the
                            // returned position already accounts for the placeholder at index 0.
                            tradePointSpinner.setSelection(tradePoints.indexOfGuid(savedInstanceState.getString("spinnerTradePoint")));
                        }
                    }
                }
            }
            if (savedInstanceState.keySet().contains("spinnerContract")) {
                // Acts only when the contract spinner has no selection yet, and relies on the
                // organization spinner having a selection and on the contractor tag set above or
                // earlier.
                if (contractSpinner.getSelectedItem() == null) {
                    String orgGUID = ((SpinnerItem)organizationSpinner.getSelectedItem()).getGuid();
                    CatalogAdapter contract = AppUtils2.createTableAdapter(OrderPrimaryActivity.this, "CATALOG_CONTRACTS", "GUID",
                            "Name", "A02='" + contractorEdit.getTag().toString() + "' AND A05='" + orgGUID + "'");
                    if (contract != null) {
                        contract.addFirst(siNoItem);
                        contractSpinner.setAdapter(contract);
                        contractSpinner.setSelection(contract.indexOfGuid(savedInstanceState.getString("spinnerContract")));
                    }
                }
            }
            if (savedInstanceState.keySet().contains("editTextDeliveryDate")) {
                // Only the tag, which saveDocument reads, is restored here; the visible text is
                // left as it is.
                deliveryDateEdit.setTag(savedInstanceState.getLong("editTextDeliveryDate"));
            }
            // Runs last; onRestoreInstanceState in this class only calls super, which restores the
            // view state.
            onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Takes an already formatted sum, writes it into the total label and into the parent's tab
     * title, parses it into baseTotal and recomputes the derived lines. The parent must be an
     * OrderActivity for the cast to work.
     */
    public final void showTotal(String sum) {
        totalLabel.setText(getString(StringIds.sum) + ": " + sum + " " + currency);
        TextView tabLabel = (TextView) ((OrderActivity) getParent()).findViewById(ViewIds.tabTitle);
        tabLabel.setText(getString(StringIds.order) + ", " +
                getString(StringIds.sum).toLowerCase() + ": " + sum);
        try {
            // Accepts a comma decimal, for example "1234,50" becomes 1234.5; if parsing fails,
            // baseTotal keeps its previous value and the totals are still recomputed from it.
            baseTotal = Double.parseDouble(sum.replace(',', '.'));
        } catch (Exception e) {
        }
        updateTotals();

        // When the preference is on and a document GUID exists, a second line with SQLite total()
        // of the product lines' A04 column is appended to the tab title. total() yields 0.0 for no
        // rows, and the null check covers a null result from the helper.
        if (PrefsTrade.isCountInHeader(this)) {
            if (documentGuid != null) {
                Double finalSum = AppUtils2.getTableDoubleValue(this,
                        "SELECT total(A04) FROM DOCUMENT_ORDER_PRODUCT WHERE DocID='" + documentGuid + "'");
                if (finalSum == null) finalSum = 0.0;//null->zero
                // The existing title is trimmed first, so the appended line starts right after a
                // single line break.
                tabLabel.setText(tabLabel.getText().toString().trim()
                        + "\n" + getString(StringIds.productTotal) + ": " + amountFormat.format(finalSum));
            }
        }
    }

    /**
     * Records a product line GUID and its quantity text for the merch step of saveDocument. There
     * is no duplicate check: adding the same GUID twice processes it twice, and the second pass
     * updates the merch line that the first pass inserted.
     */
    public final void addProduct(String productGUID, String productQty) {
        ProductLine item = new ProductLine(productGUID, productQty);
        selectedProducts.add(item);
    }

    /**
     * Returns true only after every write has run. The guards are checked in order: posted status,
     * missing contractor, blocked, locked, and when posting, banned products. Any exception is
     * logged and gives false; each execSQL runs on its own, so a failure part way leaves the
     * earlier statements written.
     */
    public final boolean saveDocument(int docStatus) {
        try {
            // The same statuses that make the form read only in onCreate.
            if ((documentStatus == 2) || (documentStatus == 3)) {
                AppUtils2.showToast(this, getString(StringIds.document) + " " + getString(StringIds.posted) + " 1C!", true);
                return false;
            } else  if (AppUtils2.initialized && contractorEdit.getTag() == null) {
                AppUtils2.showToast(this, getString(StringIds.selectContractor) + "!", true);
                return false;
            } else if (isBlocked) {
                AppUtils2.showToast(this, getString(StringIds.contractorBlocked), true);
                return false;
            } else if (isLocked) {
                AppUtils2.showToast(this, getString(StringIds.contractorBlocked) + " (" + getString(StringIds.blockReason) + ")", true);
                return false;
            } else {
                if (docNumber == null) {
                    // Generated once per activity. It joins the hex of a random 0..98 (one or two
                    // digits) with the hex of epoch seconds minus its first two digits, for
                    // example 10 gives "a" and 0x12345678 seconds gives "345678", so "a345678"
                    // goes through padLeftZeros with width 8 and gets the ORD prefix.
                    Random r = new Random();
                    docNumber = "ORD" + AppUtils2.padLeftZeros(Long.toHexString(r.nextInt(99))
                            + Long.toHexString(System.currentTimeMillis() / 1000).substring(2), 8);
                }
                // Each selection is turned into its GUID, with an empty string when nothing is
                // selected; the placeholder entry also yields an empty GUID.
                String orgGUID;
                if (organizationSpinner.getSelectedItem() != null)
                    orgGUID = ((SpinnerItem) organizationSpinner.getSelectedItem()).getGuid();
                else orgGUID = "";
                String contractorGUID;
                if (contractorEdit.getTag() != null)
                    contractorGUID = contractorEdit.getTag().toString();
                else contractorGUID = "";
                String tradePointGUID;
                if (tradePointSpinner.getSelectedItem() != null)
                    tradePointGUID = ((SpinnerItem) tradePointSpinner.getSelectedItem()).getGuid();
                else tradePointGUID = "";
                String contractGUID;
                if (contractSpinner.getSelectedItem() != null)
                    contractGUID = ((SpinnerItem) contractSpinner.getSelectedItem()).getGuid();
                else contractGUID = "";
                String priceTypeGUID;
                if (priceTypeSpinner.getSelectedItem() != null)
                    priceTypeGUID = ((SpinnerItem) priceTypeSpinner.getSelectedItem()).getGuid();
                else priceTypeGUID = "";
                String payTypeGUID;
                if (payTypeSpinner.getSelectedItem() != null)
                    payTypeGUID = ((SpinnerItem) payTypeSpinner.getSelectedItem()).getGuid();
                else payTypeGUID = "";
                String formTypeGUID;
                if (formTypeSpinner.getSelectedItem() != null)
                    formTypeGUID = ((SpinnerItem) formTypeSpinner.getSelectedItem()).getGuid();
                else formTypeGUID = "";
                String categoryGUID;
                if (categorySpinner.getSelectedItem() != null)
                    categoryGUID = ((SpinnerItem) categorySpinner.getSelectedItem()).getGuid();
                else categoryGUID = "";
                String deliveryTypeGUID;
                if (deliveryTypeSpinner.getSelectedItem() != null)
                    deliveryTypeGUID = ((SpinnerItem) deliveryTypeSpinner.getSelectedItem()).getGuid();
                else deliveryTypeGUID = "";
                String storageGUID;
                if (storageSpinner.getSelectedItem() != null)
                    storageGUID = ((SpinnerItem) storageSpinner.getSelectedItem()).getGuid();
                else storageGUID = "";
                String dpText;
                // Non-integer discount text is stored as 0.
                if (AppUtils2.isInteger(discountPercentEdit.getText().toString()))
                    dpText = discountPercentEdit.getText().toString();
                else dpText = "0";
                // The same over-100 rule as updateTotals, so the stored percent matches what the
                // form showed.
                if (Integer.parseInt(dpText.trim()) > 100) dpText = "95";
                String isGpsEnabled = "0";
                // IsGps becomes 1 only with visit control on and an active visit whose trade point
                // equals, ignoring case, the chosen trade point.
                if (PrefsTrade.isUseVisitControl(this)) {
                    String ttT = AppUtils2.getActiveVisitingTtGuid(OrderPrimaryActivity.this, true);
                    if (ttT != null)
                        if (ttT.equalsIgnoreCase(tradePointGUID)) isGpsEnabled = "1";
                }
                // The newest open visit for this trade point (endTime null, highest fid) becomes
                // Parent_GUID of every row written below, or an empty string when there is none.
                String visitGUID = AppUtils2.getTableStringValue(OrderPrimaryActivity.this,
                        "SELECT Visit_GUID FROM TT_VISIT_LOG WHERE endTime IS NULL AND " +
                                "Visit_GUID IS NOT NULL AND GUID_TT='" + tradePointGUID + "' ORDER BY fid DESC LIMIT 1");
                if (visitGUID == null) visitGUID = "";
                // Only posting (status 1) runs the banned-product check; a plain save skips it.
                if (docStatus == 1) {//checking for banned products
                    // One row per product line of this order: its A01 and A02 GUIDs plus names
                    // from left joins, so either name can be null.
                    String[][] prodCheck = AppUtils2.getTableStringMatrix(OrderPrimaryActivity.this,
                            "SELECT X1.A01, X1.A02, X2.Name, X3.Name FROM " +
                                    "DOCUMENT_ORDER_PRODUCT AS X1 LEFT JOIN CATALOG_NOMENCLATURE AS X2 ON X2.GUID=X1.A01 " +
                                    "LEFT JOIN CATALOG_NOMENCLATURE_INFO AS X3 ON X3.GUID=X1.A02 WHERE X1.DocID='"
                                    + documentGuid + "'");
                    String notCorrectProds = "";
                    for (int iProdCheck = 0; iProdCheck < prodCheck.length; iProdCheck++) {
                        String[] prodCheckI = prodCheck[iProdCheck];
                        // A personal parameter row matching the contractor or the trade point and
                        // either product GUID; A05 equal to 1 marks the product as banned, and
                        // LIMIT 1 means only the first matching row counts.
                        Integer isBanned = AppUtils2.getTableIntegerValue(OrderPrimaryActivity.this,
                                "SELECT A05 FROM CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS WHERE " +
                                "(A01='" + contractorGUID + "' OR A01='" + tradePointGUID + "') AND " +
                                "(A02='" + prodCheckI[0] + "' OR A02='" + prodCheckI[1] + "') LIMIT 1");
                        if (isBanned != null) {
                            if (isBanned == 1) {
                                // Builds "name, info; " per banned line, for example "Item A, Pack
                                // 6; Item B; " when the second line has no info name.
                                notCorrectProds += prodCheckI[2];
                                if (prodCheckI[3] != null) notCorrectProds += ", " + prodCheckI[3];
                                notCorrectProds += "; ";
                            }
                        }
                    }
                    // Any banned product stops the save before anything is written.
                    if (notCorrectProds.length() > 0) {
                        AppUtils2.showToast(OrderPrimaryActivity.this, getString(StringIds.bannedProducts) + ": " + notCorrectProds, true);
                        return false;}
                }
                // Rewriting with the same documentGuid means repeated saves target the same row
                // whenever GUID is a unique key of the table.
                String sqlString = "INSERT OR REPLACE INTO DOCUMENT_ORDER (GUID,DT,IsPost,DocNumber,A02," +
                        "A03,A04,A05,A06,A07,A071,A090,A08,A010,A011,A012,A091,IsGps,A020,A023,Parent_GUID) VALUES (";
                // The date tag in milliseconds is divided by 1000 and turned into local time by
                // SQLite's unixepoch modifier; onCreate sets this tag, so it is never null here.
                sqlString += "'" + documentGuid + "'," +
                        "datetime(" + dateEdit.getTag().toString() + "/1000,'unixepoch','localtime')," +
                        Integer.toString(docStatus) + ",'" + docNumber + "',";
                // Column mapping: A02 organization, A03 contractor, A04 trade point, A05 contract,
                // A06 the discount percent as an unquoted number.
                sqlString += "'" + orgGUID + "','" + contractorGUID + "','" +
                        tradePointGUID + "','" + contractGUID + "',"
                        + dpText + ",";
                // A07 price type, A071 pay type, A090 form type, A08 baseTotal, A010 delivery date
                // converted like DT, A011 document number text, A012 category, A091 the number
                // field; apostrophes are removed from the free text so the quoted literals stay
                // intact.
                sqlString += "'" + priceTypeGUID + "','" + payTypeGUID + "',"
                        + "'" + formTypeGUID + "',"
                        + Double.toString(baseTotal).replace(',', '.') + ",datetime("+ deliveryDateEdit.getTag().toString()
                        + "/1000,'unixepoch','localtime')," + "'" + docNumberEdit.getText().toString().replace("'", "") + "','" + categoryGUID + "'," + "'" + numberEdit.getText().toString().replace("'", "") + "',";
                // IsGps is written unquoted, followed by A020 delivery type, A023 storage and
                // Parent_GUID.
                sqlString += isGpsEnabled + ",'" + deliveryTypeGUID + "','"+ storageGUID + "','" + visitGUID + "')";
                AppUtils2.dbHelper.getWritableDatabase().execSQL(sqlString);
                String msg1 = getString(StringIds.document) + " " + getString(StringIds.saved).toLowerCase() + "!";
                // The message says posted for status 1 and saved otherwise.
                if (docStatus == 1)
                    msg1 = getString(StringIds.document) + " " + getString(StringIds.posted).toLowerCase() + "!";
                AppUtils2.showToast(this, msg1, true);
                String msg2 = msg1;
                // With the preference on, a linked return document is written with the same header
                // fields and visit link, plus its own number generated once with the RET prefix by
                // the same scheme.
                if (PrefsTrade.isBackInOrder(this)) { //save back product
                    if (backDocNumber == null) {
                        Random r = new Random();
                        backDocNumber = "RET" + AppUtils2.padLeftZeros(Long.toHexString(r.nextInt(99))
                                + Long.toHexString(System.currentTimeMillis() / 1000).substring(2), 8);
                    }
                    String sqlString2 = "INSERT OR REPLACE INTO DOCUMENT_BACKPRODUCT (GUID,DT,IsPost,DocNumber," +
                            "A01,A02,A03,A04,A06,A071,A09,IsGps,Parent_GUID) VALUES (";
                    sqlString2 += "'" + backProductGuid + "'," +
                            "datetime(" + dateEdit.getTag().toString() + "/1000,'unixepoch','localtime')," +
                            Integer.toString(docStatus) + ",'" + backDocNumber + "',";
                    sqlString2 += "'" + orgGUID + "','" + contractorGUID + "','" +
                            tradePointGUID + "','" + contractGUID    + "',";
                    sqlString2 += "'" + priceTypeGUID + "','" + payTypeGUID + "',"
                             + "'" + docNumberEdit.getText().toString().replace("'", "") + "'," + isGpsEnabled + ",'" + visitGUID + "'";
                    sqlString2 += ")";
                    AppUtils2.dbHelper.getWritableDatabase().execSQL(sqlString2);
                    msg2 = getString(StringIds.document) + " " + getString(StringIds.saved).toLowerCase() + "!";
                    if (docStatus == 1)
                        msg2 = getString(StringIds.document) + " " + getString(StringIds.posted).toLowerCase() + "!";
                    // Links the order to the return document only after both rows exist.
                    AppUtils2.dbHelper.getWritableDatabase().execSQL("UPDATE DOCUMENT_ORDER SET GUID_BACKPRODUCT='"
                            + backProductGuid + "' WHERE GUID='" + documentGuid + "'");
                }
                //save merch plan if active merch plan do not have any the current nomenclature
                if (selectedProducts != null && selectedProducts.size() > 0) {
                    String mpid = AppUtils2.getTableStringValue(this,
                            "SELECT GUID FROM DOCUMENT_MERCH " +
                            "WHERE IsDeleted=0 AND IsPost<2 " +
                            "AND strftime('%Y-%m-%d', DT)=strftime('%Y-%m-%d', 'now') " +
                            "AND A01='" + orgGUID + "' " +
                            "AND A02='" + contractorGUID + "' " +
                            "AND A03='" + tradePointGUID + "' " +
                            "AND A04='" + contractGUID + "' " +
                            "AND A05='" + priceTypeGUID + "' LIMIT 1");
                    //save merch headers
                    if (mpid == null) {
                        // The new plan header gets the current local time, the same status, IsGps
                        // and visit link as the order, and a fixed note text in A07.
                        mpid = AppUtils2.generateGuid("DOCUMENT_MERCH");
                        String merchSql = "INSERT OR REPLACE INTO DOCUMENT_MERCH (" +
                                "GUID,DT,IsPost,A01,A02,A03,A04,A05,A07,IsGps,Parent_GUID) VALUES (";
                        merchSql += "'" + mpid + "',datetime('now','localtime')," +
                                Integer.toString(docStatus) + ",";
                        merchSql += "'" + orgGUID + "','" + contractorGUID + "','" +
                                tradePointGUID + "','" + contractGUID + "',";
                        merchSql += "'" + priceTypeGUID + "','Створено за правилом 1.5'," + isGpsEnabled + ",'" + visitGUID + "'";
                        merchSql += ")";
                        AppUtils2.dbHelper.getWritableDatabase().execSQL(merchSql);
                    }
                    //save merch products
                    for (int i = 0; i < selectedProducts.size(); i++) {
                        // Reads A01, A02, A03 and A05 of the order product line whose GUID was
                        // passed to addProduct.
                        String[] products = AppUtils2.getTableStringRow(OrderPrimaryActivity.this,
                                "SELECT A01,A02,A03,A05 FROM DOCUMENT_ORDER_PRODUCT WHERE GUID='"
                                + ((ProductLine) selectedProducts.get(i)).guid + "' LIMIT 1");
                        // A merch line matching on the same three values is updated in place;
                        // otherwise a new one is inserted.
                        String productLineID = AppUtils2.getTableStringValue(OrderPrimaryActivity.this,
                                "SELECT GUID FROM DOCUMENT_MERCH_PRODUCT " +
                                "WHERE DocID='" + mpid + "' " +
                                "AND A01='" + products[0] + "' " +//prod GUID
                                "AND A02='" + products[1] + "' " +
                                "AND A03='" + products[2] + "' LIMIT 1");
                        String merchProdSql;
                        if (productLineID == null) {
                            productLineID = AppUtils2.generateGuid("DOCUMENT_MERCH_PRODUCT");
                            merchProdSql = "INSERT OR REPLACE INTO DOCUMENT_MERCH_PRODUCT (" +
                                    "GUID,DocID,A01,A02,A03,A04,A05) VALUES ('";
                            merchProdSql += productLineID + "','" + mpid + "',";
                            merchProdSql += "'" + products[0] + "','" + products[1] + "','" + products[2] + "',";
                            // The quantity text from addProduct is inserted unquoted, so it must
                            // be numeric text; A05 is copied from the order line.
                            merchProdSql += ((ProductLine) selectedProducts.get(i)).quantity + "," + products[3];
                            merchProdSql += ")";
                            AppUtils2.dbHelper.getWritableDatabase().execSQL(merchProdSql);
                        } else {
                            merchProdSql = "UPDATE DOCUMENT_MERCH_PRODUCT SET A04="
                                + ((ProductLine) selectedProducts.get(i)).quantity
                                + " WHERE GUID='" + productLineID + "'";
                            AppUtils2.dbHelper.getWritableDatabase().execSQL(merchProdSql);
                        }
                    }
                }
                // Set only after every write has gone through.
                saved = true;
                AppUtils2.sendLogInBackground("Заказ " + documentGuid + " сохранен: " + Integer.toString(docStatus), OrderPrimaryActivity.this);
                return true;
            }
        } catch (Exception e) {
            // The exception message is logged in the background and the caller sees false.
            AppUtils2.sendLogInBackground("Ош.Save: " + e.getLocalizedMessage(), OrderPrimaryActivity.this);
            return false;
        }
    }

    /**
     * The two request codes are handled independently. Code 1 needs non-null data and does not
     * look at resultCode, which lets onCreate call this method with resultCode 1 or -1.
     */
    @Override
    protected void onActivityResult(int activityRequestCode, int resultCode, Intent data) {
        if ((data != null) && (activityRequestCode == 1)) {
            contractorEdit.setText(data.getStringExtra("Name"));
            contractorEdit.setTag(data.getStringExtra("GUID"));
            // This empty-items adapter is the fallback for both the trade point and the contract
            // spinners.
            ArrayAdapter<CharSequence> tradePointsAdapter = ArrayAdapter.createFromResource(OrderPrimaryActivity.this,
                    ArrayIds.emptyItems, android.R.layout.simple_spinner_item);
            SpinnerItem siNoItem = new SpinnerItem("", getString(StringIds.notSelected));
            CatalogAdapter tradePoints = AppUtils2.createTableAdapter(OrderPrimaryActivity.this, "CATALOG_TRADE_POINTS", "GUID",
                    "Name", "A02='" + data.getStringExtra("GUID") + "'");
            if (tradePoints == null) tradePointSpinner.setAdapter(tradePointsAdapter);
            else {
                tradePoints.addFirst(siNoItem);
                tradePointSpinner.setAdapter(tradePoints);
                // A count of 2 means the placeholder plus a single trade point, which is then
                // selected; otherwise the ttGuid extra picks the trade point when present.
                if (tradePoints.getCount()==2) tradePointSpinner.setSelection(1);
                else if (data.getStringExtra("ttGuid") != null)
                    tradePointSpinner.setSelection(tradePoints.indexOfGuid(data.getStringExtra("ttGuid")));
            }
            CatalogAdapter contract = null;
            // Contracts depend on both the contractor and the organization; with no organization
            // selected, the contract spinner gets the empty list.
            if (organizationSpinner.getSelectedItem() != null) {
                String orgGUID = ((SpinnerItem)organizationSpinner.getSelectedItem()).getGuid();
                contract = AppUtils2.createTableAdapter(OrderPrimaryActivity.this, "CATALOG_CONTRACTS", "GUID",
                        "Name", "A02='" + data.getStringExtra("GUID") + "' AND A05='" + orgGUID + "'");
            }
            if (contract == null) contractSpinner.setAdapter(tradePointsAdapter);
            else {
                contract.addFirst(siNoItem);
                contractSpinner.setAdapter(contract);
                // The same rule as for trade points: a single real contract is selected
                // automatically.
                if (contract.getCount()==2) contractSpinner.setSelection(1);
            }
            String a09_GUID = data.getStringExtra("A09");
            if (a09_GUID != null) {
                // The A09 extra selects the price type; the cast assumes the adapter set in
                // onCreate.
                CatalogAdapter priceTypes = (CatalogAdapter) priceTypeSpinner.getAdapter();
                priceTypeSpinner.setSelection(priceTypes.indexOfGuid(a09_GUID));
            }
            String a08_GUID = data.getStringExtra("A08");
            // The A08 extra overrides the contract selection, but only when a contract list was
            // built.
            if (a08_GUID != null && contract != null) {
                contractSpinner.setSelection(contract.indexOfGuid(a08_GUID));
            }
            String a010 = data.getStringExtra("A010");
            // When present, A010 must parse as an int. "1" blocks the contractor, and any other
            // value clears isBlocked, so picking another contractor lifts the block.
            if (a010 != null && (Integer.parseInt(a010) == 1)) {
                isBlocked = true;
                AppUtils2.showInfoDialog(getString(StringIds.attention),
                    getString(StringIds.contractorBlocked) + " " + data.getStringExtra("Name"), OrderPrimaryActivity.this);
            } else isBlocked = false;

            String a015 = data.getStringExtra("A015");
            if (a015 != null) {
                // A015 is parsed as a double for the credit line; without it the line is hidden.
                creditLabel.setText(getString(StringIds.credit) + ": "
                        + amountFormat.format(Double.parseDouble(a015)) + " " + currency);
                creditLabel.setVisibility(TextView.VISIBLE);
            } else creditLabel.setVisibility(TextView.GONE);
            if (PrefsTrade.isBackInOrder(this)) {
                // Reloads the sibling tab registered as tag3 when it is a
                // BackProductSecondaryActivity, clearing its lastNomenclatureInfoGuid first, so
                // the return list follows the new contractor.
                Activity backProduct =
                        ((OrderActivity)getParent()).getLocalActivityManager().getActivity("tag3");
                if (backProduct != null)
                    if (backProduct instanceof BackProductSecondaryActivity) {
                        ((BackProductSecondaryActivity) backProduct).lastNomenclatureInfoGuid = null;
                        ((BackProductSecondaryActivity) backProduct).loadTable();
                    }
            }
            // Sets the static FilterActivity fields to the contractor with no trade point, then
            // broadcasts refresh_tab so the filter tab reloads.
            if (PrefsTrade.isFilterByParent(this)) {
                FilterActivity.filterEnabled = true;
                FilterActivity.filterContractorGuid = data.getStringExtra("GUID");
                FilterActivity.filterTradePointGuid = null;

                Intent intent = new Intent("refresh_tab");
                intent.putExtra("tab", StringIds.filterTab);
                sendBroadcast(intent);
            }
        }
        // Camera result: leaving photo mode is logged every time, but only RESULT_OK leads to
        // saving.
        if (activityRequestCode ==  1337) {//camera picture
            AppUtils2.sendLogInBackground("Выход из режима фото", this);
            if (resultCode == Activity.RESULT_OK) {
                if (photoUri == null) {
                    AppUtils2.sendLogInBackground("Фото не определено!", OrderPrimaryActivity.this);
                    AppUtils2.showToast(OrderPrimaryActivity.this, getString(StringIds.photo) + ": " + getString(StringIds.error).toLowerCase(), true);
                } else {
                    AppUtils2.sendLogInBackground("Удачное фото: " + photoUri.getPath(), OrderPrimaryActivity.this);
                    // The stored name joins the contractor text and the trade point name and is
                    // trimmed, so a missing contractor leaves just the trade point name.
                    File photoFile = new File(photoUri.getPath());
                    String customName = "";
                    if (contractorEdit.getText().length() > 0) customName = contractorEdit.getText().toString();
                    if (tradePointSpinner.getSelectedItem() != null) customName += " " + ((SpinnerItem) tradePointSpinner.getSelectedItem()).getName();
                    // A non-null result counts as success: the photos tab is refreshed and, if the
                    // preference is on, a comment dialog opens for that result.
                    String result = AppUtils2.savePhotoToDb(OrderPrimaryActivity.this, photoFile, "A01", documentGuid, customName.trim());
                    if (result != null) {
                        AppUtils2.showToast(OrderPrimaryActivity.this, getString(StringIds.photo) + ": " + getString(StringIds.success).toLowerCase(), false);
                        Intent intent = new Intent("refresh_tab");
                        intent.putExtra("tab", StringIds.photosTab);
                        sendBroadcast(intent);
                        if (PrefsTrade.isCreateDocPhotoComment(this)) {
                            AppUtils2.showCommentDialog(OrderPrimaryActivity.this, result);
                        }
                    } else AppUtils2.showToast(OrderPrimaryActivity.this, getString(StringIds.photo) + ": " + getString(StringIds.error).toLowerCase(), true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back press does not finish directly; it goes through a confirmation dialog whose
        // listener decides what happens.
        AppUtils2.showConfirmDialog(this, backPressListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below run in order: labels and totals first, then catalogs, then loading or
        // prefilling, then the layout variant, and finally the product list.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.orderPrimary);

        // The currency has to be known before showTotal below, because every amount label appends
        // it.
        currency = AppUtils2.getDefaultCurrency();//currency: need here for correct labels
        // GUIDs are generated for every start; loading an existing order replaces them with the
        // stored ones.
        documentGuid = AppUtils2.generateGuid("DOCUMENT_ORDER");
        backProductGuid = AppUtils2.generateGuid("DOCUMENT_BACKPRODUCT");
        SpinnerItem siNoItem = new SpinnerItem("", getString(StringIds.notSelected));

        long now = System.currentTimeMillis();

        creditLabel = (TextView) findViewById(ViewIds.creditText);

        discountLabel = (TextView) findViewById(ViewIds.discountText);
        surchargeLabel = (TextView) findViewById(ViewIds.surchargeText);
        netTotalLabel = (TextView) findViewById(ViewIds.netTotalText);

        sumLabel = (TextView) findViewById(ViewIds.sumText);

        discountPercentEdit = (EditText) findViewById(ViewIds.discountPercentEdit);
        // The text is set before the watcher is attached, so the initial "0" does not trigger it,
        // while the later setText when loading an order does.
        discountPercentEdit.setText("0");
        discountPercentEdit.addTextChangedListener(new OrderTextWatcher(this));

        totalLabel = (TextView) findViewById(ViewIds.totalText);
        // The first call shows "0.00". It needs all total labels found above, and it casts
        // getParent() to OrderActivity.
        showTotal(amountFormat.format(baseTotal));

        discountPercentLabel = (TextView) findViewById(ViewIds.discountPercentText);
        discountPercentLabel.setText(getString(StringIds.discount) + ", %");
        headerLabel = (TextView) findViewById(ViewIds.headerText);
        // "(*)" stands in for the number until an existing document provides one.
        headerLabel.setText(getString(StringIds.order) + " № (*) "
                + getString(StringIds.dateFrom) + " " + dateFormat.format(now));

        dateEdit = (EditText) findViewById(ViewIds.dateEdit);
        // The tag holds epoch milliseconds, which showDateTimeDialog and saveDocument both read.
        dateEdit.setTag(now);
        dateEdit.setText(dateFormat.format(now));
        dateEdit.setOnClickListener(new OrderRefreshClickListener(this));
        // With the option off, the document date cannot be edited.
        if (!AppUtils2.isOptionEnabled(this)) {
            dateEdit.setEnabled(false);
            dateEdit.setFocusable(false);
            dateEdit.setEnabled(false);
        }

        organizationSpinner = (Spinner) findViewById(ViewIds.organizationSpinner);
        CatalogAdapter store = AppUtils2.createTableAdapter(OrderPrimaryActivity.this, "CATALOG_ORGANIZATION", "GUID",
                "Name", null);
        organizationSpinner.setAdapter(store);
        // The default organization is the one whose GUID equals AppUtils2.visitCode1C.
        organizationSpinner.setSelection(store.indexOfGuid(AppUtils2.visitCode1C));
        organizationSpinner.setOnItemSelectedListener(new ContractSelectedListener(this, siNoItem));

        contractorEdit = (EditText) findViewById(ViewIds.contractorEdit);
        contractorEdit.setOnClickListener(new OpenContractorClickListener(this));
        tradePointSpinner = (Spinner) findViewById(ViewIds.tradePointSpinner);
        tradePointSpinner.setOnItemSelectedListener(new TradePointSelectedListener(this));
        contractSpinner = (Spinner) findViewById(ViewIds.contractSpinner);
        contractSpinner.setOnItemSelectedListener(new ContractDefaultsListener(this));
        priceTypeSpinner = (Spinner) findViewById(ViewIds.priceTypeSpinner);
        priceTypeSpinner.setOnItemSelectedListener(new PriceTypeSelectedListener(this));
        CatalogAdapter prices = AppUtils2.createTableAdapter(OrderPrimaryActivity.this, "PRICE_TYPE", "GUID",
                "Name", null);
        priceTypeSpinner.setAdapter(prices);

        // Two days unless the 1C constant holds an integer.
        int daysForDelivery = 2;
        String dfd = AppUtils2.getConstant1C(this, "B0FDDB94-CAF7-4003-B2FD-DF15BD2F1F1B");
        if (dfd != null) if (AppUtils2.isInteger(dfd)) daysForDelivery = Integer.parseInt(dfd);

        deliveryDateEdit = (EditText) findViewById(ViewIds.deliveryDateEdit);
        // 86400000 ms is one day, so 2 days add 172800000; the long literal keeps larger counts
        // from overflowing int, for example 25 days would be 2160000000, above Integer.MAX_VALUE.
        deliveryDateEdit.setTag(now + 86400000L*daysForDelivery);
        deliveryDateEdit.setText(dateFormat.format(now + 86400000L*daysForDelivery));
        deliveryDateEdit.setOnClickListener(new DeliveryDateClickListener(this));
        noteEdit = (EditText) findViewById(ViewIds.noteEdit);
        noteEdit.setText(getString(StringIds.notSelected));

        categorySpinner = (Spinner) findViewById(ViewIds.categorySpinner);
        CatalogAdapter docCategory = AppUtils2.createTableAdapter(OrderPrimaryActivity.this, "DOCUMENT_CATEGORY",
                "GUID", "Name", "A03 IS NULL OR A03='' OR A03 LIKE '%Заказ%'");
        docCategory.addFirst(siNoItem);
        categorySpinner.setAdapter(docCategory);

        payTypeSpinner = (Spinner) findViewById(ViewIds.payTypeSpinner);
        CatalogAdapter payTypes = AppUtils2.createTableAdapter(OrderPrimaryActivity.this, "DOCUMENT_PAY_TYPE_TYPE", "GUID",
                "Name", null);
        payTypeSpinner.setAdapter(payTypes);
        // The pay type defaults to position 2, the third entry of the list.
        payTypeSpinner.setSelection(2);
        storageLabel = (TextView) findViewById(ViewIds.storageText);
        storageSpinner = (Spinner) findViewById(ViewIds.storageSpinner);
        storageSpinner.setOnItemSelectedListener(new StorageSelectedListener(this));
        // The constant must equal "1", ignoring case, for the storage row to be shown and filled.
        if ("1".equalsIgnoreCase(AppUtils2.getConstant1C(this, "63B7D515-CE1D-4F91-B65E-1293495A07E1")))
            storageEnabled = true;
        if (storageEnabled) {
            storageLabel.setVisibility(TextView.VISIBLE);
            storageSpinner.setVisibility(Spinner.VISIBLE);
            CatalogAdapter storagePlace = AppUtils2.createTableAdapter(OrderPrimaryActivity.this,
                    "CATALOG_STORAGE", "GUID", "Name", null);
            storageSpinner.setAdapter(storagePlace);
            String defaultStoragePlace = AppUtils2.getConstant1C(this, "86BA5DAD-16D0-46B8-9D8D-3EAB2CF08685");
            if (defaultStoragePlace != null)
                if (defaultStoragePlace.length() > 0)
                    storageSpinner.setSelection(storagePlace.indexOfGuid(defaultStoragePlace));
        }

        docNumberEdit = (EditText) findViewById(ViewIds.docNumberEdit);
        formNoticeLabel = (TextView) findViewById(ViewIds.formNoticeText);
        numberEdit = (EditText) findViewById(ViewIds.numberEdit);
        formTypeSpinner = (Spinner) findViewById(ViewIds.formTypeSpinner);
        CatalogAdapter formTypes = AppUtils2.createTableAdapter(OrderPrimaryActivity.this, "DOCUMENT_FORM_TYPE",
                "GUID", "Name", null);
        formTypeSpinner.setAdapter(formTypes);
        // The second entry is preselected whenever the list has more than one.
        if (formTypes.getCount() > 1) formTypeSpinner.setSelection(1);
        deliveryLabel = (TextView) findViewById(ViewIds.deliveryText);
        deliveryTypeSpinner = (Spinner) findViewById(ViewIds.deliveryTypeSpinner);
        String showDeliveryParam = AppUtils2.getConstant1C(this, "EA614964-30B8-4065-BD65-940E38DB1F31");
        // A value of "1" shows the delivery row with its default label; any value longer than one
        // character also shows it and becomes the label text, for example "Delivery".
        if (showDeliveryParam != null)
            if (showDeliveryParam.equalsIgnoreCase("1")
                    || showDeliveryParam.length() > 1) {
                deliveryLabel.setVisibility(TextView.VISIBLE);
                if (showDeliveryParam.length() > 1) deliveryLabel.setText(showDeliveryParam);
                deliveryTypeSpinner.setVisibility(Spinner.VISIBLE);
                CatalogAdapter deliveryTypes = AppUtils2.createTableAdapter(OrderPrimaryActivity.this, "CATALOG_DELIVERY_TYPE",
                        "GUID", "Name", null);
                deliveryTypeSpinner.setAdapter(deliveryTypes);
                if (deliveryTypes.getCount() > 1) deliveryTypeSpinner.setSelection(1);
            }

        // An existing order is loaded with a parameterised query; on any other path the visit
        // prefill below may run.
        String docGUID = getIntent().getStringExtra("GUID");
        if (docGUID != null) {
            // strftime('%s', ..., 'utc') turns the stored local datetime back into epoch seconds,
            // reversing the conversion in saveDocument; the seconds are multiplied by 1000 for the
            // tags.
            String sqlString = "SELECT DOCUMENT_ORDER.GUID,strftime('%s',DOCUMENT_ORDER.DT,'utc'),"
                    + "DOCUMENT_ORDER.IsPost,DOCUMENT_ORDER.DocNumber,DOCUMENT_ORDER.A02,DOCUMENT_ORDER.A03,"
                    + "CATALOG_CONTRACTORS.Name,DOCUMENT_ORDER.A04,DOCUMENT_ORDER.A05,DOCUMENT_ORDER.A06,"
                    + "DOCUMENT_ORDER.A07,DOCUMENT_ORDER.A08,strftime('%s',DOCUMENT_ORDER.A010,'utc'),"
                    + "DOCUMENT_ORDER.A011,DOCUMENT_ORDER.A012,DOCUMENT_ORDER.A071 AS PAY_TYPE, "
                    + "DOCUMENT_ORDER.A090 AS FORM_TYPE, DOCUMENT_ORDER.GUID_BACKPRODUCT AS GUID_BACKPRODUCT, "
                    + "DOCUMENT_BACKPRODUCT.DocNumber AS BackNumber, DOCUMENT_ORDER.A091 AS A091, "
                    + "DOCUMENT_ORDER.A020 AS A020, DOCUMENT_ORDER.A023 AS A023 "
                    + "FROM DOCUMENT_ORDER LEFT JOIN CATALOG_CONTRACTORS "
                    + "ON DOCUMENT_ORDER.A03=CATALOG_CONTRACTORS.GUID "
                    + "LEFT JOIN DOCUMENT_BACKPRODUCT ON "
                    + "DOCUMENT_ORDER.GUID_BACKPRODUCT=DOCUMENT_BACKPRODUCT.GUID "
                    + "WHERE DOCUMENT_ORDER.GUID = ? LIMIT 1";
            Cursor order = AppUtils2.dbHelper.getReadableDatabase().rawQuery(sqlString, new String[]{docGUID});
            if ((order != null) && (order.getCount() > 0)) {
                order.moveToFirst();
                // Column positions follow the select list: 4 organization, 5 contractor GUID, 6
                // contractor name, 7 trade point, 8 contract, 9 discount, 10 price type, 11 total,
                // 12 delivery date, 13 document number text, 14 category.
                documentGuid = order.getString(0);
                dateEdit.setTag(1000 * order.getLong(1));
                dateEdit.setText(dateFormat.format(1000 * order.getLong(1)));
                documentStatus = order.getInt(2);
                docNumber = order.getString(3);
                headerLabel.setText(getString(StringIds.order) + " №" + docNumber + " "
                        + getString(StringIds.dateFrom) + " " + dateFormat.format(1000 * order.getLong(1)));
                CatalogAdapter org = (CatalogAdapter) organizationSpinner.getAdapter();
                // The organization must be selected before orgGUID is read below, because the
                // contract list is filtered by it.
                organizationSpinner.setSelection(org.indexOfGuid(order.getString(4)));//организация
                contractorEdit.setText(order.getString(6));
                contractorEdit.setTag(order.getString(5));
                CatalogAdapter retailPoints = AppUtils2.createTableAdapter(OrderPrimaryActivity.this, "CATALOG_TRADE_POINTS", "GUID",
                        "Name", "A02='" + order.getString(5) + "'");
                if (retailPoints != null) {
                    retailPoints.addFirst(siNoItem);
                    tradePointSpinner.setAdapter(retailPoints);
                    tradePointSpinner.setSelection(retailPoints.indexOfGuid(order.getString(7)));
                }//ТТ
                String orgGUID = "";
                if (organizationSpinner.getSelectedItem() != null)
                    if (((SpinnerItem)organizationSpinner.getSelectedItem()).getGuid() != null)
                        orgGUID = ((SpinnerItem)organizationSpinner.getSelectedItem()).getGuid();
                CatalogAdapter contract = AppUtils2.createTableAdapter(OrderPrimaryActivity.this, "CATALOG_CONTRACTS", "GUID",
                        "Name", "A02='" + order.getString(5) + "' AND A05='" + orgGUID + "'");
                if (contract != null) {
                    contract.addFirst(siNoItem);
                    contractSpinner.setAdapter(contract);
                    contractSpinner.setSelection(contract.indexOfGuid(order.getString(8)));
                }//договор
                discountPercentEdit.setText(order.getString(9));
                CatalogAdapter prTypes = (CatalogAdapter) priceTypeSpinner.getAdapter();
                priceTypeSpinner.setSelection(prTypes.indexOfGuid(order.getString(10)));
                // The stored total goes through showTotal so that baseTotal, the labels and the
                // tab title all match the row.
                showTotal(amountFormat.format(order.getDouble(11)));
                deliveryDateEdit.setTag(1000 * order.getLong(12));
                deliveryDateEdit.setText(dateFormat.format(1000 * order.getLong(12)));
                docNumberEdit.setText(order.getString(13));
                // Later columns are looked up by their aliases rather than by position.
                numberEdit.setText(order.getString(order.getColumnIndex("A091")));
                CatalogAdapter dCat = (CatalogAdapter) categorySpinner.getAdapter();
                categorySpinner.setSelection(dCat.indexOfGuid(order.getString(14)));
                CatalogAdapter payTypesI = (CatalogAdapter) payTypeSpinner.getAdapter();
                payTypeSpinner.setSelection(payTypesI.indexOfGuid(order.getString(order.getColumnIndex("PAY_TYPE"))));
                CatalogAdapter formTypesI = (CatalogAdapter) formTypeSpinner.getAdapter();
                formTypeSpinner.setSelection(formTypesI.indexOfGuid(order.getString(order.getColumnIndex("FORM_TYPE"))));
                String backOrderGUID = order.getString(order.getColumnIndex("GUID_BACKPRODUCT"));
                // For a linked return document, surchargeAmount is the sum of A04 times A05 with
                // nulls as zero, for example 3 × 10.5 + 2 × 4 = 39.5; an empty result becomes 0.
                if (backOrderGUID != null) if (backOrderGUID.length() > 0) {
                    backProductGuid = backOrderGUID;
                    Double surchargeAmount2 = AppUtils2.getTableDoubleValue(this, "SELECT SUM(ifnull(A04,0)*ifnull(A05,0)) "
                            + "FROM DOCUMENT_BACKPRODUCT_PRODUCT WHERE DocID='" + backOrderGUID + "'");
                    surchargeAmount = surchargeAmount2 == null ? 0 : surchargeAmount2;//null->zero
                    updateTotals();
                }
                String backOrderNumber = order.getString(order.getColumnIndex("BackNumber"));
                // Keeps the return number so the next save rewrites the same one.
                if (backOrderNumber != null) if (backOrderNumber.length() > 0)
                    backDocNumber = backOrderNumber;
                String deliveryTypeGUID = order.getString(order.getColumnIndex("A020"));
                if (deliveryTypeGUID != null)
                    if (deliveryTypeGUID.length() > 0) {
                        CatalogAdapter dat = (CatalogAdapter) deliveryTypeSpinner.getAdapter();
                        // The adapter is null when the delivery row was never filled, so the
                        // stored value is then skipped.
                        if (dat != null) if (dat.getCount() > 0)
                            deliveryTypeSpinner.setSelection(dat.indexOfGuid(deliveryTypeGUID));
                    }
                String storageTypeGUID = order.getString(order.getColumnIndex("A023"));
                if (storageTypeGUID != null)
                    if (storageTypeGUID.length() > 0) {
                        CatalogAdapter dat = (CatalogAdapter) storageSpinner.getAdapter();
                        if (dat != null) if (dat.getCount() > 0)
                            storageSpinner.setSelection(dat.indexOfGuid(storageTypeGUID));
                    }
                if (PrefsTrade.isFilterByParent(this)) {
                    FilterActivity.filterEnabled = true;
                    FilterActivity.filterContractorGuid = order.getString(5);
                    FilterActivity.filterTradePointGuid = order.getString(7);

                    Intent intent = new Intent("refresh_tab");
                    intent.putExtra("tab", StringIds.filterTab);
                    sendBroadcast(intent);
                }
                if ((documentStatus == 2) || (documentStatus == 3)) {
                    // Statuses 2 and 3 disable the whole form.
                    AppUtils2.disableViews(findViewById(ViewIds.orderForm));
                    //read only
                }
                // A loaded document counts as saved until something changes it.
                saved = true;
            }
            // The cursor is closed whether or not a row was found.
            if (order != null) if (!order.isClosed()) order.close();
        } else {
            // A new order with visit control takes the active visit's trade point, looks up its
            // contractor (A02) and feeds that row to onActivityResult as a request-code-1 result,
            // the same path as a manual choice.
            if (PrefsTrade.isUseVisitControl(this)) {
                String currTTGuid = AppUtils2.getActiveVisitingTtGuid(OrderPrimaryActivity.this, false);
                if (currTTGuid != null) {
                    String currReportGUID = AppUtils2.getTableStringValue(OrderPrimaryActivity.this,
                            "SELECT A02 FROM CATALOG_TRADE_POINTS WHERE GUID='" + currTTGuid + "' LIMIT 1");
                    if (currReportGUID != null) {
                        String[] contractorInfo = AppUtils2.getTableStringRow(this,
                                "SELECT GUID,Name,A08,A09,A010,A015 FROM " +
                                        "CATALOG_CONTRACTORS WHERE GUID='" + currReportGUID + "' LIMIT 1");
                        // An empty row means no contractor matched, and then no prefill happens.
                        if (contractorInfo.length > 0) {
                            Intent cPText = new Intent();
                            cPText.putExtra("GUID", contractorInfo[0]);
                            cPText.putExtra("Name", contractorInfo[1]);
                            cPText.putExtra("A08", contractorInfo[2]);
                            cPText.putExtra("A09", contractorInfo[3]);
                            cPText.putExtra("A010", contractorInfo[4]);
                            cPText.putExtra("A015", contractorInfo[5]);
                            cPText.putExtra("ttGuid", currTTGuid);
                            onActivityResult(1, 1, cPText);
                        }
                    }
                }
            }
            AppUtils2.sendLogInBackground("Заказ " + documentGuid + " создан", OrderPrimaryActivity.this);
        }
        //try selected contractor
        String contractorGuidInput = getIntent().getStringExtra("GUID_CONTRACTOR");
        if (contractorGuidInput != null)
            if (contractorGuidInput.length() == 36) {
                Intent cPText = new Intent();
                cPText.putExtra("Name", AppUtils2.getTableStringValue(this,
                        "SELECT Name FROM CATALOG_CONTRACTORS WHERE GUID=" + DatabaseUtils.sqlEscapeString(contractorGuidInput) + " LIMIT 1"));
                cPText.putExtra("GUID", contractorGuidInput);
                onActivityResult(1, -1, cPText);
            }
        //try selected trade point
        String tradePointGuidInput = getIntent().getStringExtra("GUID_TRADE_POINT");
        // The trade point extra is applied only when the spinner holds a CatalogAdapter, not the
        // empty-items fallback.
        if (tradePointGuidInput != null)
            if (tradePointGuidInput.length() == 36) {
                if (tradePointSpinner.getAdapter() instanceof CatalogAdapter) {
                    CatalogAdapter tradePoints = (CatalogAdapter) tradePointSpinner.getAdapter();
                    tradePointSpinner.setSelection(tradePoints.indexOfGuid(tradePointGuidInput));
                }
            }
        // When getVersionCode returns 31, the form notice, number field and form type are shown,
        // and the organization, trade point, contract, pay type, category and discount rows are
        // hidden.
        if (AppUtils2.getVersionCode(this) == 31) {
            formNoticeLabel.setText(getString(StringIds.formNotice)+" ("+getString(StringIds.formNoticeDetail).toLowerCase()+")");
            formNoticeLabel.setVisibility(TextView.VISIBLE);
            numberEdit.setVisibility(TextView.VISIBLE);
            formTypeSpinner.setVisibility(Spinner.VISIBLE);
            findViewById(ViewIds.organizationText).setVisibility(TextView.GONE);
            organizationSpinner.setVisibility(Spinner.GONE);
            findViewById(ViewIds.tradePointText).setVisibility(TextView.GONE);
            tradePointSpinner.setVisibility(Spinner.GONE);
            findViewById(ViewIds.contractText).setVisibility(TextView.GONE);
            contractSpinner.setVisibility(Spinner.GONE);
            findViewById(ViewIds.payTypeText).setVisibility(TextView.GONE);
            payTypeSpinner.setVisibility(Spinner.GONE);
            findViewById(ViewIds.categoryText).setVisibility(TextView.GONE);
            categorySpinner.setVisibility(Spinner.GONE);
            discountPercentLabel.setVisibility(TextView.GONE);
            discountPercentEdit.setVisibility(TextView.GONE);
        } else {
            formNoticeLabel.setVisibility(TextView.GONE);
            numberEdit.setVisibility(TextView.GONE);
            // Otherwise the form type row is shown only when this 1C constant equals "1".
            String visibilityFlag = AppUtils2.getConstant1C(OrderPrimaryActivity.this, "A40750D9-95A2-4575-A0F0-5B6E5681CFCB");
            if (visibilityFlag != null && visibilityFlag.equals("1"))
                formTypeSpinner.setVisibility(Spinner.VISIBLE);
            else formTypeSpinner.setVisibility(Spinner.GONE);
        }
        //photo taking
        photoButton = (ImageButton) findViewById(ViewIds.photoButton);
        photoButton.setOnClickListener(new OrderSendClickListener(this));
        if (PrefsTrade.isCreateDocPhoto(this))
            photoButton.setVisibility(ImageButton.VISIBLE);
        // Created last, so addProduct can only be used once onCreate has finished.
        selectedProducts = new ArrayList();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only delegates to super; the dependent spinners are rebuilt by restoreState.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the keys that restoreState reads back and then hands this same bundle to the
        // parent as savedPrimaryState.
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("GUID", documentGuid);
        savedInstanceState.putString("GUID_BackProduct", backProductGuid);
        if (photoUri != null)
            savedInstanceState.putString("pImageUri", photoUri.getPath());
        if (contractorEdit.getTag() != null)
            savedInstanceState.putString("editTextContractor", contractorEdit.getTag().toString());
        if (tradePointSpinner.getSelectedItem() != null)
            savedInstanceState.putString("spinnerTradePoint",
                    ((SpinnerItem) tradePointSpinner.getSelectedItem()).getGuid()); //GUID
        if (contractSpinner.getSelectedItem() != null)
            savedInstanceState.putString("spinnerContract",
                    ((SpinnerItem) contractSpinner.getSelectedItem()).getGuid());  //GUID
        // The tag is cast to Long, which holds for the values set in onCreate, restoreState and
        // the load path.
        if (deliveryDateEdit.getTag() != null)
            savedInstanceState.putLong("editTextDeliveryDate", (Long) deliveryDateEdit.getTag());
        ((OrderActivity) getParent()).savedPrimaryState = savedInstanceState;
    }
}
