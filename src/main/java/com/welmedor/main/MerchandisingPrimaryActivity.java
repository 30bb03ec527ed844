/*
 * Lets the user create or edit one merchandising document, which is a DOCUMENT_MERCH row keyed by
 * documentGuid. onCreate builds the form and fills the organization and price-type spinners from
 * catalog tables. If the intent carries a GUID it loads that row; otherwise, under visit control,
 * it preselects the contractor of the active visit by passing a built Intent to onActivityResult.
 * Choosing a contractor (request code 1) refills the trade-point and contract spinners for that
 * contractor, and a camera return (request code 1337) stores a photo linked to documentGuid.
 * saveDocument writes the form with INSERT OR REPLACE, and onSaveInstanceState keeps the GUID,
 * photo path, contractor and trade point so onCreate can restore them.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.DateTimePicker;
import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTrade;

import java.io.File;
import java.text.SimpleDateFormat;

public class MerchandisingPrimaryActivity extends Activity {
    /**
     * onCreate generates this GUID and replaces it with a restored or loaded one; photos are
     * linked to it even before the first save.
     */
    public String documentGuid = null;
    public String secondaryGuid = null;
    /**
     * Set from the IsPost column when an existing row is loaded and stays 0 for a new document.
     */
    public int isPosted = 0;
    Spinner organizationSpinner;
    private Spinner tradePointSpinner;
    Spinner contractSpinner;
    Spinner priceTypeSpinner;
    private TextView docTitle;
    EditText dateEdit;
    EditText contractorEdit;
    private EditText commentEdit;
    /**
     * Formats epoch milliseconds for the title and the date field, while dateEdit's tag keeps the
     * same instant as a Long for saving.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
    boolean saved = false;
    /**
     * Photos linked to this document, counted from DOCUMENT_PHOTOS when an existing document opens
     * and raised by one for each stored photo; saveDocument uses it to block posting without a
     * photo.
     */
    private int photoCount = 0;
    private ImageButton photoButton;
    /**
     * Kept under the "pImageUri" key so the camera result can still be found if the activity is
     * recreated while the camera runs.
     */
    Uri photoUri;
    /**
     * Receives the answer of the confirm dialog shown on back press.
     */
    private DialogInterface.OnClickListener exitListener = new MerchSaveDialogListener(this);

    // Lets the user pick the document date and time
    static void showDateTimeDialog(MerchandisingPrimaryActivity activity, EditText editText) {
        // The picker starts from its reset state and is moved to the field's tag only when that
        // tag is a Long; pressing OK passes the picker and the field to DatePickDialogListener,
        // and Cancel changes nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DateTimePicker picker = new DateTimePicker(activity);
        picker.reset();
        if (editText.getTag() instanceof Long) {
            picker.setDateTime((Long) editText.getTag());
        }
        builder.setView(picker);
        builder.setTitle(StringRes.dateTimeTitle);
        builder.setPositiveButton(android.R.string.ok, new DatePickDialogListener(activity, picker, editText));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Validates the form, then writes all of it as one DOCUMENT_MERCH row and returns true only
     * when the write ran. A positive isPosted means posting. Any exception is logged and the
     * method returns false, so callers must check the result.
     */
    public final boolean saveDocument(int isPosted) {
        boolean result = false;
        try {
            // A contractor is required only while AppUtils2.initialized is true; without it, an
            // empty contractor is stored as "".
            if (AppUtils2.initialized && this.contractorEdit.getTag() == null) {
                AppUtils2.showToast(this, getString(StringRes.selectContractorLabel) + "!", false);
            } else if (isPosted > 0 && PrefsTrade.isCreateDocPhoto(this) && this.photoCount == 0) {
                AppUtils2.showToast(this, getString(StringRes.requiredLabel) + ": " + getString(StringRes.takePhotoLabel).toLowerCase() + "!", false);
            } else {
                // A missing selection becomes "" rather than null, so none of the bound arguments
                // is null.
                String organizationGuid = (this.organizationSpinner.getSelectedItem() != null) ? ((SpinnerItem)this.organizationSpinner.getSelectedItem()).getGuid() : "";
                String contractorGuid = this.contractorEdit.getTag() != null ? this.contractorEdit.getTag().toString() : "";
                String tradePointGuid = (this.tradePointSpinner.getSelectedItem() != null) ? ((SpinnerItem)this.tradePointSpinner.getSelectedItem()).getGuid() : "";
                String contractGuid = (this.contractSpinner.getSelectedItem() != null) ? ((SpinnerItem)this.contractSpinner.getSelectedItem()).getGuid() : "";
                String priceTypeGuid = (this.priceTypeSpinner.getSelectedItem() != null) ? ((SpinnerItem)this.priceTypeSpinner.getSelectedItem()).getGuid() : "";
                String gpsFlag = "0";
                // IsGps becomes 1 only when visit control is on and the active visit's trade point
                // equals the chosen one, ignoring case. For example, a visit at "AB12" with "ab12"
                // chosen gives 1, and no active visit gives 0.
                if (PrefsTrade.isUseVisitControl(this)) {
                    String gpsTradePointGuid = AppUtils2.getActiveVisitingTtGuid(this, true);
                    if (gpsTradePointGuid != null && gpsTradePointGuid.equalsIgnoreCase(tradePointGuid)) {
                        gpsFlag = "1";
                    }
                }
                // Parent_GUID is the newest open visit (endTime NULL, highest fid) at the chosen
                // trade point; when there is none, "" is stored.
                String parentGuid = AppUtils2.getTableStringValue(this,"SELECT Visit_GUID FROM TT_VISIT_LOG WHERE endTime IS NULL AND Visit_GUID IS NOT NULL AND GUID_TT=\'" + tradePointGuid + "\' ORDER BY fid DESC LIMIT 1");
                if (parentGuid == null) {
                    parentGuid = "";
                }

                // DT is computed inside SQL from the millisecond tag. For example, 1700000000000
                // becomes datetime(1700000000000/1000,'unixepoch','localtime'), so it is stored as
                // local-time text. isPosted and gpsFlag are inlined as literals, and every other
                // value is a ? placeholder.
                String sql = "?,datetime(" + this.dateEdit.getTag().toString()+ "/1000,'unixepoch','localtime')," + Integer.toString(isPosted) + "," ;
                sql += "?,?,?,?,";
                sql += "?,";

                sql += "?," + gpsFlag + ",?";

                // The order must match the eight placeholders: GUID, A01 organization, A02
                // contractor, A03 trade point, A04 contract, A05 price type, A07 comment and
                // Parent_GUID; single quotes are removed from the comment.
                Object[] args = new Object[] {documentGuid, organizationGuid, contractorGuid, tradePointGuid, contractGuid,
                        priceTypeGuid, this.commentEdit.getText().toString().replace("\'",""), parentGuid};

                AppUtils2.dbHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO DOCUMENT_MERCH (GUID,DT,IsPost,A01,A02,A03,A04,A05,A07,IsGps,Parent_GUID) VALUES (" + sql + ")", args);

                String toastText = getString(StringRes.documentLabel) + " " + getString(StringRes.savedLabel).toLowerCase()+ "!";
                // Only isPosted == 1 gets the "posted" wording; any other value shows "saved".
                if (isPosted == 1) {
                    toastText = getString(StringRes.documentLabel) + " " + getString(StringRes.postedLabel).toLowerCase() + "!";
                }
                Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
                // Centers the toast and halves its default offsets.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                result = true;
                saved = true;
            }
        } catch (Exception e) {
            // On failure, result stays false and saved is left unchanged.
            AppUtils2.sendLogInBackground("Ош.Save: " + e.getLocalizedMessage(),this);
        }
        return result;
    }

    /**
     * Request code 1 brings a contractor in the extras GUID, Name and optional ttGuid, and
     * onCreate also calls it directly with that code. Request code 1337 is the camera return. The
     * contractor branch needs non-null data, but the photo branch does not read data at all.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (requestCode == 1) {
                this.contractorEdit.setText(data.getStringExtra("Name"));
                // The tag holds the contractor GUID that saveDocument and onSaveInstanceState
                // read; the text is only for display.
                this.contractorEdit.setTag(data.getStringExtra("GUID"));

                // Spinners fall back to this empty-list adapter when createTableAdapter returns
                // null.
                final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, ArrayRes.emptyList,  android.R.layout.simple_spinner_item);
                final SpinnerItem emptyValue = new SpinnerItem("", this.getString(StringRes.notSelectedLabel));

                final CatalogAdapter tradePointsAdapter = AppUtils2.createTableAdapter(this, "CATALOG_TRADE_POINTS", "GUID", "Name", "A02=" + DatabaseUtils.sqlEscapeString(String.valueOf(data.getStringExtra("GUID"))));
                if (tradePointsAdapter == null) {
                    this.tradePointSpinner.setAdapter(adapter);
                } else {
                    // A "not selected" item is put at index 0, so a count of 2 means exactly one
                    // real trade point, which is then selected automatically; for example, a
                    // contractor with one trade point ends up at index 1.
                    tradePointsAdapter.addFirst(emptyValue);
                    this.tradePointSpinner.setAdapter(tradePointsAdapter);
                    if (tradePointsAdapter.getCount() == 2) {
                        this.tradePointSpinner.setSelection(1);
                    } else if (data.getStringExtra("ttGuid") != null) {
                        this.tradePointSpinner.setSelection(tradePointsAdapter.indexOfGuid(data.getStringExtra("ttGuid")));
                    }
                }

                // Contracts are filtered by both the contractor (A02) and the selected
                // organization (A05), so the organization spinner needs a selection at this point.
                String organizationGuid = ((SpinnerItem)this.organizationSpinner.getSelectedItem()).getGuid();

                final CatalogAdapter contractsAdapter = AppUtils2.createTableAdapter(this, "CATALOG_CONTRACTS", "GUID", "Name", "A02=" + DatabaseUtils.sqlEscapeString(String.valueOf(data.getStringExtra("GUID"))) + " AND A05=" + DatabaseUtils.sqlEscapeString(String.valueOf(organizationGuid)));
                if (contractsAdapter == null) {
                    this.contractSpinner.setAdapter(adapter);
                } else {
                    contractsAdapter.addFirst(emptyValue);
                    this.contractSpinner.setAdapter(contractsAdapter);
                    // Same rule as for trade points: a single real contract is selected
                    // automatically.
                    if (contractsAdapter.getCount() == 2) {
                        this.contractSpinner.setSelection(1);
                    }
                }
            }
        }

        // Resolved separately from the contractor branch; resultCode -1 is Activity.RESULT_OK, and
        // any other result is only logged.
        if(requestCode == 1337){
            AppUtils2.sendLogInBackground("Выход из режима фото", this);
            if (resultCode == -1) {
                if (photoUri == null)  {
                    AppUtils2.sendLogInBackground("Фото не определено!", this);
                    AppUtils2.showToast(this, getString(StringRes.photoLabel)+": "+getString(StringRes.errorLabel).toLowerCase(), true);
                } else {
                    AppUtils2.sendLogInBackground("Удачное фото: " + photoUri.getPath(), this);
                    File photo = new File(photoUri.getPath());
                    // The caption joins the contractor name and the trade point name and then
                    // trims it. For example, "Contractor" and "Point 5" give "Contractor Point 5",
                    // and with only the contractor the trailing space is removed.
                    String caption = "";
                    if (this.contractorEdit.getText().length() > 0) {
                        caption = this.contractorEdit.getText().toString();
                    }
                    if (this.tradePointSpinner.getSelectedItem() != null) {
                        final SpinnerItem selectedTradePoint = (SpinnerItem) this.tradePointSpinner.getSelectedItem();
                        caption = caption + ' ' + selectedTradePoint.getName();
                    }

                    // The photo is linked through A03 to documentGuid even if the document is not
                    // saved yet; a null GUID means storing failed.
                    String newPhotoGuid = AppUtils2.savePhotoToDb(this, photo, "A03", documentGuid, caption.trim());
                    if (newPhotoGuid != null) {
                        AppUtils2.showToast(this, getString(StringRes.photoLabel)+": "+getString(StringRes.addedLabel).toLowerCase(), false);
                        // Tells the photos tab to reload so the new photo appears.
                        Intent intent = new Intent("refresh_tab");
                        intent.putExtra("tab", StringRes.photosTab);
                        sendBroadcast(intent);

                        // Counting here lets saveDocument's photo requirement pass.
                        this.photoCount++;

                        // The comment dialog is opened only when preferences ask for photo
                        // comments.
                        if (PrefsTrade.isCreateDocPhotoComment(this)) {
                            AppUtils2.showCommentDialog(this,newPhotoGuid);
                        }
                    } else {
                        AppUtils2.showToast(this, getString(StringRes.photoLabel)+": "+getString(StringRes.errorLabel).toLowerCase(), true);
                    }
                }
            }
        }
    }

    /**
     * Back press never closes the activity directly; exitListener decides after the user answers
     * the dialog.
     */
    @Override
    public void onBackPressed() {
        AppUtils2.showConfirmDialog(this, this.exitListener);
    }

    /**
     * The order matters here. Spinners and their adapters must exist before the load branch
     * selects in them, and the saved-state contractor block runs last so it overrides trade points
     * set by loading or GPS.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.merchandisingPrimary);

        // This GUID is temporary: a restored or loaded GUID replaces it below.
        this.documentGuid = AppUtils2.generateGuid("DOCUMENT_MERCH");

        final SpinnerItem emptyValue = new SpinnerItem("", this.getString(StringRes.notSelectedLabel));
        final long millis = System.currentTimeMillis();
        this.docTitle = (TextView)this.findViewById(IdRes.textViewTitle);
        this.docTitle.setText(getString(StringRes.merchandisingTitle) + " № (*) " + this.getString(StringRes.fromLabel) + " " + this.dateFormat.format(millis));
        this.dateEdit = (EditText)this.findViewById(IdRes.editTextDate);
        // The tag holds epoch milliseconds as a Long, which showDateTimeDialog and saveDocument
        // read.
        this.dateEdit.setTag(millis);
        this.dateEdit.setText(this.dateFormat.format(millis));
        this.dateEdit.setOnClickListener(new MerchRefreshClickListener(this));

        // When the option is off, the user cannot change the date.
        if (!AppUtils2.isOptionEnabled(this)) {
            this.dateEdit.setEnabled(false);
            this.dateEdit.setFocusable(false);
            this.dateEdit.setEnabled(false);
        }

        this.organizationSpinner = (Spinner)this.findViewById(IdRes.spinnerOrganization);
        final CatalogAdapter organizationsAdapter = AppUtils2.createTableAdapter(this, "CATALOG_ORGANIZATION", "GUID", "Name", null);
        this.organizationSpinner.setAdapter(organizationsAdapter);
        // The organization whose GUID equals AppUtils2.visitCode1C is selected first.
        this.organizationSpinner.setSelection(organizationsAdapter.indexOfGuid(AppUtils2.visitCode1C));
        this.organizationSpinner.setOnItemSelectedListener(new ContractSpinnerListener(this, emptyValue));

        this.contractorEdit = (EditText)this.findViewById(IdRes.editTextContractor);
        this.contractorEdit.setOnClickListener(new OpenContractorClickListener(this));
        this.tradePointSpinner = (Spinner)this.findViewById(IdRes.spinnerTradePoint);
        this.contractSpinner = (Spinner)this.findViewById(IdRes.spinnerContract);
        this.priceTypeSpinner = (Spinner)this.findViewById(IdRes.spinnerPriceType);
        this.priceTypeSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this));
        final CatalogAdapter priceTypeAdapter = AppUtils2.createTableAdapter(this, "PRICE_TYPE", "GUID", "Name", null);
        this.priceTypeSpinner.setAdapter(priceTypeAdapter);
        this.commentEdit = (EditText)this.findViewById(IdRes.editTextComment);
        // After recreation, the saved GUID replaces the generated one and is put into the intent
        // if the intent has none. The load branch then reopens that row if it was already saved.
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet() != null) {
                if (savedInstanceState.keySet().contains("GUID")) {
                    if (this.getIntent().getStringExtra("GUID") == null) {
                        this.getIntent().putExtra("GUID", savedInstanceState.getString("GUID"));
                    }
                    this.documentGuid = savedInstanceState.getString("GUID");
                }
                if (savedInstanceState.keySet().contains("pImageUri")) {
                    // The photo URI is restored only if nothing has set it yet.
                    if (photoUri == null) {
                        photoUri = Uri.parse(savedInstanceState.getString("pImageUri"));
                    }
                }
            }
        }

        final String guid = this.getIntent().getStringExtra("GUID");

        if (guid != null) {
            // DT comes back as UTC epoch seconds through strftime('%s', ..., 'utc') and is
            // multiplied by 1000 to give the tag's milliseconds. The code below reads columns 0 to
            // 7 by position, so the select order must not change.
            Cursor cursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery("SELECT strftime('%s',DOCUMENT_MERCH.DT,'utc'),DOCUMENT_MERCH.A01,DOCUMENT_MERCH.A02,CATALOG_CONTRACTORS.Name,DOCUMENT_MERCH.A03,DOCUMENT_MERCH.A04,DOCUMENT_MERCH.A05,DOCUMENT_MERCH.A07, DOCUMENT_MERCH.IsPost AS IsPost FROM DOCUMENT_MERCH LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_MERCH.A02=CATALOG_CONTRACTORS.GUID WHERE DOCUMENT_MERCH.GUID = ? LIMIT 1", new String[] {guid});
            // If no row matches, the form keeps its new-document values, but documentGuid still
            // stays this GUID.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                this.documentGuid = guid;
                this.dateEdit.setTag(cursor.getLong(0) * 1000);
                this.dateEdit.setText(this.dateFormat.format(cursor.getLong(0) * 1000));
                this.isPosted = cursor.getInt(cursor.getColumnIndex("IsPost"));
                this.docTitle.setText(getString(StringRes.merchandisingTitle) + " " + this.getString(StringRes.fromLabel) + " " + this.dateFormat.format(cursor.getLong(0) * 1000));

                final CatalogAdapter organizationsAdapter2 = (CatalogAdapter)this.organizationSpinner.getAdapter();
                // Column 1 is A01, the organization GUID.
                this.organizationSpinner.setSelection(organizationsAdapter2.indexOfGuid(cursor.getString(1)));

                this.contractorEdit.setText(cursor.getString(3));
                // Column 2 is the contractor GUID (A02), and column 3 is its name from the LEFT
                // JOIN.
                this.contractorEdit.setTag(cursor.getString(2));
                final CatalogAdapter tradePointsAdapter = AppUtils2.createTableAdapter(this, "CATALOG_TRADE_POINTS", "GUID", "Name", "A02=" + DatabaseUtils.sqlEscapeString(String.valueOf(cursor.getString(2))));
                if (tradePointsAdapter != null) {
                    tradePointsAdapter.addFirst(emptyValue);
                    this.tradePointSpinner.setAdapter(tradePointsAdapter);
                    // Unlike a fresh contractor choice, there is no automatic selection here; the
                    // stored trade point from column 4 is selected by GUID.
                    this.tradePointSpinner.setSelection(tradePointsAdapter.indexOfGuid(cursor.getString(4)));
                }

                // The contract filter uses the organization just selected from the stored row.
                String organizationGuid = ((SpinnerItem)this.organizationSpinner.getSelectedItem()).getGuid();

                final CatalogAdapter contractsAdapter = AppUtils2.createTableAdapter(this, "CATALOG_CONTRACTS", "GUID", "Name", "A02=" + DatabaseUtils.sqlEscapeString(String.valueOf(cursor.getString(2))) + " AND A05=" + DatabaseUtils.sqlEscapeString(String.valueOf(organizationGuid)));
                if (contractsAdapter != null) {
                    contractsAdapter.addFirst(emptyValue);
                    this.contractSpinner.setAdapter(contractsAdapter);
                    this.contractSpinner.setSelection(contractsAdapter.indexOfGuid(cursor.getString(5)));
                }
                final CatalogAdapter agrPriceTypeAdapter = (CatalogAdapter)this.priceTypeSpinner.getAdapter();
                this.priceTypeSpinner.setSelection(agrPriceTypeAdapter.indexOfGuid(cursor.getString(6)));

                this.commentEdit.setText(cursor.getString(7));

                // Marks the loaded document as already saved.
                this.saved = true;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (PrefsTrade.isCreateDocPhoto(this)) {
                // Photos are counted only when they are required, since only the posting check
                // reads photoCount.
                this.photoCount = AppUtils2.getTableIntegerValue(this, "SELECT COUNT(*) FROM DOCUMENT_PHOTOS WHERE A03=" + DatabaseUtils.sqlEscapeString(guid));
            }
        } else {
            // preselect the contractor of the trade point found by GPS
            if (PrefsTrade.isUseVisitControl(this)) {
                // Goes from trade point to its contractor (A02) to the contractor's GUID and name,
                // then feeds them to onActivityResult with request code 1. This reuses the same
                // spinner filling, and ttGuid selects the visited trade point.
                String tradePointGuid = AppUtils2.getActiveVisitingTtGuid(this, false);
                if (tradePointGuid != null) {
                    String contractorGuid = AppUtils2.getTableStringValue(this,"SELECT A02 FROM CATALOG_TRADE_POINTS WHERE GUID=\'" + tradePointGuid + "\' LIMIT 1");
                    if (contractorGuid != null) {
                        String[] contractor = AppUtils2.getTableStringRow(this,"SELECT GUID,Name FROM CATALOG_CONTRACTORS WHERE GUID=\'" + contractorGuid + "\' LIMIT 1");
                        // Continues only when the row query returned values; both index 0 and
                        // index 1 are then read.
                        if (contractor.length > 0) {
                            Intent intent = new Intent();
                            intent.putExtra("GUID", contractor[0]);
                            intent.putExtra("Name", contractor[1]);
                            intent.putExtra("ttGuid", tradePointGuid);
                            this.onActivityResult(1, 1, intent);
                        }
                    }
                }
            }
        }

        // Runs after the load and GPS paths so that a restored contractor and trade point win;
        // only the contractor tag is restored here, not its text.
        if (savedInstanceState != null && savedInstanceState.keySet() != null && savedInstanceState.keySet().contains("editTextContractor")) {
            this.contractorEdit.setTag(savedInstanceState.getString("editTextContractor"));
            final CatalogAdapter tradePointsAdapter2 = AppUtils2.createTableAdapter(this, "CATALOG_TRADE_POINTS", "GUID", "Name", "A02=" + DatabaseUtils.sqlEscapeString(String.valueOf(savedInstanceState.getString("editTextContractor"))));
            if (tradePointsAdapter2 == null) {
                final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,  ArrayRes.emptyList , android.R.layout.simple_spinner_item);
                this.tradePointSpinner.setAdapter(adapter);
            } else {
                tradePointsAdapter2.addFirst(emptyValue);
                this.tradePointSpinner.setAdapter(tradePointsAdapter2);
                if (savedInstanceState.keySet().contains("spinnerTradePoint")) {
                    this.tradePointSpinner.setSelection(tradePointsAdapter2.indexOfGuid(savedInstanceState.getString("spinnerTradePoint")));
                }
            }
        }

        photoButton = (ImageButton)this.findViewById(IdRes.buttonPhoto);
        photoButton.setOnClickListener(new ValueClickListener(this));

        // The photo button is made visible only when preferences require document photos.
        if (PrefsTrade.isCreateDocPhoto(this)) {
            photoButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * These keys must match the ones onCreate reads: GUID, pImageUri, editTextContractor and
     * spinnerTradePoint. spinnerTradePoint is used only when editTextContractor is also present.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("GUID", this.documentGuid);

        if (photoUri != null) {
            // onCreate turns this string back into a Uri with Uri.parse.
            outState.putString("pImageUri", photoUri.getPath());
        }
        if (this.contractorEdit.getTag() != null) {
            outState.putString("editTextContractor", this.contractorEdit.getTag().toString());
        }
        if (this.tradePointSpinner.getSelectedItem() != null) {
            outState.putString("spinnerTradePoint", ((SpinnerItem)this.tradePointSpinner.getSelectedItem()).getGuid());
        }
    }
}
