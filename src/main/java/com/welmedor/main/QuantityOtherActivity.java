/*
 * Lets the user enter a quantity, price, stock rest, units, storage and comment for one product,
 * then hands them back to the calling activity. onCreate reads the product, contractor and trade
 * point GUIDs from the intent extras and fills the units, price type and storage spinners from
 * catalog tables. It shows the rest, storage and comment rows only when their extras, settings
 * constants or product GUID allow, and wires an on-screen keypad. The static helpers take the
 * activity as a parameter and work directly on its package-private fields. returnResult packs
 * those fields into the result Intent and finishes the activity.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

import java.text.DecimalFormat;

public class QuantityOtherActivity extends Activity {
	/**
	 * Set from the TYPE extra in onCreate: 1 makes priceEdit focusable, any other value leaves it
	 * unfocusable.
	 */
	private int inputMode = 0;//0 -ввод количества, 1-ввод цены
	/**
	 * Sent back unchanged as the GUID extra by returnResult.
	 */
	String guid = null;
	String contractorGuid = null;
	String tradePointGuid = null;
	String nomenclatureGuid = null;
	String nomenclatureInfoGuid = null;
	/**
	 * Unit name from the UNITS extra. It selects the units spinner by name, labels the quantity
	 * and rest rows, builds the storage adapter and is appended to the recommendation text.
	 */
	String units=null;
	/**
	 * Starts true. disablePendingFocus is the only place that changes it, and nothing in this
	 * class sets it back to true.
	 */
	boolean pendingFocus = true;
	/**
	 * goTree and searchField come from the GO_TREE and SEARCH_FIELD extras, and returnResult
	 * passes them back to the caller as they were; searchField defaults to -1.
	 */
	boolean goTree = false;
	int searchField = -1;
	/**
	 * Layout height captured in onCreate before any resizing; setKeyboardVisibility restores it or
	 * shrinks the layout from it.
	 */
	int originalLayoutHeight;
	
	/**
	 * Refers to the same view as countEdit, assigned in onCreate.
	 */
	EditText quantityEdit;
	EditText priceEdit;
	EditText countEdit;
	EditText restEdit;
	EditText commentEdit;
	LinearLayout layout;
	LinearLayout layout2;
	LinearLayout footer;
	TextView recommendationText;
	TextView unitsLabel;
	private TextView storageLabel;
	private TextView commentLabel;
	private TextView restLabel;
    Button buttonC;
    Button button1;
    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    Button button7;
    Button button8;
    Button button9;
    Button button0;
    Button buttonBtn;
    Button buttonDot;
    Button buttonMinus;
    Button buttonPlus;
    private Spinner priceTypeSpinner;
    private Button buttonReady;
    
    Spinner unitsSpinner;
    Spinner storageSpinner;
	
    //Показывает или скрывает цифровую клавиатуру, при скрытии уменьшает высоту области ввода
    static void setKeyboardVisibility(QuantityOtherActivity activity, int visibility) {
    	// Each view is null-checked, so a call made before onCreate has found the keypad touches
    	// only the views already assigned.
    	if(activity.buttonC != null) activity.buttonC.setVisibility(visibility);
    	if(activity.button1 != null) activity.button1.setVisibility(visibility);
    	if(activity.button2 != null) activity.button2.setVisibility(visibility);
    	if(activity.button3 != null) activity.button3.setVisibility(visibility);
    	if(activity.button4 != null) activity.button4.setVisibility(visibility);
    	if(activity.button5 != null) activity.button5.setVisibility(visibility);
    	if(activity.button6 != null) activity.button6.setVisibility(visibility);
    	if(activity.button7 != null) activity.button7.setVisibility(visibility);
    	if(activity.button8 != null) activity.button8.setVisibility(visibility);
    	if(activity.button9 != null) activity.button9.setVisibility(visibility);
    	if(activity.buttonMinus != null) activity.buttonMinus.setVisibility(visibility);
    	if(activity.button0 != null) activity.button0.setVisibility(visibility);
    	if(activity.buttonBtn != null) activity.buttonBtn.setVisibility(visibility);
    	if(activity.buttonDot != null) activity.buttonDot.setVisibility(visibility);
    	if(activity.buttonPlus != null) activity.buttonPlus.setVisibility(visibility);
    	if(activity.layout2 != null) activity.layout2.setVisibility(visibility);
    	if(activity.footer != null) activity.footer.setVisibility(visibility);
    	// A positive height is required, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) layouts are
    	// never resized. With a fixed height of 600 the hidden state uses 200, and integer
    	// division gives 200 for 601 too.
    	if(activity.layout != null && activity.originalLayoutHeight > 0){
    		if(visibility == View.VISIBLE){
    			activity.layout.getLayoutParams().height = activity.originalLayoutHeight;
    		}
    		else{
    			activity.layout.getLayoutParams().height = activity.originalLayoutHeight/3;
    		}
    	}
    }
    
    //Рекомендуемый заказ по прошлым мерчандайзингу и заказам с учетом остатка
    static void updateRecommendedOrder(QuantityOtherActivity activity) {
    	try{
    		// Without a contractor no queries run; only the message is shown.
    		if(activity.contractorGuid == null){
    			activity.recommendationText.setText(activity.getString(StringIds2.no_contractor));
    		}
    		else{
    			// The rest field may use a decimal comma, so "2,5" becomes 2.5. An empty or
    			// non-numeric field throws here and goes to the catch, leaving the recommendation
    			// text as it was.
    			double rest = Double.parseDouble(activity.restEdit.getText().toString().replace(',', '.'));
    			
    			// Merchandising rows for this contractor and product, from documents dated before
    			// today in local time. The trade point and nomenclature info filters are added
    			// only when those GUIDs are present, and a null result counts as 0.
    			String merchQuery = "SELECT X1.A04 FROM DOCUMENT_MERCH_PRODUCT AS X1 LEFT JOIN DOCUMENT_MERCH AS X2 ON X2.GUID=X1.DocID WHERE X2.A02='"
    					+escapeSql(activity.contractorGuid)+"' AND date(X2.DT)<date('now','localtime') AND X1.A01='"+escapeSql(activity.nomenclatureGuid)+"'";
    			if(activity.tradePointGuid != null) merchQuery += " AND X2.A03='"+escapeSql(activity.tradePointGuid)+"'";
    			if(activity.nomenclatureInfoGuid != null) merchQuery += " AND X1.A02='"+escapeSql(activity.nomenclatureInfoGuid)+"'";
    			Double merchValue = AppUtils2.getTableDoubleValue(activity, merchQuery);
    			if(merchValue == null) merchValue = 0.0;
    			
    			// Mirrors the merchandising query, but order documents keep the contractor in A03
    			// and the trade point in A04, where merchandising uses A02 and A03.
    			String orderQuery = "SELECT X1.A04 FROM DOCUMENT_ORDER_PRODUCT AS X1 LEFT JOIN DOCUMENT_ORDER AS X2 ON X2.GUID=X1.DocID WHERE X2.A03='"
    					+escapeSql(activity.contractorGuid)+"' AND date(X2.DT)<date('now','localtime') AND X1.A01='"+escapeSql(activity.nomenclatureGuid)+"'";
    			if(activity.tradePointGuid != null) orderQuery += " AND X2.A04='"+escapeSql(activity.tradePointGuid)+"'";
    			if(activity.nomenclatureInfoGuid != null) orderQuery += " AND X1.A02='"+escapeSql(activity.nomenclatureInfoGuid)+"'";
    			Double orderValue = AppUtils2.getTableDoubleValue(activity, orderQuery);
    			if(orderValue == null) orderValue = 0.0;
    			
    			DecimalFormat format = new DecimalFormat("#0.00");
    			// With orders 10, merchandising 4 and rest 2 this gives (10+4-2)*1.5-2 = 16. With
    			// rest 10 it gives (4)*1.5-10 = -4.
    			double recommended = (orderValue + merchValue - rest)*1.5 - rest;
    			// Zero or a negative value shows "???" in place of a number.
    			if(recommended > 0.0){
    				activity.recommendationText.setText(Html.fromHtml(activity.getString(StringIds2.recommended_order)+": <b>"+format.format(recommended)+"</b>"));
    			}
    			else{
    				activity.recommendationText.setText(activity.getString(StringIds2.recommended_order)+": ???");
    			}
    			// The unit suffix is added in both branches, after the number or after the
    			// question marks.
    			if(activity.units != null) activity.recommendationText.append(" "+activity.units);
    		}
    	}
    	catch(Exception e){
    		// Any failure, including a parse error or a query error, is only logged in the
    		// background.
    		AppUtils2.sendLogInBackground("Ош.updateRecommendedOrder: "+e.getLocalizedMessage(), activity);
    	}
    }
    
    static void disablePendingFocus(QuantityOtherActivity activity) {
    	activity.pendingFocus = false;
    }
    
    //Экранирование значения для строкового литерала SQL
    private static String escapeSql(String value) {
    	// Doubles each single quote, so a'b becomes a''b. A null argument goes through
    	// String.valueOf(Object) and comes out as the text null.
    	return String.valueOf(value).replace("'", "''");
    }
    
    //Возврат введенных значений вызывающей активности
    static void returnResult(QuantityOtherActivity activity) {
    	// The decimal comma shown in the fields is turned back into a dot, so "3,5" is returned as
    	// "3.5".
    	Intent intent = new Intent();
    	intent.putExtra("GUID", activity.guid);
    	intent.putExtra("GO_TREE", activity.goTree);
    	intent.putExtra("SEARCH_FIELD", activity.searchField);
    	intent.putExtra("COUNT", activity.countEdit.getText().toString().replace(',', '.'));
    	intent.putExtra("PRICE", activity.priceEdit.getText().toString().replace(',', '.'));
    	// REST is sent only when the rest row was made visible in onCreate.
    	if(activity.restEdit.getVisibility() == View.VISIBLE){
    		intent.putExtra("REST", activity.restEdit.getText().toString().replace(',', '.'));
    	}
    	// The settings constant is the storage fallback; a selected item in a visible storage
    	// spinner overrides it.
    	String storage = AppUtils2.getConstant1C(activity, "86BA5DAD-16D0-46B8-9D8D-3EAB2CF08685");
    	if(activity.storageSpinner.getVisibility() == View.VISIBLE && activity.storageSpinner.getSelectedItem() != null){
    		storage = ((SpinnerItem)activity.storageSpinner.getSelectedItem()).getGuid();
    	}
    	intent.putExtra("STORAGE", storage);
    	// UNITS is left out when the spinner has no selection.
    	if(activity.unitsSpinner.getSelectedItem() != null){
    		intent.putExtra("UNITS", ((SpinnerItem)activity.unitsSpinner.getSelectedItem()).getGuid());
    	}
    	// Saved so the next onCreate can preselect the same storage through LAST_STORAGE.
    	AppUtils2.setStringSetting(activity, "LAST_STORAGE", storage);
    	// COMMENT is sent only for a visible, non-empty comment.
    	if(activity.commentEdit.getVisibility() == View.VISIBLE && activity.commentEdit.getText().length() > 0){
    		intent.putExtra("COMMENT", activity.commentEdit.getText().toString());
    	}
    	// The result must be set before finish, or the caller does not receive it.
    	activity.setResult(RESULT_OK, intent);
    	activity.finish();
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, which Android enforces by
        // throwing otherwise.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.quantity_other);
        
        guid = getIntent().getStringExtra("GUID");
        contractorGuid = getIntent().getStringExtra("GUID_CONTRACTOR");
        tradePointGuid= getIntent().getStringExtra("GUID_TT");
        nomenclatureGuid = getIntent().getStringExtra("GUID_NOMENCLATURE");
        nomenclatureInfoGuid = getIntent().getStringExtra("GUID_NOMENCLATURE_INFO");
        units = getIntent().getStringExtra("UNITS");
        
        layout = (LinearLayout)findViewById(ViewIds.quantity_layout);
        // Read before anything resizes the layout, so it holds the height from the layout
        // resource.
        originalLayoutHeight=layout.getLayoutParams().height;
        layout2 = (LinearLayout)findViewById(ViewIds.keypad_layout);
        footer = (LinearLayout)findViewById(ViewIds.footer_layout);
        
        recommendationText = (TextView)findViewById(ViewIds.recommendation_text);
        priceEdit = (EditText)findViewById(ViewIds.price_edit);
        priceEdit.setOnFocusChangeListener(new OtherQuantityFocusListener(this));
        // The TYPE_NULL input type keeps a text keyboard from being requested, so digits come from
        // the keypad buttons.
        priceEdit.setRawInputType(InputType.TYPE_NULL);
        unitsLabel = (TextView)findViewById(ViewIds.quantity_label);
        
        countEdit = (EditText)findViewById(ViewIds.count_edit);
        countEdit.setOnFocusChangeListener(new FocusHandlerListener(this));
        countEdit.setRawInputType(InputType.TYPE_NULL);
        quantityEdit=countEdit;
        
        restLabel = (TextView)findViewById(ViewIds.rest_label);
        restEdit = (EditText)findViewById(ViewIds.rest_edit);
        // The rest row needs both the SHOW_REST extra and the constant equal to "1"
        // (case-insensitive). Only then are the rest listeners attached and the recommendation
        // shown.
        if(getIntent().getBooleanExtra("SHOW_REST", false)  && "1".equalsIgnoreCase(AppUtils2.getConstant1C(this, "BA9F81B4-3082-498C-808C-0CED8B243A44")) ){
        	restLabel.setVisibility(View.VISIBLE);
        	restEdit.setVisibility(View.VISIBLE);
        	recommendationText.setVisibility(View.VISIBLE);
        	
        	restEdit.setOnFocusChangeListener(new SecondFocusListener(this));
        	restEdit.addTextChangedListener(new TextChangeWatcher(this));
        	restEdit.setRawInputType(InputType.TYPE_NULL);
           	
        	// This is a starting value only; a COUNT extra read later in onCreate replaces it.
        	countEdit.setText("0");
        }
        
        // Units tied to this product, plus units with an empty or null product column.
        String restriction = "A03='"+escapeSql(nomenclatureGuid)+"' OR A03='' OR A03 IS NULL";
    	unitsSpinner = (Spinner)findViewById(ViewIds.units_spinner);
    	CatalogAdapter adapter = AppUtils2.createTableAdapter(this, "CATALOG_UNITS", "GUID", "Name", restriction);
    	unitsSpinner.setAdapter(adapter);
    	unitsSpinner.setOnItemSelectedListener(new ProductSelectionListener(this));
    	// Units are selected by name, while the price type below is selected with indexOfGuid.
    	if(units!= null) unitsSpinner.setSelection(adapter.getPositionByName(units));
    	
    	//Тип цен
    	priceTypeSpinner = (Spinner)findViewById(ViewIds.price_type_spinner);
    	priceTypeSpinner.setOnItemSelectedListener(new NoOpItemSelectedListener(this));
    	// A null restriction lists every price type.
    	CatalogAdapter typeAdapter = AppUtils2.createTableAdapter(this, "PRICE_TYPE", "GUID", "Name", null);
    	priceTypeSpinner.setAdapter(typeAdapter);
    	
    	goTree = getIntent().getBooleanExtra("GO_TREE", false);
    	searchField = getIntent().getIntExtra("SEARCH_FIELD", -1);
		
       
    	// количество
    	
    	if(getIntent().getStringExtra("COUNT")!= null) countEdit.setText(getIntent().getStringExtra("COUNT").replace('.', ','));
    	// Incoming values use a dot; they are shown with a comma, so "12.5" appears as "12,5".
    	if(getIntent().getStringExtra("PRICE")!= null) priceEdit.setText(getIntent().getStringExtra("PRICE").replace('.', ','));
		
    	if(units!=null){
    		restLabel.setText(getString(StringIds2.rest)+", "+getIntent().getStringExtra("UNITS"));
    		unitsLabel.setText(getString(StringIds2.quantity)+", "+getIntent().getStringExtra("UNITS"));
    	}
    	// A price type GUID not found by indexOfGuid depends on what that method returns.
    	if(getIntent().getStringExtra("PRICE_TYPE")!= null) priceTypeSpinner.setSelection(typeAdapter.indexOfGuid(getIntent().getStringExtra("PRICE_TYPE")));
    	
    	//Хранение
    	storageLabel = (TextView)findViewById(ViewIds.storage_label);
    	storageSpinner = (Spinner)findViewById(ViewIds.storage_spinner);
    	
    	// The storage row needs both the SHOW_STORAGE extra and the constant equal to "1".
    	if(getIntent().getBooleanExtra("SHOW_STORAGE", false)  && "1".equalsIgnoreCase(AppUtils2.getConstant1C(this, "63B7D515-CE1D-4F91-B65E-1293495A07E1"))){
        	storageLabel.setVisibility(View.VISIBLE);
        	storageSpinner.setVisibility(View.VISIBLE);
        	CatalogAdapter storageAdapter = AppUtils2.getStorageAdapter(this, nomenclatureGuid, nomenclatureInfoGuid, units);
        	storageSpinner.setAdapter(storageAdapter);
        	String lastStorage = PreferenceManager.getDefaultSharedPreferences(this).getString("LAST_STORAGE", "");
        	// A stored last storage wins; the default constant is used only when none was saved.
        	if( lastStorage != null && lastStorage.length()>0){
        		storageSpinner.setSelection(storageAdapter.indexOfGuid(lastStorage));
        		
        	}
        	else{
        		String defaultStorage = AppUtils2.getConstant1C(this, "86BA5DAD-16D0-46B8-9D8D-3EAB2CF08685");
        		if(defaultStorage != null && defaultStorage.length()>0) storageSpinner.setSelection(storageAdapter.indexOfGuid(defaultStorage));
        		
        	}
        }
    	
    	commentLabel = (TextView)findViewById(ViewIds.comment_label);
    	commentEdit = (EditText)findViewById(ViewIds.comment_edit);
    	// The comment row is shown only when a product GUID was passed.
    	if(nomenclatureGuid != null){
    		commentLabel.setVisibility(View.VISIBLE);
        	commentEdit.setVisibility(View.VISIBLE);
        	commentEdit.setOnFocusChangeListener(new KeyboardFocusListener(this));
    	}
	   
    	countEdit.setFocusable(true);
    	restEdit.setFocusable(true);
    	
    	// countEdit and restEdit are always focusable, while priceEdit is focusable only in price
    	// mode.
    	inputMode = getIntent().getIntExtra("TYPE", 0);
    	if(inputMode == 1){
    		priceEdit.setFocusable(true);
    	}
    	else{
    		priceEdit.setFocusable(false);
    	}
    	
    	//title
		TextView titleTextView = (TextView)findViewById(ViewIds.title_text);
        String title = getIntent().getStringExtra("pageName");
		if(titleTextView != null && title != null){
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Leaves 150 dp for the header's other views. For example, 1080 px at density 3 gives
			// 1080-450 = 630 px.
			int titleMarginPx = Math.round(metrics.widthPixels - metrics.density*150);
			titleTextView.setWidth(titleMarginPx);
			titleTextView.setMaxWidth(titleMarginPx);
			// getTextSize is in pixels, so the size is set back in pixels.
			// Titles over 32 characters shrink to 70%, for example 20 to 14.
			float size = titleTextView.getTextSize();
			if(title.length()>32){
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size*0.7f);
			}
			else{
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
			titleTextView.setText(title);
		}
    	
		//Инициализация цифровой клавиатуры
		buttonC = (Button)findViewById(ViewIds.button_0);
		buttonC.setOnClickListener(new Digit0ClickListener(this));
    	button1 = (Button)findViewById(ViewIds.button_1);
    	button1.setOnClickListener(new Digit1ClickListener(this));
    	button2 = (Button)findViewById(ViewIds.button_2);
    	button2.setOnClickListener(new OtherQuantityTwoKeyListener(this));
    	button3 = (Button)findViewById(ViewIds.button_3);
    	button3.setOnClickListener(new OtherQuantityThreeKeyListener(this));
    	button4 = (Button)findViewById(ViewIds.button_4);
    	button4.setOnClickListener(new OtherQuantityFourKeyListener(this));
    	button5 = (Button)findViewById(ViewIds.button_5);
    	button5.setOnClickListener(new OtherQuantityFiveKeyListener(this));
    	button6 = (Button)findViewById(ViewIds.button_6);
    	button6.setOnClickListener(new OtherQuantitySixKeyListener(this));
    	button7 = (Button)findViewById(ViewIds.button_7);
    	button7.setOnClickListener(new Digit7ClickListener(this));
    	button8 = (Button)findViewById(ViewIds.button_8);
    	button8.setOnClickListener(new Digit8ClickListener(this));
    	button9 = (Button)findViewById(ViewIds.button_9);
    	button9.setOnClickListener(new Digit9ClickListener(this));
    	button0 = (Button)findViewById(ViewIds.button_increment);
    	button0.setOnClickListener(new IncrementClickListener(this));
    	buttonBtn = (Button)findViewById(ViewIds.button_decrement);
    	buttonBtn.setOnClickListener(new DecrementClickListener(this));
    	buttonMinus = (Button)findViewById(ViewIds.button_clear);
    	buttonMinus.setOnClickListener(new ClearClickListener(this));
    	buttonDot = (Button)findViewById(ViewIds.button_dot);
    	buttonDot.setOnClickListener(new DecimalPointClickListener(this));
    	buttonPlus = (Button)findViewById(ViewIds.button_backspace);
    	buttonPlus.setOnClickListener(new BackspaceClickListener(this));
    	buttonReady = (Button)findViewById(ViewIds.button_ready);
    	// buttonReady is not hidden by setKeyboardVisibility, and the personal-parameters check
    	// below may disable it.
    	buttonReady.setOnClickListener(new ActionClickListener(this));
    	
    	//Проверка персональных параметров номенклатуры
    	if(contractorGuid != null || tradePointGuid != null){
			// Each side of the filter widens to an OR when both GUIDs are present. With only a
			// contractor C and both product GUIDs N and I, the query reads A01='C' AND (A02='N' OR
			// A02='I') LIMIT 1. When both product GUIDs are null, the text null is compared.
			String query = "SELECT A05 FROM CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS WHERE ";
			if(contractorGuid != null &&  tradePointGuid != null){
				query += "(A01='"+escapeSql(contractorGuid)+"' OR A01='"+escapeSql(tradePointGuid)+"') ";
			}
			else if(contractorGuid != null){
				query += "A01='"+escapeSql(contractorGuid)+"' ";
				
			}
			else{
				query += "A01='"+escapeSql(tradePointGuid)+"' ";
			}
			query += "AND ";
			
			if(nomenclatureGuid != null && nomenclatureInfoGuid != null){
				query += "(A02='"+escapeSql(nomenclatureGuid)+"' OR A02='"+escapeSql(nomenclatureInfoGuid)+"') ";
			}
			else if(nomenclatureGuid != null){
				query += "A02='"+escapeSql(nomenclatureGuid)+"' ";
			}
			else{
				query += "A02='"+escapeSql(nomenclatureInfoGuid)+"' ";
			}
			query += "LIMIT 1";
			Integer result = AppUtils2.getTableIntegerValue(this, query);
			// Only a value of exactly 1 blocks the product; null or any other number leaves the
			// ready button enabled.
			if(result != null && result.equals(1)){
				String resultString = getString(StringIds2.nomenclature_blocked);
				// With a title, the message becomes the title followed by the blocked text in
				// lower case.
				if(title!= null) resultString = title +" "+resultString.toLowerCase();
				AppUtils2.showToast(this, resultString, true);
				buttonReady.setEnabled(false);
			}
    	}
    }
    
    
    
}
