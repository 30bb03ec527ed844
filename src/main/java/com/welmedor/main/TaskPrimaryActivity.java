/*
 * Edits a single DOCUMENT_TASK row. onCreate fills the spinners from catalog tables, then either
 * loads the row named by the intent's "GUID" or starts a new one, prefilled from an active visit.
 * Choosing a contractor goes through onActivityResult with request code 1, which rebuilds the
 * trade point and contract lists for that contractor; onCreate calls it directly to reuse that
 * logic. docGuid, docNumber and isPost carry state from loading to saveDocument, which validates
 * and writes the row with INSERT OR REPLACE. onSaveInstanceState keeps the GUID, contractor and
 * trade point so a recreated screen gets them back.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.DateTimePicker;
import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTrade;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Random;

public class TaskPrimaryActivity extends Activity {
	/**
	 * The date edits keep epoch milliseconds in their tags. The contractor edit keeps the
	 * contractor GUID as its tag, which is null until a contractor is chosen.
	 */
	EditText dateEdit,endDateEdit,contractorEdit; 
	Spinner organizationSpinner,contractSpinner;
    private Spinner tradePointSpinner;
	private Spinner categorySpinner,statusSpinner;
	private TextView commentLabel,titleView;
	private EditText commentEdit;
	private CheckBox endTimeCheck;
    private final DecimalFormat amountFormat = new DecimalFormat("#0.00");
	final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
	
	/**
	 * Starts as a freshly generated GUID, is replaced by the loaded row's GUID, and is restored
	 * from saved state after recreation.
	 */
	public String docGuid = null;
	/**
	 * Null until a row is loaded or first saved. It is then reused, so saving again keeps the same
	 * number.
	 */
	private String docNumber = null;
	/**
	 * -1 means this instance has neither loaded nor saved the document. It is set from IsPost on
	 * load and from the post argument after each save.
	 */
	public int isPost = -1;

	// Shows a date/time picker dialog prefilled from the edit's tag (milliseconds)
	static void showDateTimeDialog(TaskPrimaryActivity activity, EditText edit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		DateTimePicker picker = new DateTimePicker(activity);
		picker.reset();
		// Only a Long tag is applied; otherwise the picker keeps its reset state.
		if (edit.getTag() instanceof Long) {
			picker.setDateTime(((Long) edit.getTag()).longValue());
		}
		builder.setView(picker);
		builder.setTitle(StringRes.select_date_time);
		builder.setPositiveButton(android.R.string.ok, new TaskDateTimeListener(activity, picker, edit));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	/**
	 * Returns true only when the row was written. A missing contractor is rejected only when
	 * AppUtils2.initialized is set. Posting (post 1) also requires at least one DOCUMENT_TASK_INFO
	 * row for docGuid, which comes from the info tab.
	 */
	public final boolean saveDocument(int post) {
		try {
			boolean result = true;		
			Intent intent;		
			if (AppUtils2.initialized && contractorEdit.getTag()==null) {
				AppUtils2.showToast(this,getString(StringRes.contractor_not_selected)+"!",false);
				result = false;			
			}
			else if (post==1 && (AppUtils2.getTableIntegerValue(this,"SELECT COUNT(*) FROM DOCUMENT_TASK_INFO WHERE DocID='"+docGuid+"'")==0)) {
				AppUtils2.showToast(this,getString(StringRes.fill_in_tab)+" «"+getString(StringRes.tab_info)+"»!",true);			
				result = false;			
			}			
			else {
		       if (docNumber==null) {
		    	   Random r = new Random();
		       	   // Joins the hex of a random 0..98 with the hex of the current seconds minus its
		       	   // first two digits, then calls padLeftZeros with width 8. For example, random
		       	   // 10 gives "a" and seconds 0x65a1b2c3 give "a1b2c3", which join to "aa1b2c3".
		       	   String num = AppUtils2.padLeftZeros(Long.toHexString(r.nextInt(99))+Long.toHexString(System.currentTimeMillis()/1000).substring(2),8);	
		           docNumber = "TSK"+num;
		    	}
		       
				// Spinners with nothing selected, and the "not selected" item, both give an empty
				// GUID string.
				String organizationGuid = organizationSpinner.getSelectedItem()!=null?((SpinnerItem)organizationSpinner.getSelectedItem()).getGuid():"";
				String contractorGuid = contractorEdit.getTag()!=null?contractorEdit.getTag().toString():"";			
				String tradePointGuid = tradePointSpinner.getSelectedItem()!=null?((SpinnerItem)tradePointSpinner.getSelectedItem()).getGuid():"";
				String contractGuid = contractSpinner.getSelectedItem()!=null?((SpinnerItem)contractSpinner.getSelectedItem()).getGuid():"";		
				String statusGuid = statusSpinner.getSelectedItem()!=null?((SpinnerItem)statusSpinner.getSelectedItem()).getGuid():"";				
				String categoryGuid = categorySpinner.getSelectedItem()!=null?((SpinnerItem)categorySpinner.getSelectedItem()).getGuid():"";
		    	// Single quotes are removed because the comment is placed inside a quoted SQL
		    	// literal.
		    	String comment = commentEdit.getText().toString().replace("'", "");
				// Links the task to the newest open visit (endTime NULL) at the chosen trade
				// point, or to "" if there is none.
				String visitGuid = AppUtils2.getTableStringValue(this,"SELECT Visit_GUID FROM TT_VISIT_LOG WHERE endTime IS NULL AND Visit_GUID IS NOT NULL AND GUID_TT='"+tradePointGuid+"' ORDER BY fid DESC LIMIT 1");
				if (visitGuid == null) visitGuid = ""; 
		
		    	// The start date tag is always set in onCreate. A tag of N ms becomes
		    	// datetime(N/1000,'unixepoch','localtime') in SQL, and a missing end date is
		    	// written as NULL.
		    	String a02 = dateEdit.getTag().toString(); 
		    	String a03 = endDateEdit.getTag()!=null?("datetime("+endDateEdit.getTag().toString()+"/1000,'unixepoch','localtime')"):"NULL";
		    	
				// Value order: GUID, DT, IsPost, DocNumber, then A01 organization, A02 contractor,
				// A03 trade point, A04 contract, A05 comment, A06 status, A20 category, A21 the
				// start date again, A22 end date, and Parent_GUID the visit. A second save with
				// the same GUID replaces the row.
				String r = "'"+docGuid+"',datetime("+a02+"/1000,'unixepoch','localtime'),"+Integer.toString(post)+",'"+docNumber+"',";
				String sqlString = "INSERT OR REPLACE INTO DOCUMENT_TASK (GUID,DT,IsPost,DocNumber,A01,A02,A03,A04,A05,A06,A20,A21,A22,Parent_GUID) "+
				   	  			   "VALUES ("+r+"'"+organizationGuid+"','"+contractorGuid+"','"+tradePointGuid+"','"+contractGuid+"','"+comment+"','"+statusGuid+"',"+		
						   	  			 "'"+categoryGuid+"',datetime("+a02+"/1000,'unixepoch','localtime'),"+a03+
						   	  			",'"+visitGuid+"'"+")";
				AppUtils2.dbHelper.getWritableDatabase().execSQL(sqlString);
				String title = getString(StringRes.document) +" "+getString(StringRes.saved).toLowerCase()+"!";		 
				AppUtils2.showToast(this,post==1?(getString(StringRes.document) +" "+getString(StringRes.posted).toLowerCase()+"!"):title,true);
				// Runs before isPost is updated, so "refresh_jobs" is sent only on the first save
				// of a document this instance did not load.
				if (isPost==-1) {
					intent = new Intent ("refresh_jobs");
					intent.putExtra("tab", StringRes.tab_info);
					intent.putExtra("GUID", docGuid);
					sendBroadcast(intent);
				}
				// Task alarms are refreshed only when the post value is positive.
				if (post>0) {
					AppUtils2.refreshTaskAlarms(this);
				}
				
				isPost = post;
				
				AppUtils2.sendLogInBackground("Задание "+docGuid+" сохранено: "+Integer.toString(post),this);
			}
			return result;		
		}
		catch (Exception e) {
			// Any failure is logged and reported as an unsuccessful save.
			Exception error = e;
			while (error!=null) try {
					AppUtils2.sendLogInBackground("Ош.Save: "+error.getLocalizedMessage(),this); 					
					return false;
			} catch (Exception ee) { error = ee;}

		}
		return false;
	}		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.task_primary);
        // Reusing the saved GUID makes a recreated screen keep writing the same row.
        if (savedInstanceState!=null && savedInstanceState.getString("GUID")!=null)
        	docGuid = savedInstanceState.getString("GUID");
        else
        	docGuid = AppUtils2.generateGuid("DOCUMENT_TASK");
        
        // Shared first list item with an empty GUID, so "not selected" saves as "".
        SpinnerItem localSpinnerItem = new SpinnerItem("",getString(StringRes.not_selected));
        long now = System.currentTimeMillis();
        
        commentLabel = (TextView)findViewById(IdRes.textViewComment);
        
    	titleView = (TextView)findViewById(IdRes.textViewTitle);
    	titleView.setText(getString(StringRes.task_title)+" № (*) "+getString(StringRes.from_date)+" "+dateFormat.format(now));
    	//--Date
    	dateEdit = (EditText)findViewById(IdRes.editTextDate);
    	// saveDocument and the date dialog read this millisecond tag.
    	dateEdit.setTag(now);
    	dateEdit.setText(dateFormat.format(now));
    	dateEdit.setOnClickListener(new PrimaryFirstRefreshListener(this));
    	endTimeCheck = (CheckBox)findViewById(IdRes.checkBoxEndTime);
    	endTimeCheck.setOnCheckedChangeListener(new PrimaryCheckListener(this));
    	endDateEdit = (EditText)findViewById(IdRes.editTextEndDate);
    	endDateEdit.setOnClickListener(new PrimarySecondRefreshListener(this));
    	//--Org
    	organizationSpinner = (Spinner)findViewById(IdRes.spinnerOrganization);
		CatalogAdapter organizationSpinnerAdapter = AppUtils2.createTableAdapter(this,"CATALOG_ORGANIZATION","GUID","Name",null);
		organizationSpinner.setAdapter(organizationSpinnerAdapter);			
		// A new document defaults to the organization whose GUID is AppUtils2.visitCode1C.
		organizationSpinner.setSelection(organizationSpinnerAdapter.indexOfGuid(AppUtils2.visitCode1C));
		
		organizationSpinner.setOnItemSelectedListener(new ContractSelectionListener(this, localSpinnerItem));		
		//--Contractor
		contractorEdit = (EditText)findViewById(IdRes.editTextContractor);
		contractorEdit.setOnClickListener(new OpenContractorClickListener(this));
		//--Trade point
		tradePointSpinner = (Spinner)findViewById(IdRes.spinnerTradePoint);
		//--Contract
		contractSpinner = (Spinner)findViewById(IdRes.spinnerContract);

		//--Category
		categorySpinner = (Spinner)findViewById(IdRes.spinnerCategory);
		// Categories are limited to those whose A03 is empty or matches the task text.
		CatalogAdapter categorySpinnerAdapter = AppUtils2.createTableAdapter(this,"DOCUMENT_CATEGORY","GUID","Name","A03 IS NULL OR A03='' OR A03 LIKE '%Задание%'");
		categorySpinnerAdapter.addFirst(localSpinnerItem);
		categorySpinner.setAdapter(categorySpinnerAdapter);					
		//--Status
		statusSpinner = (Spinner)findViewById(IdRes.spinnerStatus);
		CatalogAdapter statusSpinnerAdapter = AppUtils2.createTableAdapter(this,"DOCUMENT_TASK_STATUS","GUID","Name",null);
		statusSpinnerAdapter.addFirst(localSpinnerItem);
		statusSpinner.setAdapter(statusSpinnerAdapter);					
		//--Comment
		commentEdit = (EditText)findViewById(IdRes.editTextComment);
		//----	
	    String srcDocGuid = getIntent().getStringExtra("GUID");	
		if (srcDocGuid!=null) {//Load document
			// Columns by index: 0 GUID, 1 DT in epoch seconds, 2 IsPost, 3 DocNumber, 4
			// organization, 5 contractor GUID, 6 contractor name, 7 trade point, 8 contract, 9
			// status, 10 comment, 11 A09, 12 category, 13 A22 in seconds. Seconds are multiplied
			// by 1000 for the tags, so 1700000000 becomes 1700000000000 ms.
			String sqlString = "SELECT T1.GUID,strftime('%s',T1.DT,'utc'),T1.IsPost,T1.DocNumber,T1.A01,T1.A02,T2.Name,"+
							   "T1.A03,T1.A04,T1.A06,T1.A05,T1.A09,T1.A20,"+
							   "strftime('%s',T1.A22,'utc') AS A22 "+
					           "FROM DOCUMENT_TASK AS T1 "+
					  	 	   "LEFT JOIN CATALOG_CONTRACTORS AS T2 ON T1.A02=T2.GUID "+		
					  	 	   "WHERE T1.GUID = ? "+
					  	 	   "LIMIT 1";
			Cursor cursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery(sqlString, new String[] {srcDocGuid});
			if (cursor!=null && cursor.getCount()>0) {
				cursor.moveToFirst();
				docGuid = cursor.getString(0);
				dateEdit.setTag(1000*cursor.getLong(1));
				dateEdit.setText(dateFormat.format(1000*cursor.getLong(1)));
								
				isPost = cursor.getInt(cursor.getColumnIndex("IsPost"));
				
				// The document stays editable only when A09 is 0 and IsPost is at most 1.
				boolean enableEdit = (cursor.getInt(cursor.getColumnIndex("A09"))==0);//not locked
				if (enableEdit && isPost>1)	enableEdit=false;

				dateEdit.setFocusable(enableEdit);
				dateEdit.setEnabled(enableEdit);
				if (!cursor.isNull(cursor.getColumnIndex("A22"))) {
					endTimeCheck.setChecked(true);
					endDateEdit.setTag(1000*cursor.getLong(cursor.getColumnIndex("A22")));
					endDateEdit.setText(dateFormat.format(1000*cursor.getLong(cursor.getColumnIndex("A22"))));
				}				


				endTimeCheck.setEnabled(enableEdit);
				endDateEdit.setFocusable(enableEdit);
				endDateEdit.setEnabled(enableEdit);

				docNumber = cursor.getString(3);
				titleView.setText(getString(StringRes.task_title)+" №"+
								  cursor.getString(3)+" "+getString(StringRes.from_date)+" "+dateFormat.format(1000*cursor.getLong(1)));								
				organizationSpinner.setSelection(((CatalogAdapter)organizationSpinner.getAdapter()).indexOfGuid(cursor.getString(4)));
				organizationSpinner.setEnabled(enableEdit);
				contractorEdit.setEnabled(enableEdit);
				// Calls onActivityResult with a built intent to set the contractor and rebuild the
				// lists. The lists below are then rebuilt again so the saved selections override
				// any automatic choice.
				Intent data = new Intent();
				data.putExtra("GUID",cursor.getString(5));
				data.putExtra("Name",cursor.getString(6));
				onActivityResult(1, 0, data);
				//-
                CatalogAdapter tradePointSpinnerAdapter = AppUtils2.createTableAdapter(this,"CATALOG_TRADE_POINTS","GUID","Name","A02='"+cursor.getString(5)+"'");					
                if (tradePointSpinnerAdapter!=null) {
                    tradePointSpinnerAdapter.addFirst(localSpinnerItem);
                    tradePointSpinner.setAdapter(tradePointSpinnerAdapter);
                    tradePointSpinner.setSelection(tradePointSpinnerAdapter.indexOfGuid(cursor.getString(7)));					
                }
				tradePointSpinner.setEnabled(enableEdit);			
				//--
				CatalogAdapter contractSpinnerAdapter = AppUtils2.createTableAdapter(this,"CATALOG_CONTRACTS","GUID","Name","A02='"+cursor.getString(5)+"' AND A05='"+cursor.getString(4)+"'");			
				if (contractSpinnerAdapter!=null) {
					contractSpinnerAdapter.addFirst(localSpinnerItem);
					contractSpinner.setAdapter(contractSpinnerAdapter);
					contractSpinner.setSelection(contractSpinnerAdapter.indexOfGuid(cursor.getString(8)));
				}
				contractSpinner.setEnabled(enableEdit);
				//---
				statusSpinner.setSelection(((CatalogAdapter)statusSpinner.getAdapter()).indexOfGuid(cursor.getString(9)));
				categorySpinner.setSelection(((CatalogAdapter)categorySpinner.getAdapter()).indexOfGuid(cursor.getString(12)));
								
				commentEdit.setText(cursor.getString(10));			    
				// On a loaded document the comment is shown only when it is editable; a new
				// document always shows it.
				if (enableEdit) {
					commentLabel.setVisibility(View.VISIBLE);
					commentEdit.setVisibility(View.VISIBLE);
				}	
			}		
			if (cursor!=null && !cursor.isClosed()) {
				cursor.close();
			}			
		}
		else {
			commentLabel.setVisibility(View.VISIBLE);			
			commentEdit.setVisibility(View.VISIBLE);
			// With visit control on, a new task is prefilled with the active visit's trade point
			// and its contractor. The ttGuid extra lets onActivityResult select that point.
			if (PrefsTrade.isUseVisitControl(this)) {
				String ttGuid = AppUtils2.getActiveVisitingTtGuid(this,false);
				if (ttGuid!=null) {
					String contractorGuid = AppUtils2.getTableStringValue(this,"SELECT A02 FROM CATALOG_TRADE_POINTS WHERE GUID='"+ttGuid+"' LIMIT 1");
					if (contractorGuid!=null) {
						String[] row=AppUtils2.getTableStringArray(this,"SELECT GUID,Name FROM CATALOG_CONTRACTORS WHERE GUID='"+contractorGuid+"' LIMIT 1");
						if (row.length>0) {
							Intent data = new Intent();
							data.putExtra("GUID",row[0]);
							data.putExtra("Name",row[1]);
							data.putExtra("ttGuid",ttGuid);
							onActivityResult(1, 1,data);	
						}
					}
				}
			}
		}
		// A contractor restored from saved state replaces whatever was set above, and the trade
		// point selection is restored from its own key.
		if (savedInstanceState!=null && savedInstanceState.keySet()!=null && savedInstanceState.keySet().contains("editTextContractor")) {
			contractorEdit.setTag(savedInstanceState.getString("editTextContractor"));
			CatalogAdapter tradePointSpinnerAdapter = AppUtils2.createTableAdapter(this,
					    									   	 	  	  "CATALOG_TRADE_POINTS","GUID","Name",
					    									   	 	  	  "A02='"+savedInstanceState.getString("editTextContractor")+"'");
			if (tradePointSpinnerAdapter==null) {
				ArrayAdapter<?> tradePointSpinnerAdapter1 = ArrayAdapter.createFromResource(this, ArrayRes.empty_list, android.R.layout.simple_spinner_item);
				tradePointSpinner.setAdapter(tradePointSpinnerAdapter1);
			}
			else {
			   tradePointSpinnerAdapter.addFirst(localSpinnerItem);
			   tradePointSpinner.setAdapter(tradePointSpinnerAdapter);			
			   if (savedInstanceState.keySet().contains("spinnerTradePoint"))
				   tradePointSpinner.setSelection(tradePointSpinnerAdapter.indexOfGuid(savedInstanceState.getString("spinnerTradePoint")));
			}
		}
    }
	    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // These keys must match the ones onCreate reads back.
	    outState.putString("GUID", docGuid);
		if (contractorEdit.getTag()!=null)
	        outState.putString("editTextContractor", contractorEdit.getTag().toString());
		if (tradePointSpinner.getSelectedItem()!=null)
			outState.putString("spinnerTradePoint", ((SpinnerItem)tradePointSpinner.getSelectedItem()).getGuid());
	}
			
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null data is ignored. Only request code 1 is handled, and resultCode is not used.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1: {
                contractorEdit.setText(data.getStringExtra("Name"));
                contractorEdit.setTag(data.getStringExtra("GUID"));

                CatalogAdapter tradePointSpinnerAdapter;
                ArrayAdapter<CharSequence> tradePointSpinnerDummyAdapter = ArrayAdapter.createFromResource(
                        this, ArrayRes.empty_list, android.R.layout.simple_spinner_item);

                SpinnerItem localSpinnerItem = new SpinnerItem("",getString(StringRes.not_selected));
                tradePointSpinnerAdapter = AppUtils2.createTableAdapter(this,
                        "CATALOG_TRADE_POINTS","GUID","Name", "A02='"+data.getStringExtra("GUID")+"'");
                if (tradePointSpinnerAdapter==null) {
                    tradePointSpinner.setAdapter(tradePointSpinnerDummyAdapter);
                } else {
                    tradePointSpinnerAdapter.addFirst(localSpinnerItem);
                    tradePointSpinner.setAdapter(tradePointSpinnerAdapter);
                    // A count of 2 means "not selected" plus a single point, so that point is
                    // chosen automatically; otherwise the visited ttGuid is selected when given.
                    if (tradePointSpinnerAdapter.getCount()==2) tradePointSpinner.setSelection(1);//single
                    else if (data.getStringExtra("ttGuid")!=null)
                    {//reloaded
                        tradePointSpinner.setSelection(tradePointSpinnerAdapter.indexOfGuid(data.getStringExtra("ttGuid")));//last visited ttGuid
                    }
                }

                // Contracts are filtered by both the contractor and the currently selected
                // organization.
                String activeOrganizationGuid = ((SpinnerItem)organizationSpinner.getSelectedItem()).getGuid();
                CatalogAdapter contractSpinnerAdapter = AppUtils2.createTableAdapter(this,
                        "CATALOG_CONTRACTS","GUID","Name", "A02='"+data.getStringExtra("GUID")+"' AND A05='"+activeOrganizationGuid+"'");
                if (contractSpinnerAdapter==null) {
                    // The empty-list adapter built for trade points is also used when the
                    // contractor has no contracts.
                    contractSpinner.setAdapter(tradePointSpinnerDummyAdapter);
                } else {
                    contractSpinnerAdapter.addFirst(localSpinnerItem);
                    contractSpinner.setAdapter(contractSpinnerAdapter);
                    if (contractSpinnerAdapter.getCount()==2) contractSpinner.setSelection(1);//single
                }
                //---
                String contractGuid = data.getStringExtra("A08");
                if (contractGuid!=null) {
                    contractSpinner.setSelection(contractSpinnerAdapter.indexOfGuid(contractGuid));
                }
                //---
            } break;
        }
    }	
}
