/*
 * Form for creating or editing one DOCUMENT_VISIT row. onCreate starts a new visit with a
 * generated GUID, the current or server-offset time and the last GPS fix, and fills the catalog
 * spinners. If the intent, or state restored into it, carries a GUID, onCreate loads that row and
 * its dependent trade point and contract lists. Picking a contractor returns through
 * onActivityResult with request 1, which rebuilds the trade point list; request 1337 stores a
 * camera photo against visitGuid. saveVisit writes the whole form with INSERT OR REPLACE, and the
 * menu uses it for post (flag 1, then close) and save (flag 0). onSaveInstanceState writes exactly
 * the keys onCreate reads back.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTrade;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class VisitActivity extends Activity {

	private TextView titleView;
    private EditText dateEdit;
	EditText contractorEdit;
	private EditText commentEdit;
	Spinner organizationSpinner;
    private Spinner tradePointSpinner;
	Spinner contractSpinner;
	private Spinner resultSpinner;
	/**
	 * Restored from the "pImageUri" state key; for request 1337, onActivityResult reads the photo
	 * file from its path.
	 */
	Uri photoUri;
    private ImageButton photoButton;
	private final DecimalFormat priceFormat = new DecimalFormat("#0.00");
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
	/**
	 * Replaced by the intent GUID when one is present; it keys the saved row, stored photos and
	 * the saved state.
	 */
	public String visitGuid = null;
	/**
	 * Taken from the stored IsPost column; stays 0 for a new visit.
	 */
	public int isPost = 0;
	/**
	 * Set true once a stored row is loaded or saveVisit succeeds.
	 */
	boolean visitSaved = false;
	/**
	 * These three stay zero unless a GPS fix or a stored visit supplies them. saveVisit writes
	 * latitude and longitude straight into the SQL text, and gpsTime is in milliseconds.
	 */
	private double latitude = 0;
	private double longitude = 0;
	private long gpsTime = 0;
	
	private DialogInterface.OnClickListener backPressListener = new VisitDialogResultListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.visit);
        
        // A fresh GUID is used unless the intent carries one below, which replaces it.
        visitGuid = AppUtils2.generateGuid("DOCUMENT_VISIT");

        SpinnerItem firstItem = new SpinnerItem("", getString(StringIds2.not_selected));
        
        long dateOfVisit = System.currentTimeMillis();
        
        // A positive server offset gives the visit time as the offset plus elapsedRealtime, which
        // ignores changes to the device clock. Example: an offset of 1000000 and 5000 ms since
        // boot give 1005000 ms. Otherwise the wall-clock time is used.
        if (AppUtils2.serverTimeOffset > 0) {
    		dateOfVisit = AppUtils2.serverTimeOffset + SystemClock.elapsedRealtime();
		}
        
        // Index 0 is read as longitude, 1 as latitude and 2 as the fix time; null means no fix and
        // leaves the zeros.
        double[] gpsData = AppUtils2.getLastGpsLocation(this, true);
  	  
        if (gpsData != null) {
        	latitude = gpsData[1];
			longitude = gpsData[0];
			gpsTime = (long) gpsData[2];
        }
        
        // One empty-items adapter is shared by the trade point and contract spinners, and by the
        // result spinner when its catalog adapter is null, until real lists replace it.
        ArrayAdapter<CharSequence> dummyAdapter = ArrayAdapter.createFromResource(
        		this, ArrayIds.emptyItems, android.R.layout.simple_spinner_item);
		
        titleView = (TextView)findViewById(ViewIds.text_title);
        titleView.setText(getString(StringIds2.visit)+" "+ getString(StringIds2.dated)+" "+dateFormat.format(dateOfVisit));
        
        dateEdit = (EditText)findViewById(ViewIds.edit_date);
        // The tag holds the visit time in milliseconds, and saveVisit converts that tag, not the
        // shown text, into the stored datetime.
        dateEdit.setTag(dateOfVisit);
        dateEdit.setText(dateFormat.format(dateOfVisit));
        if (!AppUtils2.isOptionEnabled(this)) {
	         dateEdit.setEnabled(false);
	         dateEdit.setFocusable(false);
	         dateEdit.setEnabled(false);
        }
        
        organizationSpinner = (Spinner)findViewById(ViewIds.spinner_organization);
        CatalogAdapter cAdapter = AppUtils2.createTableAdapter(this, "CATALOG_ORGANIZATION", "GUID", "Name", null);
        organizationSpinner.setAdapter(cAdapter);
        // Preselects the organization whose GUID equals AppUtils2.visitCode1C.
        organizationSpinner.setSelection(cAdapter.indexOfGuid(AppUtils2.visitCode1C));
        organizationSpinner.setOnItemSelectedListener(
        		new VisitContractSelectListener(this, firstItem));
        
        contractorEdit = (EditText)findViewById(ViewIds.edit_contractor);
        // The contractor's GUID lives in this field's tag and its name in the text.
        // onActivityResult with request code 1 sets both.
        contractorEdit.setOnClickListener(new OpenContractorClickListener(this));
         
        tradePointSpinner = (Spinner)findViewById(ViewIds.spinner_trade_point);
        tradePointSpinner.setAdapter(dummyAdapter);
        
        contractSpinner = (Spinner)findViewById(ViewIds.spinner_contract);
        contractSpinner.setAdapter(dummyAdapter);
        
        resultSpinner = (Spinner)findViewById(ViewIds.spinner_result);
        CatalogAdapter rAdapter = AppUtils2.createTableAdapter(this, "CATALOG_VISIT_RESULT", "GUID", "Name", null);
        // When createTableAdapter returns null, the empty adapter is used, and selecting a stored
        // result later is skipped.
        if (rAdapter == null) {
        	resultSpinner.setAdapter(dummyAdapter);
		} else {
			rAdapter.addFirst(firstItem);
			resultSpinner.setAdapter(rAdapter);
		}
        
        commentEdit = (EditText)findViewById(ViewIds.edit_comment);
       
        // After recreation, a saved GUID is copied into the intent only if the intent has none, so
        // the visit is reloaded below by the same path as an edit.
        if (savedInstanceState != null && savedInstanceState.keySet() != null) {
			if (savedInstanceState.keySet().contains("GUID") &&
					getIntent().getStringExtra("GUID") == null) {
				getIntent().putExtra("GUID", savedInstanceState.getString("GUID"));
			}
        	if (savedInstanceState.keySet().contains("pImageUri") &&
					photoUri == null) {
				photoUri = Uri.parse( savedInstanceState.getString("pImageUri") );
			}
		}
        
        String intentGuid = getIntent().getStringExtra("GUID");
        if (intentGuid != null) {
        	// strftime('%s', ..., 'utc') turns the stored local times into Unix seconds, which are
        	// multiplied by 1000 below to match the millisecond tag and the formatter. Column 2 is
        	// the contractor GUID and column 3 its joined name.
        	String q = "SELECT strftime('%s',DOCUMENT_VISIT.DT,'utc'),"+
					"DOCUMENT_VISIT.A01,DOCUMENT_VISIT.A02,CATALOG_CONTRACTORS.Name,"+
        	    	"DOCUMENT_VISIT.A03,DOCUMENT_VISIT.A04,DOCUMENT_VISIT.A05,"+
        	    	"DOCUMENT_VISIT.IsPost AS IsPost, DOCUMENT_VISIT.A07 AS lat,"+
        	    	" DOCUMENT_VISIT.A08 AS lon, strftime('%s',DOCUMENT_VISIT.A011,'utc') AS gps_ts,"+
        	    	" DOCUMENT_VISIT.IsAuto AS IsAuto, DOCUMENT_VISIT.A012 AS A012 "+
        		    "FROM DOCUMENT_VISIT "+
					"LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_VISIT.A02=CATALOG_CONTRACTORS.GUID "+
					"WHERE DOCUMENT_VISIT.GUID = ? LIMIT 1";
			Cursor c = AppUtils2.dbHelper.getReadableDatabase().rawQuery(q, new String[] { intentGuid });
			// If no row matches, the form keeps new-visit values and the intent's GUID, and is
			// not flagged as saved.
			if (c!=null && c.getCount()>0) {
				c.moveToFirst();
				visitGuid = intentGuid;
				 
				gpsTime  = c.getLong( c.getColumnIndex("gps_ts")) * 1000;
				latitude = c.getDouble( c.getColumnIndex("lat"));
				longitude = c.getDouble( c.getColumnIndex("lon"));
				dateEdit.setTag(Long.valueOf(c.getLong(0) * 1000) );
				dateEdit.setText( dateFormat.format(c.getLong(0) * 1000 ) );
				
				isPost = c.getInt(c.getColumnIndex("IsPost"));
				titleView.setText(getString(StringIds2.visit)+" "+ getString(StringIds2.dated)+" "+
				 	dateFormat.format(c.getLong(0) * 1000));
				
				// The organization must be selected before its GUID is read for the contract
				// filter below.
				CatalogAdapter cAdp = (CatalogAdapter)organizationSpinner.getAdapter();
				organizationSpinner.setSelection(cAdp.indexOfGuid(c.getString(1)));
				
				contractorEdit.setText(c.getString(3));
				contractorEdit.setTag(c.getString(2));
				
				// Trade points are filtered by the stored contractor GUID. A null adapter leaves
				// the empty one in place.
				CatalogAdapter pAdapter = AppUtils2.createTableAdapter(this, "CATALOG_TRADE_POINTS", "GUID", "Name", "A02="+DatabaseUtils.sqlEscapeString(String.valueOf(c.getString(2))));
				if (pAdapter != null) {
		        	pAdapter.addFirst(firstItem);
		        	tradePointSpinner.setAdapter(pAdapter);
		        	tradePointSpinner.setSelection(pAdapter.indexOfGuid(c.getString(4)));
				}
				
				String selectedOrganizationGuid = ((SpinnerItem)organizationSpinner.getSelectedItem()).getGuid();
				// Contracts are filtered by both contractor and the currently selected
				// organization, so a stored contract outside that pair is not found by
				// indexOfGuid.
				CatalogAdapter cntAdapter = AppUtils2.createTableAdapter(this, "CATALOG_CONTRACTS", "GUID", "Name", "A02="+DatabaseUtils.sqlEscapeString(String.valueOf(c.getString(2)))+" AND A05=" + DatabaseUtils.sqlEscapeString(String.valueOf(selectedOrganizationGuid)));
				if (cntAdapter != null) {
					cntAdapter.addFirst(firstItem);
					contractSpinner.setAdapter(cntAdapter);
					contractSpinner.setSelection(cntAdapter.indexOfGuid(c.getString(c.getColumnIndex("A012"))));
				}
				
				if (rAdapter != null) resultSpinner.setSelection(rAdapter.indexOfGuid(c.getString(5)));
				
				commentEdit.setText(c.getString(6));
				
				// Rows with IsAuto = 1 lock contractor, trade point and contract, while
				// organization, result and comment stay editable.
				if (c.getInt(c.getColumnIndex("IsAuto")) == 1)
				{
					contractorEdit.setEnabled(false);
					tradePointSpinner.setEnabled(false);
					contractSpinner.setEnabled(false);
				}
				visitSaved = true;
			}
			if (c!=null && !c.isClosed()) c.close();
			visitGuid = intentGuid;
        }
        
        // This restore pass runs after the stored row and acts only while contractorEdit has no
        // tag, so a contractor set from the database is never overwritten by saved state.
        if (savedInstanceState != null && savedInstanceState.keySet() != null) {
        	if (savedInstanceState.keySet().contains("editTextContractor") && contractorEdit.getTag() == null) {
        		contractorEdit.setTag(savedInstanceState.getString("editTextContractor"));
        		
        		CatalogAdapter pAdapter = AppUtils2.createTableAdapter(this, "CATALOG_TRADE_POINTS", "GUID", "Name", "A02="+DatabaseUtils.sqlEscapeString(String.valueOf(savedInstanceState.getString("editTextContractor"))));
    			
    			if(pAdapter == null) {
    				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, ArrayIds.emptyItems, android.R.layout.simple_spinner_item);
        			tradePointSpinner.setAdapter(adapter);
        		} else {
    			 	pAdapter.addFirst(firstItem);
    			 	tradePointSpinner.setAdapter(pAdapter);
    			 	
    			 	if (savedInstanceState.keySet().contains("spinnerTradePoint")) {
    			 		int resultSpinnerPos = pAdapter.indexOfGuid(savedInstanceState.getString("spinnerTradePoint"));
    			 		tradePointSpinner.setSelection(resultSpinnerPos);
                	}
        		}
        	}
		}
        
        photoButton = (ImageButton) findViewById(ViewIds.button_photo);
        photoButton.setOnClickListener(new VisitSaveClickListener(this));
        
        if (PrefsTrade.isCreateDocPhoto(this)) photoButton.setVisibility(View.VISIBLE);
        
        View btn = findViewById(ViewIds.button_exit);
        btn.setOnClickListener(new VisitExitClickListener(this));
        
        btn = findViewById(ViewIds.button_menu);
        btn.setOnClickListener(new LargeScreenMenuClickListener(this));	
	
        
        // With the OPEN_CAMERA extra, the photo button is clicked as soon as the form is built;
        // cancelling the camera then closes the form in onActivityResult.
        if ( getIntent().getBooleanExtra("OPEN_CAMERA", false) ) {
			photoButton.performClick();
		}
    }
 
    /**
     * Returns true after the row is written and a toast is shown. Any exception is logged in the
     * background and returns false with visitSaved unchanged. printFlag is written as IsPost: the
     * menu passes 1 to post and 0 to save.
     */
    public final boolean saveVisit(int printFlag) {
		try {
			// Each GUID falls back to the empty string when nothing is selected or the item is not
			// a SpinnerItem; the "not selected" entry also yields an empty GUID.
			String organizationGuid = "";
			if (organizationSpinner.getSelectedItem() != null
					&& organizationSpinner.getSelectedItem() instanceof SpinnerItem) {
				organizationGuid = ((SpinnerItem) organizationSpinner.getSelectedItem()).getGuid();
			}

			String contractorGuid = "";
			if (contractorEdit.getTag() != null) {
				contractorGuid = contractorEdit.getTag().toString();
			}
			
			String tradePointGuid = "";
			if (tradePointSpinner.getSelectedItem() != null
					&& tradePointSpinner.getSelectedItem() instanceof SpinnerItem) {
				tradePointGuid = ((SpinnerItem) tradePointSpinner.getSelectedItem()).getGuid();
			}
			
			String resultGuid = "";
			if (resultSpinner.getSelectedItem() != null
					&& resultSpinner.getSelectedItem() instanceof SpinnerItem) {
				resultGuid = ((SpinnerItem) resultSpinner.getSelectedItem()).getGuid();
			}
			
			String contractGuid = "";
			if (contractSpinner.getSelectedItem() != null
					&& contractSpinner.getSelectedItem() instanceof SpinnerItem) {
				contractGuid = ((SpinnerItem) contractSpinner.getSelectedItem()).getGuid();
			}
			
			// isAuto becomes "1" only when visit control is on and the selected trade point
			// equals, ignoring case, the GUID returned by getActiveVisitingTtGuid.
			String isAuto = "0";
			if(PrefsTrade.isUseVisitControl(this))
			{
				String active_tt_guid = AppUtils2.getActiveVisitingTtGuid(this, true);
				if(active_tt_guid != null && active_tt_guid.equalsIgnoreCase(tradePointGuid))
					isAuto = "1";
			}
			
			// The eight ? parameters bind, in order, GUID, A01 organization, A02 contractor, A03
			// trade point, A04 result, A05 comment, the GUID whose stored IsAuto is kept, and A012
			// contract. Coordinates and times are written into the
			// text. INSERT OR REPLACE makes every save overwrite the row for visitGuid.
			String query = "?,datetime("+dateEdit.getTag().toString()+"/1000,'unixepoch','localtime'),"+Integer.toString(printFlag)+",";
			query = query + "?,?,?,?,";
			query = query + "?,"+Double.toString(latitude)+","+Double.toString(longitude)+",";
			
			query = "INSERT OR REPLACE INTO DOCUMENT_VISIT(GUID,DT,IsPost,A01,A02,A03,A04,A05,A07,A08,A09,A010,A011,IsGps,IsAuto,A012) VALUES ("+query+"datetime("+dateEdit.getTag().toString()+"/1000,'unixepoch','localtime'),datetime("+Long.toString(System.currentTimeMillis())+"/1000,'unixepoch','localtime'),datetime("+Long.toString(gpsTime)+"/1000,'unixepoch','localtime'),"+isAuto+",IFNULL((SELECT IsAuto FROM DOCUMENT_VISIT WHERE GUID=?),0),?)"; 
 
			SQLiteDatabase db = AppUtils2.dbHelper.getWritableDatabase();
			// visitGuid is bound twice, once as the key and once for the IsAuto subquery. The
			// comment is stored with every single quote removed.
			db.execSQL(query, new Object[] { visitGuid, organizationGuid, contractorGuid, tradePointGuid, resultGuid,
					commentEdit.getText().toString().replace("'", ""), visitGuid, contractGuid });
			visitSaved = true;
			
			String infoMessage = getString(StringIds2.document)+" " +getString(StringIds2.saved).toLowerCase() + "!";

			if (printFlag == 1) {
				infoMessage = getString(StringIds2.document)+" " +getString(StringIds2.posted).toLowerCase() + "!";
			}
			
			AppUtils2.showToast(this, infoMessage, true);
			return true;		
		} catch (Exception e) {
			AppUtils2.sendLogInBackground("Ош.Save: "+e.getLocalizedMessage(), this);
		}
		return false;
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 returns a contractor. Its name and GUID replace the field's text and tag, and
		// the trade point list is rebuilt for that contractor, which drops any earlier trade point
		// selection.
		if (data != null && requestCode == 1) {
      		contractorEdit.setText( data.getStringExtra("Name") );
      		contractorEdit.setTag( data.getStringExtra("GUID") );
      			
      		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
      				this, ArrayIds.emptyItems, android.R.layout.simple_spinner_item);
      		SpinnerItem firstItem = new SpinnerItem("", getString(StringIds2.not_selected));
      			
     		CatalogAdapter pAdapter = AppUtils2.createTableAdapter(this, "CATALOG_TRADE_POINTS", "GUID", "Name", "A02="+DatabaseUtils.sqlEscapeString(String.valueOf(data.getStringExtra("GUID"))));
      			
     		if(pAdapter == null) {
      			tradePointSpinner.setAdapter(adapter);
     		} else {
     			pAdapter.addFirst(firstItem);
      			tradePointSpinner.setAdapter(pAdapter);
   			 }
      	}
		
		// Request 1337 is the camera result. Only RESULT_OK with a known photoUri stores the file,
		// through savePhotoToDb against visitGuid.
		if (requestCode == 1337) {
			AppUtils2.sendLogInBackground("Выход из режима фото", this);
			if (resultCode == RESULT_OK) {
				if (photoUri == null) {
					AppUtils2.sendLogInBackground("Фото не определено!", this);
					AppUtils2.showToast(this, getString(StringIds2.photo) +": "+
							getString(StringIds2.failed).toLowerCase(), true);
					return;
				} else
					AppUtils2.sendLogInBackground("Удачное фото: "+photoUri.getPath(), this);
				
				File pFile = new File(photoUri.getPath());
				// The label joins the contractor text and the selected trade point's name, then
				// trims. Example: an empty contractor and "North" give " North", stored as
				// "North".
				String path = "";
				if (contractorEdit.getText().length() > 0) {
					path = contractorEdit.getText().toString();
				}
				if (tradePointSpinner.getSelectedItem() != null
						&& tradePointSpinner.getSelectedItem() instanceof SpinnerItem) {
					path = path + " " + ((SpinnerItem) tradePointSpinner.getSelectedItem()).getName();
				}
				String pId = AppUtils2.savePhotoToDb(this, pFile, "A06", visitGuid, path.trim());
				if (pId != null) {
					AppUtils2.showToast(this, getString(StringIds2.photo) +": "+
							getString(StringIds2.added).toLowerCase(), false);
					
					// A "refresh_tab" broadcast naming the photos tab follows a stored photo, and
					// the comment dialog opens only if that preference is on.
					Intent tabIntent = new Intent("refresh_tab");
		   		
		   			tabIntent.putExtra("tab", StringIds2.tab_photos);
		   			sendBroadcast(tabIntent);
		   			
		   			if (PrefsTrade.isCreateDocPhotoComment(this)) {
		   				AppUtils2.showCommentDialog(this, pId);
					}
				} else {
					AppUtils2.showToast(this, getString(StringIds2.photo) +": "+
							getString(StringIds2.failed).toLowerCase(), true);
				}
			} else {
				// A cancelled or failed capture closes the form only when it was opened straight
				// into the camera.
				if ( getIntent().getBooleanExtra("OPEN_CAMERA", false) ) {
					finish();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
	   // Back does not finish directly; the confirm dialog's answer goes to backPressListener.
	   AppUtils2.showConfirmDialog(this, backPressListener);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.visit, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Post closes the form only after saveVisit succeeds. Save broadcasts the visit-tab
		// refresh even if saving failed and keeps the form open.
		boolean flag = false;
		
		Intent tabIntent = new Intent("refresh_tab");
		tabIntent.putExtra("tab", StringIds2.visit);
		if (item.getItemId() == StringIds2.menu_post) {
			if (saveVisit(1)) {
				sendBroadcast(tabIntent);
				finish();
   			}
			flag = true;
		} else
		
		if (item.getItemId() == StringIds2.menu_save) {
			saveVisit(0);
			sendBroadcast(tabIntent);
			
			flag = true;
		} else 
			
		if (item.getItemId() == StringIds2.menu_close) {
			finish();
			flag = true;
		} 
		
		return flag;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The photo's path, not its full URI string, is saved, and onCreate parses that path back
		// into a Uri. Contractor and trade point are saved by GUID.
		super.onSaveInstanceState(outState);
		
		outState.putString("GUID", visitGuid);
		
		if (photoUri != null) {
			outState.putString("pImageUri", photoUri.getPath());
		}
		
		if (contractorEdit.getTag() != null) {
			outState.putString("editTextContractor", contractorEdit.getTag().toString());
		}
		
		if (tradePointSpinner.getSelectedItem() != null
				&& tradePointSpinner.getSelectedItem() instanceof SpinnerItem) {
			outState.putString("spinnerTradePoint", ((SpinnerItem) tradePointSpinner.getSelectedItem()).getGuid());
		}
	}	
}
