/*
 * Builds the screen for creating or editing a stock movement document between two storages and
 * saves it to the local SQLite table DOCUMENT_MOVEMENT. onCreate fills the spinners from catalog
 * tables and sets default dates. If a GUID arrives in the intent or the saved state, it then loads
 * that document's row into the fields. saveDocument reads the selections back and writes the whole
 * header with one INSERT OR REPLACE keyed by documentGuid. Each date field keeps its value as
 * epoch milliseconds in the view tag, and both loading and saving convert from that tag.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.DateTimePicker;
import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTrade;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class MovementPrimaryActivity extends Activity {

    EditText dateEdit, deliveryDateEdit;
    private EditText docNumberEdit;

    private Spinner organizationSpinner, storageSpinner, secondStorageSpinner, deliveryTypeSpinner;
    private TextView titleView;

    /**
     * Shared by the title and both date fields, so the displayed text uses the same pattern
     * everywhere; the exact value always lives in the field tag, not in this text.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
    /**
     * Key of the row that saveDocument writes; a fresh GUID is generated in onCreate and replaced
     * by the intent's GUID only when that row exists in the database.
     */
    public String documentGuid = null;
    /**
     * Stays null for a new document until the first save generates one, so later saves reuse the
     * same number.
     */
    private String docNumber = null;
    public int isPost = 0;

    /**
     * Set after an existing row is loaded or a save succeeds.
     */
    private boolean saved = false;

    /**
     * Back presses go through a confirmation dialog handled by this listener instead of closing
     * the screen directly.
     */
    private DialogInterface.OnClickListener backClickListener = new MovementPrimaryConfirmListener(this);

    // shows a date/time picker dialog that writes the chosen value into the given field
    static void showDateTimeDialog(MovementPrimaryActivity activity, EditText text) {
        // The picker starts from the field's tag when it holds a Long, so reopening the dialog
        // shows the value chosen last; the OK listener receives both the picker and the target
        // field.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DateTimePicker picker = new DateTimePicker(activity);
        picker.reset();
        if (text.getTag() instanceof Long) {
            picker.setDateTime((Long) text.getTag());
        }
        builder.setView(picker);
        builder.setTitle(StringIds2.select_date_time);
        builder.setPositiveButton(android.R.string.ok, new MovementDateTimeListener(activity, picker, text));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        AppUtils2.showConfirmDialog(this, backClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_movement_primary);

        this.documentGuid = AppUtils2.generateGuid("DOCUMENT_MOVE");

        SpinnerItem emptyStorage = new SpinnerItem("", this.getString(StringIds2.noValue2));

        long dateLong = System.currentTimeMillis();

        titleView = (TextView)this.findViewById(ViewIds.DocumentTitle);
        titleView.setText(this.getString(StringIds2.doc_movement_primary)+" № (*) "
                +this.getString(StringIds2.doc_on)+" "+dateFormat.format(new Date(dateLong)));

        dateEdit = ((EditText)this.findViewById(ViewIds.doc_movement_EditDoc));
        dateEdit.setTag(dateLong);
        dateEdit.setText(dateFormat.format(new Date(dateLong)));
        dateEdit.setOnClickListener(new RefreshMovementFirstFieldListener(this));
        // When the option is off the document date stays at the creation time or the loaded value
        // and cannot be edited by tapping.
        if (!AppUtils2.isOptionEnabled(this)) {
            dateEdit.setEnabled(false);
            dateEdit.setFocusable(false);
            dateEdit.setEnabled(false);
        }

        organizationSpinner = ((Spinner)this.findViewById(ViewIds.doc_movement_organization));
        CatalogAdapter organizationsAdapter = AppUtils2.createTableAdapter(this, "CATALOG_ORGANIZATION", "GUID", "Name", null);
        organizationSpinner.setAdapter(organizationsAdapter);
        organizationSpinner.setSelection(organizationsAdapter.indexOfGuid(AppUtils2.visitCode1C));

        storageSpinner = (Spinner)this.findViewById(ViewIds.doc_movement_storageSend);
        secondStorageSpinner = (Spinner)this.findViewById(ViewIds.doc_movement_storageGet);
        CatalogAdapter storageSpinnerAdapter = AppUtils2.createTableAdapter(this, "CATALOG_STORAGE", "GUID", "Name", null);
        // The empty entry is inserted at position 0 of the adapter shared by both storage
        // spinners, so either storage can be left unset; on save it yields its key, built here as
        // an empty string.
        storageSpinnerAdapter.addFirst(emptyStorage);
        storageSpinner.setAdapter(storageSpinnerAdapter);
        secondStorageSpinner.setAdapter(storageSpinnerAdapter);

        String delivDays1C = AppUtils2.getConstant1C(this, "B0FDDB94-CAF7-4003-B2FD-DF15BD2F1F1B");
        int deliveryDays = 2;
        // A missing or non-integer constant keeps the default of 2 days; for example 2 gives a
        // delivery tag of now plus 172800000 ms.
        if ((delivDays1C != null) && (AppUtils2.isInteger(delivDays1C))) {
            deliveryDays = Integer.parseInt(delivDays1C);
        }
        deliveryDateEdit = (EditText)this.findViewById(ViewIds.doc_movement_deliveryDate);
        deliveryDateEdit.setTag(dateLong + 86400000L * deliveryDays);
        deliveryDateEdit.setText(dateFormat.format(new Date(dateLong + deliveryDays * 86400000L)));
        deliveryDateEdit.setOnClickListener(new RefreshMovementSecondFieldListener(this));

        deliveryTypeSpinner = (Spinner)this.findViewById(ViewIds.deliveryType);
        CatalogAdapter deliveryAdapter = AppUtils2.createTableAdapter(this, "CATALOG_DELIVERY_TYPE", "GUID", "Name", null);
        deliveryTypeSpinner.setAdapter(deliveryAdapter);
        // Position 1 is preselected only when the catalog has at least two entries, which leaves
        // position 0 for a single-entry list.
        if (deliveryAdapter.getCount() > 1) deliveryTypeSpinner.setSelection(1);

        docNumberEdit = ((EditText)this.findViewById(ViewIds.doc_movement_EditDocNumber));

        // On recreation without a GUID extra, the saved document GUID is copied into the intent so
        // the lookup below reloads the same row.
        if (savedInstanceState != null && savedInstanceState.keySet() != null && savedInstanceState.keySet().contains("GUID")
                && getIntent().getStringExtra("GUID") == null) {
            getIntent().putExtra("GUID", savedInstanceState.getString("GUID") );
        }

        CatalogAdapter adapter;
        String existingDocumentGuid = getIntent().getStringExtra("GUID");
        if (existingDocumentGuid != null) {
            // strftime('%s', ..., 'utc') turns the stored local datetimes back into epoch seconds;
            // multiplying by 1000 restores the millisecond tags that saveDocument converts with
            // datetime(?/1000,'unixepoch','localtime').
            String sqlDocument = "SELECT strftime('%s',X1.DT,'utc'),X1.IsPost,X1.DocNumber,X1.A01,X1.A03,X1.A04,X1.A06,X1.DELIV_TYPE,strftime('%s',X1.DELIV_DATE,'utc') FROM DOCUMENT_MOVEMENT AS X1 WHERE X1.GUID = ? LIMIT 1";
            Cursor cursorPrim = AppUtils2.dbHelper.getReadableDatabase().rawQuery(sqlDocument, new String[]{existingDocumentGuid});
            if (cursorPrim != null && cursorPrim.getCount() > 0) {
                cursorPrim.moveToFirst();
                // The intent GUID is adopted only when a matching row exists; otherwise the
                // generated GUID from the start of onCreate remains.
                documentGuid = existingDocumentGuid;

                dateEdit.setTag(cursorPrim.getLong(0)*1000);
                dateEdit.setText(dateFormat.format(new Date(cursorPrim.getLong(0)*1000)));
                isPost = cursorPrim.getInt(1);
                docNumber = cursorPrim.getString(2);
                titleView.setText(this.getString(StringIds2.doc_movement_primary)+" №"+docNumber+" "
                        +this.getString(StringIds2.doc_on)+" "+dateFormat.format(new Date(cursorPrim.getLong(0)*1000)));

                adapter = (CatalogAdapter)organizationSpinner.getAdapter();
                // The stored catalog GUIDs in columns A01, A03 and A04 are mapped back to spinner
                // positions through indexOfGuid on each adapter.
                organizationSpinner.setSelection(adapter.indexOfGuid(cursorPrim.getString(3)));
                storageSpinner.setSelection(storageSpinnerAdapter.indexOfGuid(cursorPrim.getString(4)));
                secondStorageSpinner.setSelection(storageSpinnerAdapter.indexOfGuid(cursorPrim.getString(5)));

                docNumberEdit.setText(cursorPrim.getString(6));

                String deliveryTypeGuid = cursorPrim.getString(7);
                // An empty or null delivery type keeps the default selection made above.
                if (deliveryTypeGuid != null && deliveryTypeGuid.length() > 0) {
                    adapter = (CatalogAdapter)deliveryTypeSpinner.getAdapter();
                    if (adapter != null && adapter.getCount() > 0)
                        deliveryTypeSpinner.setSelection(adapter.indexOfGuid(deliveryTypeGuid));
                }

                deliveryDateEdit.setTag(cursorPrim.getLong(8)*1000);
                deliveryDateEdit.setText(dateFormat.format(new Date(cursorPrim.getLong(8)*1000)));

                saved = true;

            }
            // The cursor is closed whether or not a row was found.
            if (cursorPrim != null) {
                if (!cursorPrim.isClosed()) cursorPrim.close();
            }
        }
        else {
            // запрашиваем контрагента
            if (PrefsTrade.isUseVisitControl(this)) {
                String ttGuid = AppUtils2.getActiveVisitingTtGuid(this, false);
                if (ttGuid != null) {
                    String contractorGuid = AppUtils2.getTableStringValue(this, "SELECT A02 FROM CATALOG_TRADE_POINTS WHERE GUID='"+ttGuid+"' LIMIT 1");
                    if (contractorGuid != null) {
                        String[] row = AppUtils2.getTableStringRow(this, "SELECT GUID,Name FROM CATALOG_CONTRACTORS WHERE GUID='" + contractorGuid + "' LIMIT 1");
                        if (row.length > 0) {
                            Intent i = new Intent();
                            i.putExtra("GUID", row[0]);
                            i.putExtra("Name", row[1]);
                            i.putExtra("ttGuid", ttGuid);
                            // The contractor's GUID, its name and the trade point GUID are packed
                            // into an intent and passed with request code 1 and result code 1.
                            onActivityResult(1,1,i);
                        }
                    }
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent i) {
    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // Only the document GUID is kept, which onCreate uses to reload the stored row.
        saveInstanceState.putString("GUID", documentGuid);
    }


    /**
     * The isNuisance value is written into the IsPost column, and 1 switches the toast to the
     * posted message; any exception is logged in the background and reported as false.
     */
    public final boolean saveDocument (final int isNuisance) {

        try {
            // Each GUID defaults to an empty string when its spinner has no selection.
            String organization11GUID = "";
            if (organizationSpinner.getSelectedItem() != null) organization11GUID = ((SpinnerItem)organizationSpinner.getSelectedItem()).getGuid();
            String storageOutGUID = "";
            if (storageSpinner.getSelectedItem() != null) storageOutGUID = ((SpinnerItem)storageSpinner.getSelectedItem()).getGuid();
            String storageInGUID = "";
            if (secondStorageSpinner.getSelectedItem() != null) storageInGUID = ((SpinnerItem)secondStorageSpinner.getSelectedItem()).getGuid();
            String deliveryTypeGuid = "";
            if (deliveryTypeSpinner.getSelectedItem() != null) deliveryTypeGuid = ((SpinnerItem)deliveryTypeSpinner.getSelectedItem()).getGuid();

            // генерим номер документа
            if (docNumber == null) {
                Random generator = new Random();
                // The number is the hex form of a random value from 0 to 98 followed by the hex
                // epoch seconds without their first two digits; for instance 98 gives "62" and
                // seconds 6553f100 give "53f100", so "6253f100" is passed to padLeftZeros with
                // width 8 and prefixed with MOV.
                docNumber = "MOV"+AppUtils2.padLeftZeros(Long.toHexString(generator.nextInt(99))+(Long.toHexString(System.currentTimeMillis()/1000)).substring(2), 8);
            }

            // Ten placeholders in total, matching the column list and bindArgs in order; the two
            // datetime wrappers turn the millisecond tags into local datetimes.
            String sqlHeader = "?,datetime(?/1000,'unixepoch','localtime'),?,?,";
            String sqlHeader2 = "?,?,?,";
            String sqlFields = "?,?,datetime(?/1000,'unixepoch','localtime')";
            // Order here must follow the column order GUID, DT, IsPost, DocNumber, A01, A03, A04,
            // A06, DELIV_TYPE, DELIV_DATE.
            Object[] bindArgs = new Object[]{
                    documentGuid,
                    dateEdit.getTag(),
                    isNuisance,
                    docNumber,
                    organization11GUID,
                    storageOutGUID,
                    storageInGUID,
                    docNumberEdit.getText().toString().replace("'",""),
                    deliveryTypeGuid,
                    deliveryDateEdit.getTag()
            };

            // сам документ
            String sql = "INSERT OR REPLACE INTO DOCUMENT_MOVEMENT " +
                    "(GUID,DT,IsPost,DocNumber,"
                    + "A01,A03,A04,"
                    + "A06,DELIV_TYPE,DELIV_DATE) " +
                    "VALUES ("+sqlHeader+sqlHeader2+sqlFields+")";
            SQLiteDatabase db = AppUtils2.dbHelper.getWritableDatabase();
            // INSERT OR REPLACE overwrites the earlier row with the same GUID, so saving an
            // already saved document updates it in place.
            db.execSQL(sql, bindArgs);

            String message = this.getString(StringIds2.msg_document_name)+" "+this.getString(StringIds2.doc_saved2).toLowerCase()+"!";
            if (isNuisance == 1)
                message = this.getString(StringIds2.msg_document_name)+" "+this.getString(StringIds2.doc_posted).toLowerCase()+"!";
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            // The offsets are halved from the toast's defaults while its gravity centres it on
            // screen.
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL  , toast.getXOffset()/2, toast.getYOffset()/2);
            toast.show();
            saved = true;

            return true;
        }
        catch(Exception exc) {
            AppUtils2.sendLogInBackground("Ош.Save: "+exc.getLocalizedMessage(), this);
            return false;
        }
    }
}
