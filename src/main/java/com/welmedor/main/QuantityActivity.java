/*
 * Numeric keypad screen for one column of a document row. onCreate reads the row GUID, column
 * name, current value, GO_TREE flag and units from the intent and fills the editor and units
 * spinner. The key listeners edit quantityEdit, and returnResult sends GUID, COLUMN_NAME,
 * COLUMN_VALUE, GO_TREE and UNITS back with RESULT_OK. These are the extras OrderSecondaryActivity
 * reads for request code 2. Decimals are shown with a comma and returned with a dot: "2.5" appears
 * as "2,5" and comes back as "2.5".
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

public class QuantityActivity extends Activity {
	EditText quantityEdit;
	Spinner unitsSpinner;
	String documentGuid;
	private Button 
	digit1Button,digit2Button,digit3Button,digit4Button,digit5Button,digit6Button,digit7Button,digit8Button,digit9Button,digit0Button,
	okButton, commaButton, clearButton, cancelButton, backspaceButton, minusButton; 
	
	/**
	 * Starts true; clearFirstLaunch is the only code here that changes it, and nothing here sets
	 * it back.
	 */
	boolean firstLaunch=true;
	String columnName;
	boolean goToTree=false;
	
	static void clearFirstLaunch(QuantityActivity activity){
		activity.firstLaunch=false;
	}
	
	//returns the entered value and the selected units to the calling activity
	static void returnResult(QuantityActivity activity){
		// Sends the editor's text unchecked, so an empty entry comes back as an empty string.
		Intent intent=new Intent();
		intent.putExtra("GUID",activity.documentGuid);
		intent.putExtra("COLUMN_NAME",activity.columnName);
		intent.putExtra("GO_TREE",activity.goToTree);
		// Commas become dots for storage: "1,5" returns as "1.5".
		intent.putExtra("COLUMN_VALUE",activity.quantityEdit.getText().toString().replace(',','.'));
		// UNITS is sent only when the catalog spinner was set up, which happens only when a
		// nomenclature GUID was passed.
		if(activity.unitsSpinner!=null&&activity.unitsSpinner.getSelectedItem()!=null)
			intent.putExtra("UNITS",((SpinnerItem)activity.unitsSpinner.getSelectedItem()).getGuid());
		activity.setResult(RESULT_OK,intent);
		activity.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutRes.quantity);
		quantityEdit = (EditText)findViewById(ViewIds.quantity_edit);
		
		//numerical keys
		digit1Button=(Button)findViewById(ViewIds.quantity_digit1);
		digit1Button.setOnClickListener(new QuantityOneKeyListener(this));
		digit2Button=(Button)findViewById(ViewIds.quantity_digit2);
		digit2Button.setOnClickListener(new QuantityTwoKeyListener(this));		
		digit3Button=(Button)findViewById(ViewIds.quantity_digit3);
		digit3Button.setOnClickListener(new QuantityThreeKeyListener(this));
		digit4Button=(Button)findViewById(ViewIds.quantity_digit4);
		digit4Button.setOnClickListener(new QuantityFourKeyListener(this));		
		digit5Button=(Button)findViewById(ViewIds.quantity_digit5);
		digit5Button.setOnClickListener(new QuantityFiveKeyListener(this));
		digit6Button=(Button)findViewById(ViewIds.quantity_digit6);
		digit6Button.setOnClickListener(new QuantitySixKeyListener(this));		
		digit7Button=(Button)findViewById(ViewIds.quantity_digit7);
		digit7Button.setOnClickListener(new QuantitySevenKeyListener(this));
		digit8Button=(Button)findViewById(ViewIds.quantity_digit8);
		digit8Button.setOnClickListener(new QuantityEightKeyListener(this));		
		digit9Button=(Button)findViewById(ViewIds.quantity_digit9);
		digit9Button.setOnClickListener(new QuantityNineKeyListener(this));
		digit0Button=(Button)findViewById(ViewIds.quantity_digit0);
		digit0Button.setOnClickListener(new QuantityZeroKeyListener(this));		
			
		//other keys
		commaButton=(Button)findViewById(ViewIds.quantity_comma);
		commaButton.setOnClickListener(new QuantityCommaKeyListener(this));
		clearButton=(Button)findViewById(ViewIds.quantity_clear);
		clearButton.setOnClickListener(new QuantityClearListener(this));
		okButton=(Button)findViewById(ViewIds.quantity_ok);
		okButton.setOnClickListener(new QuantityAcceptListener(this));
		backspaceButton=(Button)findViewById(ViewIds.quantity_backspace);
		backspaceButton.setOnClickListener(new QuantityBackspaceListener(this));
		minusButton=(Button)findViewById(ViewIds.quantity_minus);
		minusButton.setOnClickListener(new QuantityDecrementListener(this));
		cancelButton=(Button)findViewById(ViewIds.quantity_cancel);
		cancelButton.setOnClickListener(new QuantityCancelListener(this));
		
		
		documentGuid = getIntent().getStringExtra("GUID");
		columnName = getIntent().getStringExtra("COLUMN_NAME");
		goToTree=getIntent().getBooleanExtra("GO_TREE",false);
		String unitsName=getIntent().getStringExtra("COLUMN_UNITS");		
		
		if(getIntent().getStringExtra("COLUMN_VALUE")!=null){
		    // The stored dot is shown as a comma to match the keypad's comma key.
		    String quantity=getIntent().getStringExtra("COLUMN_VALUE").replace('.',',');
			quantityEdit.setText(quantity);
		}
		
		//adding units
		String nomenclatureGuid=getIntent().getStringExtra("GUID_NOMENCLATURE");
		if(nomenclatureGuid!=null){			
			// Offers units tied to this nomenclature in A03 plus units with no owner.
			String where="A03='"+nomenclatureGuid+"' OR A03='' OR A03 IS NULL";
			unitsSpinner=(Spinner)findViewById(ViewIds.units_spinner);			
			CatalogAdapter adapter=AppUtils2.createTableAdapter(this,"CATALOG_UNITS","GUID","Name",where);
			unitsSpinner.setAdapter(adapter);			
			// Preselects the current units by name; the adapter resolves the position.
			if(unitsName!=null)unitsSpinner.setSelection(adapter.getPositionByName(unitsName));			
		}else if(unitsName!=null){
			// With only a units name, the spinner shows that one string, and unitsSpinner stays
			// null, so no UNITS extra is returned.
			Spinner spinner = (Spinner) findViewById(ViewIds.units_spinner);
			spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, new String[]{unitsName}));
		}		
		
		TextView contractorTextView=(TextView) findViewById(ViewIds.page_title);
		
		String pageName=getIntent().getStringExtra("pageName");		
		// The title keeps its layout text when no pageName is passed.
		if (pageName!=null)contractorTextView.setText(pageName);		
		
	}
}
