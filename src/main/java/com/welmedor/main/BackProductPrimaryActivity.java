/*
 * Edits one product-return document. onCreate builds the form with a fresh GUID and the current
 * time. It then either loads the matching DOCUMENT_BACKPRODUCT row, when the intent carries a
 * GUID, or, under visit control, prefills the contractor from the active visit's trade point. A
 * picked contractor arrives through onActivityResult with code 1 and refills the trade-point and
 * contract spinners from catalog tables. Code 1337 stores a returned camera photo under the
 * document GUID. saveDocument writes every field with INSERT OR REPLACE under documentGuid.
 * onSaveInstanceState keeps the GUID, the photo path and the contractor and trade-point choices
 * for onCreate to restore.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.DateTimePicker;
import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTrade;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Random;

public class BackProductPrimaryActivity extends Activity {
    
    private TextView titleView;
    
    /**
     * A two-digit year and minute precision are used for both the title and the date field text.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
    
    /**
     * The tag holds the chosen time as Long epoch milliseconds; the text is only for display.
     * saveDocument and the date dialog read the tag.
     */
    EditText dateEdit;
    
    Spinner organizationSpinner;
    /**
     * The text is the contractor name and the tag its GUID. A null tag counts as no contractor and
     * blocks saving while AppUtils2.initialized is true.
     */
    public EditText contractorEdit;
    public Spinner tradePointSpinner;
    Spinner contractSpinner;
    
    Spinner priceTypeSpinner;
    private Spinner payTypeSpinner;
    private EditText commentEdit;
    
    /**
     * Starts as a generated GUID and is replaced by the loaded or saved-state GUID. It keys both
     * the saved row and attached photos.
     */
    public String documentGuid = null;
    /**
     * Null until a document is loaded or first saved. Once set it is reused, so later saves keep
     * the same number.
     */
    private String docNumber = null;
    
    private ImageButton photoButton;
    
    /**
     * Request 1337 reads the photo path from here. onCreate restores it from saved state when it
     * is still null.
     */
    Uri photoUri;
    
    public String pendingGuid = null;
    
    /**
     * Holds IsPost from a loaded row. Values 2 and 3 make saveDocument refuse to write and cause
     * onCreate to disable the visit container.
     */
    public int docStatus = 0;
    boolean saved = false;
    
    /**
     * Passed to the confirmation dialog that onBackPressed shows.
     */
    private DialogInterface.OnClickListener backListener = new BackProductSaveDialogListener(BackProductPrimaryActivity.this);
    
    // Shows a date/time picker dialog preset from the field's tag
    static void showDateTimeDialog(BackProductPrimaryActivity activity, EditText dateField) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DateTimePicker picker = new DateTimePicker(activity);
        picker.reset();
        
        // The picker is reset first and takes the field's time only when the tag is a Long. Any
        // other tag leaves the reset value.
        if (dateField.getTag() instanceof Long) picker.setDateTime(((Long) dateField.getTag()).longValue());
        
        builder.setView(picker);
        builder.setTitle(R.string.dateTimeTitle);
        // Cancel just dismisses; only OK passes the picker and field to DateSetDialogListener.
        builder.setPositiveButton(android.R.string.ok, new DateSetDialogListener(activity, picker, dateField));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
    
    /**
     * saveType is written as IsPost: 1 posts, 0 saves a draft. Returns true only after the row is
     * written. A refused save returns false, and so does any exception, which is also logged.
     */
    public final boolean saveDocument (int saveType) {
		
        try {

            boolean result = false;
            
            // Statuses 2 and 3 count as final. Nothing is written, a posted-style toast is shown
            // and result stays false.
            if (docStatus != 2 && docStatus != 3) {
                // The contractor is required only once AppUtils2.initialized is true; before that,
                // a save without one writes an empty contractor code.
                if (AppUtils2.initialized && contractorEdit.getTag() == null) {
                    
                    AppUtils2.showToast(BackProductPrimaryActivity.this, this.getString(R.string.requiredMessage)+"!", false);
                    
                } else {
                        
                    if (docNumber == null) {
                            
                        Random rand = new Random();						
                        // The number is generated once: "RET" plus the hex of a random 0–98,
                        // followed by the hex of epoch seconds without its first two digits,
                        // passed to padLeftZeros with 8. Example: random 10 gives "a", seconds
                        // 0x6123ABCD gives "23abcd", so the combined text is "a23abcd".
                        docNumber = "RET"+AppUtils2.padLeftZeros (Long.toHexString(rand.nextInt(99)) + Long.toHexString(System.currentTimeMillis() / 1000).substring(2), 8);
                    }
                        
                    // The tag's epoch milliseconds are placed straight into the SQL as a number,
                    // divided by 1000 and stored as local datetime text.
                    String dateStr = dateEdit.getTag().toString();
                    
                    // A spinner with no selection contributes an empty string rather than null.
                    String organizationCode = (organizationSpinner.getSelectedItem() != null) ? ((SpinnerItem)organizationSpinner.getSelectedItem()).getGuid() : "";
                    String contractorCode = (contractorEdit.getTag() != null) ? contractorEdit.getTag().toString() : "";
                    
                    String tradePointCode = "";
                    if (tradePointSpinner.getSelectedItem() != null) tradePointCode = ((SpinnerItem)tradePointSpinner.getSelectedItem()).getGuid();																							
                    String contractCode = (contractSpinner.getSelectedItem() != null) ? ((SpinnerItem)contractSpinner.getSelectedItem()).getGuid() : "";
                        
                    String priceTypeCode = (priceTypeSpinner.getSelectedItem() != null) ? ((SpinnerItem)priceTypeSpinner.getSelectedItem()).getGuid() : "";
                    String payTypeCode = (payTypeSpinner.getSelectedItem() != null) ? ((SpinnerItem)payTypeSpinner.getSelectedItem()).getGuid() : "";
                    
                    
                    boolean gpsRequired = false;
                    
                    // IsGps becomes 1 only when visit control is on and the active visit's trade
                    // point equals the chosen one, ignoring case.
                    if (PrefsTrade.isUseVisitControl(this)) {

                        String ttCode = AppUtils2.getActiveVisitingTtGuid(BackProductPrimaryActivity.this, true);
                        gpsRequired = ttCode != null && ttCode.equalsIgnoreCase(tradePointCode);
                    }
                    
                    // Parent_GUID is the newest open visit (endTime NULL, highest fid) at the
                    // chosen trade point, or an empty string when there is none.
                    String visitCode = AppUtils2.getTableStringValue(BackProductPrimaryActivity.this, "SELECT Visit_GUID FROM TT_VISIT_LOG WHERE endTime IS NULL AND Visit_GUID IS NOT NULL AND GUID_TT='"+tradePointCode+"' ORDER BY fid DESC LIMIT 1");
                    if (visitCode == null) visitCode = "";
                        
                    // DT, IsPost and IsGps are written as literals. The ten '?' placeholders map
                    // in order to GUID, DocNumber, A01–A04, A06, A071, A09 and Parent_GUID, so the
                    // bind array below must keep that order.
                    String qryStr = "?,"+
                            "datetime("+dateStr+"/1000,'unixepoch','localtime'),"+
                            Integer.toString(saveType)+","+
                            "?,";
                        
                    qryStr = qryStr + "?,?,?,?,";
                    qryStr = qryStr + "?,?,";
                    
                    // With INSERT OR REPLACE, a save whose key conflicts with an existing row,
                    // such as the same GUID, replaces that row instead of failing.
                    qryStr = "INSERT OR REPLACE INTO DOCUMENT_BACKPRODUCT (GUID,DT,IsPost,DocNumber,A01,A02,A03,A04,A06,A071,A09,IsGps,Parent_GUID) "+
                            "VALUES ("+qryStr+"?"+
                            ","+
                            ((gpsRequired) ? "1" : "0")+","+
                            "?"+
                            ")";							
                        
                    // Price type goes to A06, pay type to A071 and the comment, with apostrophes
                    // removed, to A09.
                    AppUtils2.dbHelper.getWritableDatabase().execSQL (qryStr, new Object[] {
                            documentGuid, docNumber,
                            organizationCode, contractorCode, tradePointCode, contractCode,
                            priceTypeCode, payTypeCode,
                            commentEdit.getText().toString().replace("'",""),
                            visitCode});
                        
                    String toastMessage = getString(R.string.savedPrefix) + " " + getString(R.string.draftLabel).toLowerCase() + "!";
                    if (saveType == 1) toastMessage = getString(R.string.savedPrefix) + " " + getString(R.string.postLabel).toLowerCase() + "!";							
                    
                    AppUtils2.showToast(BackProductPrimaryActivity.this, toastMessage, true);
                    
                    saved = true;
                    result = true;
                }								
                
            } else {
                
                AppUtils2.showToast(BackProductPrimaryActivity.this, getString(R.string.savedPrefix) + " " + getString(R.string.postLabel)+" 1C!", true);
            }
            
            return result;
            
        } catch (Exception ex) {
            
            // After logging, execution falls through to return false.
            AppUtils2.sendLogInBackground("Ош.Save: "+ex.getLocalizedMessage(), BackProductPrimaryActivity.this);
        }
        
        return false;
	}
   
    /**
     * Following the order of Activity.onActivityResult, resultCode holds the request code and
     * resultData the result code. Request 1 sets the contractor and request 1337 handles a photo.
     */
    @Override
    protected void onActivityResult (int resultCode, int resultData, Intent intent) {
      
        if (intent != null) {
            if (resultCode==1) {

                contractorEdit.setText(intent.getStringExtra("Name"));
                contractorEdit.setTag(intent.getStringExtra("GUID"));

                // An empty placeholder adapter is used when no catalog adapter can be built, so
                // old choices for another contractor do not remain.
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(BackProductPrimaryActivity.this, R.array.array_empty,
                        android.R.layout.simple_spinner_item);

                SpinnerItem emptyItem =  new SpinnerItem ("", getString(R.string.emptyItemLabel));

                String tableName = "CATALOG_TRADE_POINTS";
                String idSource = "GUID";
                String fieldName = "Name";
                // Trade points belong to a contractor through their A02 column.
                String filterString = "A02='"+intent.getStringExtra("GUID")+"'";

                CatalogAdapter pointAdapter = AppUtils2.createTableAdapter(BackProductPrimaryActivity.this, tableName, idSource, fieldName, filterString);

                if (pointAdapter == null) {

                    tradePointSpinner.setAdapter(adapter);

                } else {

                    pointAdapter.addFirst(emptyItem);

                    tradePointSpinner.setAdapter(pointAdapter);
                    // A count of 2 means the empty item plus one real point, so that point is
                    // chosen automatically. With more points, the point passed as ttGuid is chosen
                    // if present.
                    if (pointAdapter.getCount() == 2) {

                        tradePointSpinner.setSelection(1);

                    } else {

                        if (intent.getStringExtra("ttGuid") != null) {

                            tradePointSpinner.setSelection(pointAdapter.indexOfGuid(intent.getStringExtra("ttGuid")));
                        }												
                    }
                }

                //prepare contract

                String orgCode = ((SpinnerItem) organizationSpinner.getSelectedItem()).getGuid();											

                // Contracts are filtered by contractor (A02) and the currently selected
                // organization (A05), so an organization must be selected before this runs.
                String contractsTable = "CATALOG_CONTRACTS";
                String idSourceContracts = "GUID";
                String fieldNameContracts = "Name";

                filterString = "A02='"+intent.getStringExtra("GUID")+"' AND A05='"+orgCode+
                        "'";

                CatalogAdapter contractAdapter = AppUtils2.createTableAdapter(BackProductPrimaryActivity.this, contractsTable, idSourceContracts, fieldNameContracts, filterString);

                if (contractAdapter == null) {

                    contractSpinner.setAdapter(adapter);

                } else {

                    contractAdapter.addFirst(emptyItem);
                    contractSpinner.setAdapter(contractAdapter);
                }
            }
        }
        
        // Request 1337 is handled only when the result is RESULT_OK and a photo path is known.
        if (resultCode==1337) {
            
            AppUtils2.sendLogInBackground("Выход из режима фото", BackProductPrimaryActivity.this);
            
            if (resultData == RESULT_OK) {

               if (photoUri == null) {

                   AppUtils2.sendLogInBackground("Фото не определено!", BackProductPrimaryActivity.this);
                   AppUtils2.showToast(BackProductPrimaryActivity.this, getString(R.string.errorPrefix)+": "+getString(R.string.failedLabel).toLowerCase(), true);

               } else {

                   AppUtils2.sendLogInBackground("Удачное фото: "+photoUri.getPath(), BackProductPrimaryActivity.this);
                   File photoFile = new File(photoUri.getPath());

                   // Example: contractor "Acme" and trade point "Store 5" give "Acme Store 5".
                   // Without a contractor, the leading space is trimmed away.
                   String description_addition = "";
                   if (contractorEdit.getText().length() > 0) description_addition = contractorEdit.getText().toString();

                   if (tradePointSpinner.getSelectedItem() != null) description_addition = description_addition + " " + ((SpinnerItem) tradePointSpinner.getSelectedItem()).getName();

                   // The photo is linked to documentGuid. A null return means the photo was not
                   // stored.
                   String photoGuid = AppUtils2.savePhotoToDb(BackProductPrimaryActivity.this, photoFile, "A011", documentGuid, description_addition.trim());

                   if (photoGuid != null) {

                       AppUtils2.showToast(BackProductPrimaryActivity.this, getString(R.string.errorPrefix)+": "+getString(R.string.successLabel).toLowerCase(), false);

                       //update tab

                       Intent refreshIntent = new Intent("refresh_tab");
                       // The refresh broadcast carries the resource id of the photo tab.
                       refreshIntent.putExtra("tab", R.string.tab_photo);
                       BackProductPrimaryActivity.this.sendBroadcast(refreshIntent);

                       // The comment dialog is opened only when the preference asks for photo
                       // comments.
                       if (PrefsTrade.isCreateDocPhotoComment(BackProductPrimaryActivity.this)) {

                           AppUtils2.showCommentDialog(BackProductPrimaryActivity.this, photoGuid);
                       }

                   } else {

                       AppUtils2.showToast(BackProductPrimaryActivity.this, getString(R.string.errorPrefix)+": "+getString(R.string.failedLabel).toLowerCase(), true);
                   }
               }
           }
        }            
      }
    
    @Override
    public void onBackPressed() {
        // Back does not finish directly; the dialog's listener decides what happens next.
        AppUtils2.showConfirmDialog(BackProductPrimaryActivity.this, backListener);
    }
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.backproduct_primary_layout);
        
        // The generated GUID is replaced further down when a document is loaded or saved state
        // supplies one.
        documentGuid = AppUtils2.generateGuid("DOCUMENT_BACKPRODUCT");
        
        SpinnerItem emptyItem = new SpinnerItem("", getString(R.string.emptyItemLabel));
        
        long ms = System.currentTimeMillis();
        
        this.titleView = (TextView)this.findViewById(R.id.titleView);
        this.titleView.setText(getString(R.string.docTitlePrefix) + " \u2116 (*) "+this.getString(R.string.dateLabel)+" "+dateFormat.format(ms));
        
        dateEdit = (EditText)this.findViewById(R.id.dateField);
        // The tag is set before the listener is attached, so the date dialog and saveDocument
        // always find a Long.
        dateEdit.setTag(ms);
        dateEdit.setText(dateFormat.format(ms));
        
        dateEdit.setOnClickListener(new BackProductClickListener(BackProductPrimaryActivity.this));
                          
        // Unless the option is enabled, the date field cannot be edited and stays at the current
        // time or the loaded date.
        if (!AppUtils2.isOptionEnabled(BackProductPrimaryActivity.this)) {
            
            dateEdit.setEnabled(false);
            dateEdit.setFocusable(false);
            dateEdit.setEnabled(false);
        }
        
        organizationSpinner = (Spinner)this.findViewById(R.id.organizationField);
        
        CatalogAdapter orgAdapter = AppUtils2.createTableAdapter(BackProductPrimaryActivity.this, "CATALOG_ORGANIZATION", "GUID", "Name", null);
        
        organizationSpinner.setAdapter(orgAdapter);
        // The organization matching AppUtils2.visitCode1C is preselected.
        organizationSpinner.setSelection(orgAdapter.indexOfGuid(AppUtils2.visitCode1C));
        
        organizationSpinner.setOnItemSelectedListener(new CatalogSpinnerListener(BackProductPrimaryActivity.this, emptyItem));
        
        contractorEdit = (EditText)this.findViewById(R.id.contractorField);
        contractorEdit.setOnClickListener(new OpenContractorClickListener(BackProductPrimaryActivity.this));
        
        tradePointSpinner = (Spinner)this.findViewById(R.id.tradePointField);
        contractSpinner = (Spinner)this.findViewById(R.id.contractField);
        priceTypeSpinner = (Spinner)this.findViewById(R.id.priceTypeField);
        
        priceTypeSpinner.setOnItemSelectedListener(new ProductSpinnerSelectListener(BackProductPrimaryActivity.this));
        
        
        String[] priceTypeFields = {"GUID","Name"};
        CatalogAdapter adapter = AppUtils2.createTableAdapter(BackProductPrimaryActivity.this, "PRICE_TYPE", priceTypeFields[0], priceTypeFields[1], null);
        
        priceTypeSpinner.setAdapter(adapter);
        
        payTypeSpinner = (Spinner)this.findViewById(R.id.payTypeField);
        
        CatalogAdapter payTypeAdapter = AppUtils2.createTableAdapter(BackProductPrimaryActivity.this, "DOCUMENT_PAY_TYPE_TYPE", "GUID", "Name", null);
        
        payTypeSpinner.setAdapter(payTypeAdapter);
            
        // Pay type defaults to the adapter's third entry, so that adapter needs at least three
        // items.
        payTypeSpinner.setSelection(2);
        
        commentEdit = (EditText)this.findViewById(R.id.commentField);
        
        // The saved GUID is written into the intent only when the intent has none. That makes the
        // load branch below reopen the document after recreation.
        if (savedInstanceState != null && savedInstanceState.keySet() != null) {
            
            if (savedInstanceState.keySet().contains("GUID") && this.getIntent().getStringExtra("GUID") == null) {
                
                this.getIntent().putExtra("GUID", savedInstanceState.getString("GUID"));
                documentGuid = savedInstanceState.getString("GUID");
            }
            
            if (savedInstanceState.keySet().contains("pImageUri") && photoUri == null) {
                
                photoUri = Uri.parse(savedInstanceState.getString("pImageUri"));
            }
        }
        
        String originalGuid = this.getIntent().getStringExtra("GUID");
        
        if (originalGuid != null) {
            
            // strftime('%s', DT, 'utc') turns the stored local time back into epoch seconds,
            // reversing the conversion in saveDocument. Columns 0–7 are read by position; IsPost,
            // PAY_TYPE and DocNumber are read by alias.
            Cursor orderCursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery("SELECT strftime('%s',DOCUMENT_BACKPRODUCT.DT,'utc'), DOCUMENT_BACKPRODUCT.A01, DOCUMENT_BACKPRODUCT.A02, CATALOG_CONTRACTORS.Name, DOCUMENT_BACKPRODUCT.A03, DOCUMENT_BACKPRODUCT.A04, DOCUMENT_BACKPRODUCT.A06, DOCUMENT_BACKPRODUCT.A09, DOCUMENT_BACKPRODUCT.IsPost AS IsPost, DOCUMENT_BACKPRODUCT.A071 AS PAY_TYPE, DOCUMENT_BACKPRODUCT.DocNumber AS DocNumber FROM DOCUMENT_BACKPRODUCT LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_BACKPRODUCT.A02=CATALOG_CONTRACTORS.GUID WHERE DOCUMENT_BACKPRODUCT.GUID = ? LIMIT 1", new String[] {originalGuid});
            // When no row matches, the generated documentGuid is kept and the form stays as a new
            // document.
            if (orderCursor != null && orderCursor.getCount() > 0) {
                
                orderCursor.moveToFirst();
                
                documentGuid = originalGuid;
                
                dateEdit.setTag(orderCursor.getLong(0) * 1000);
                dateEdit.setText(dateFormat.format(orderCursor.getLong(0) * 1000));
                
                docStatus = orderCursor.getInt(orderCursor.getColumnIndex("IsPost"));
                docNumber = orderCursor.getString(orderCursor.getColumnIndex("DocNumber"));
                
                this.titleView.setText(getString(R.string.docTitlePrefix) + " \u2116"+docNumber+" "+this.getString(R.string.dateLabel)+" "+dateFormat.format(orderCursor.getLong(0) * 1000));
                
                CatalogAdapter organizationsAdapter = (CatalogAdapter)organizationSpinner.getAdapter();
                
                organizationSpinner.setSelection(organizationsAdapter.indexOfGuid(orderCursor.getString(1)));
                contractorEdit.setText(orderCursor.getString(3));
                contractorEdit.setTag(orderCursor.getString(2));
                
                CatalogAdapter tradePointsAdapter = AppUtils2.createTableAdapter(this, "CATALOG_TRADE_POINTS", "GUID", "Name", "A02='"+orderCursor.getString(2)+"'");
                if (tradePointsAdapter != null) {
                    
                    tradePointsAdapter.addFirst(emptyItem);
                    tradePointSpinner.setAdapter(tradePointsAdapter);
                    tradePointSpinner.setSelection(tradePointsAdapter.indexOfGuid(orderCursor.getString(4)));
                }
                
                // Contracts depend on the organization selected just above, so the organization
                // must be set first.
                String orgCode = ((SpinnerItem) organizationSpinner.getSelectedItem()).getGuid();
                
                CatalogAdapter contractsAdapter = AppUtils2.createTableAdapter(this, "CATALOG_CONTRACTS", "GUID", "Name", "A02='"+orderCursor.getString(2)+"' AND A05='"+orgCode+"'");
                
                if (contractsAdapter != null) {
                    
                    contractsAdapter.addFirst(emptyItem);
                    
                    contractSpinner.setAdapter(contractsAdapter);
                    contractSpinner.setSelection(contractsAdapter.indexOfGuid(orderCursor.getString(5)));
                }
                
                CatalogAdapter priceTypesAdapter = (CatalogAdapter)priceTypeSpinner.getAdapter();
                priceTypeSpinner.setSelection(priceTypesAdapter.indexOfGuid(orderCursor.getString(6)));
                
                commentEdit.setText(orderCursor.getString(7));
                
                CatalogAdapter payTypesAdapter = (CatalogAdapter)payTypeSpinner.getAdapter();
                
                payTypeSpinner.setSelection(payTypesAdapter.indexOfGuid(orderCursor.getString(orderCursor.getColumnIndex("PAY_TYPE"))));
                
                // For final statuses every view in the visit container is disabled, matching
                // saveDocument's refusal to write.
                if (docStatus == 2 || docStatus == 3) {
                    
                    AppUtils2.disableViews(BackProductPrimaryActivity.this.findViewById(R.id.visitContainer));
                }
            }
            
            if (orderCursor != null && !orderCursor.isClosed()) orderCursor.close();
            
        } else if (PrefsTrade.isUseVisitControl(this)) {

          String ttCode = AppUtils2.getActiveVisitingTtGuid(BackProductPrimaryActivity.this, false);

          if (ttCode != null) {

              String contractorCode = AppUtils2.getTableStringValue(BackProductPrimaryActivity.this, "SELECT A02 FROM CATALOG_TRADE_POINTS WHERE GUID='"+ttCode+"' LIMIT 1");

              if (contractorCode != null) {

                  String[] contractorData = AppUtils2.getTableStringRow(BackProductPrimaryActivity.this, "SELECT GUID,Name FROM CATALOG_CONTRACTORS WHERE GUID='"+contractorCode+"' LIMIT 1");
                  // A non-empty row must have both GUID and Name, because indexes 0 and 1 are
                  // read.
                  if (contractorData.length > 0) {

                      Intent intent = new Intent();

                      intent.putExtra("GUID", contractorData[0]);
                      intent.putExtra("Name", contractorData[1]);
                      intent.putExtra("ttGuid", ttCode);

                      // Calling onActivityResult with code 1 reuses the contractor-picked path.
                      // Passing ttGuid makes it preselect the visit's trade point.
                      onActivityResult(1, 1, intent);
                  }
              }
          }
        }
        
        // After recreation, the contractor GUID and its trade-point list are rebuilt from saved
        // state, and the saved trade point is reselected when present.
        if (savedInstanceState != null && savedInstanceState.keySet() != null && savedInstanceState.keySet().contains("editTextBackContractor")) {
            
            contractorEdit.setTag(savedInstanceState.getString("editTextBackContractor"));

            CatalogAdapter localAdapter = AppUtils2.createTableAdapter(BackProductPrimaryActivity.this, "CATALOG_TRADE_POINTS", "GUID", "Name",
                "A02='"+savedInstanceState.getString("editTextBackContractor")+"'");
            
            if (localAdapter == null) {

                ArrayAdapter<CharSequence> sumlocAdapter = ArrayAdapter.createFromResource(BackProductPrimaryActivity.this, R.array.array_empty,
                        android.R.layout.simple_spinner_item);

                tradePointSpinner.setAdapter(sumlocAdapter);

            } else {

                localAdapter.addFirst(emptyItem);

                tradePointSpinner.setAdapter(localAdapter);
                
                if (savedInstanceState.keySet().contains("spinnerTradePoint")) tradePointSpinner.setSelection(localAdapter.indexOfGuid(savedInstanceState.getString("spinnerTradePoint")));
            }
        }
        
        photoButton = (ImageButton)this.findViewById(R.id.photoButton);
        photoButton.setOnClickListener(new ProductSaveClickListener(BackProductPrimaryActivity.this));
        // The photo button is made visible only when the preference enables document photos.
        if (PrefsTrade.isCreateDocPhoto(BackProductPrimaryActivity.this))  photoButton.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
      
        super.onSaveInstanceState(outState);

        // The GUID is saved so that onCreate, through its intent branch, reopens the same
        // document.
        outState.putString("GUID", documentGuid);

        if (photoUri != null) {
            // Only the path is stored; onCreate turns it back into a Uri with Uri.parse.
            outState.putString("pImageUri", photoUri.getPath());
      }
      
        if (contractorEdit.getTag() != null) outState.putString("editTextBackContractor", contractorEdit.getTag().toString());										

        // The trade point is stored as a GUID and found again with indexOfGuid after the list is
        // rebuilt.
        if (tradePointSpinner.getSelectedItem() != null) outState.putString("spinnerTradePoint", ((SpinnerItem) tradePointSpinner.getSelectedItem()).getGuid());

    }
}
