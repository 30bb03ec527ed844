/*
 * Lets the user edit the count, faces, price and refund of one item, plus optional related items,
 * from on-screen keypad buttons instead of the soft keyboard. onCreate reads the values from the
 * starting Intent, turns dots into commas for display, attaches focus listeners to the four main
 * fields and click listeners to the keypad buttons, and adds extra input rows when a GUIDS array
 * is passed. returnResult reads the same fields back, turns commas into dots, puts them in a
 * result Intent under the keys they arrived with, and finishes the activity. The related-item
 * field arrays are shared by onCreate and returnResult and are matched by index to the GUIDS
 * array.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.selvetec.traker.R;

public class seller_quantity extends Activity {
	private Button digit0Button, digit1Button, digit2Button, digit3Button, digit4Button;
	private Button digit5Button, digit6Button, digit7Button, digit8Button, digit9Button;
	private Button clearButton, addOneButton, subOneButton, okButton, comaButton, backButton;
	/**
	 * Starts true; clearFirstOpen is the only method in this class that changes it.
	 */
	boolean firstOpen=true;
	/**
	 * Set to countField in onCreate before any listener is attached.
	 */
	EditText activeField;
	EditText countField, facesField, priceField, refundField;
	/**
	 * Created only when the Intent has a GUIDS array; otherwise they stay null. Index i in each
	 * array belongs to GUIDS[i].
	 */
	EditText [] countFields, facesFields, priceFields, refundFields;
	/**
	 * Taken from the GUID extra and sent back unchanged, so the caller can tell which item the
	 * result belongs to. It is null if the extra was missing.
	 */
	String guid;

	/**
	 * One-way switch: this lowers the flag, and nothing in this class raises it again.
	 */
	final void clearFirstOpen() {
		firstOpen=false;
	}

	// возвращаем введённые значения вызвавшей активности
	static void returnResult(seller_quantity activity) {
		// Commas typed on the keypad become dots in the result, so "12,5" is returned as "12.5".
		// This reverses the dot-to-comma change onCreate makes for display.
		Intent intent=new Intent();
		intent.putExtra("GUID", activity.guid);
		intent.putExtra("COUNT", activity.countField.getText().toString().replace(',', '.'));
		intent.putExtra("PRICE", activity.priceField.getText().toString().replace(',', '.'));
		intent.putExtra("FACE", activity.facesField.getText().toString().replace(',', '.'));
		intent.putExtra("REFUND", activity.refundField.getText().toString().replace(',', '.'));
		// Uses the same test as onCreate, so the field arrays exist whenever this branch runs.
		if (activity.getIntent().getStringArrayExtra("GUIDS")!=null) {
			String[] GUIDs=activity.getIntent().getStringArrayExtra("GUIDS");
			String[] counts=new String[activity.countFields.length];
			String[] faces=new String[activity.facesFields.length];
			String[] prices=new String[activity.priceFields.length];
			String[] refunds=new String[activity.refundFields.length];
			// The loop runs to GUIDs.length, but the arrays were sized from COUNTS, FACES, PRICES
			// and REFUNDS. GUIDS must therefore not be longer than any of those arrays.
			for (int i=0; i<GUIDs.length; i++) {
				counts[i]=activity.countFields[i].getText().toString().replace(',', '.');
				faces[i]=activity.facesFields[i].getText().toString().replace(',', '.');
				prices[i]=activity.priceFields[i].getText().toString().replace(',', '.');
				refunds[i]=activity.refundFields[i].getText().toString().replace(',', '.');
			}
			// The GUID array is passed back in the order it arrived, so COUNTS[i], FACES[i],
			// PRICES[i] and REFUNDS[i] belong to GUIDS[i].
			intent.putExtra("GUIDS", GUIDs);
			intent.putExtra("COUNTS", counts);
			intent.putExtra("FACES", faces);
			intent.putExtra("PRICES", prices);
			intent.putExtra("REFUNDS", refunds);
		}
		// The caller receives this Intent in onActivityResult once finish() closes the screen.
		activity.setResult(RESULT_OK, intent);
		activity.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Android requires window features to be requested before setContentView; calling it
	    // afterwards throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    setContentView(R.layout.activity_quantity_monitoring);
	    TextView tv=(TextView)findViewById(R.id.textViewCount);
	    tv.setText(getString(R.string.count));
	    priceField=(EditText) findViewById(R.id.editTextPrice);
	    priceField.setOnFocusChangeListener(new PriceFocusListener(this));
	    // With TYPE_NULL the soft keyboard does not edit this field, so text reaches it only
	    // through the keypad buttons. The same is done for all four fields.
	    priceField.setRawInputType(InputType.TYPE_NULL);
	    facesField=(EditText) findViewById(R.id.editTextFaces);
	    facesField.setOnFocusChangeListener(new FacesFocusListener(this));
	    facesField.setRawInputType(InputType.TYPE_NULL);
	    refundField=(EditText) findViewById(R.id.editTextRefund);
	    refundField.setOnFocusChangeListener(new RefundFocusListener(this));
	    refundField.setRawInputType(InputType.TYPE_NULL);
	    countField=(EditText) findViewById(R.id.editTextCount);
	    countField.setOnFocusChangeListener(new CountFocusListener(this));
	    countField.setRawInputType(InputType.TYPE_NULL);
	    // The count field is the default target for keypad input until focus moves elsewhere.
	    activeField=countField;

	    guid=getIntent().getStringExtra("GUID");

	    // Each extra is optional. A missing value keeps the layout's text, and a present one is
	    // shown with a comma, so "3.5" is shown as "3,5".
	    if (getIntent().getStringExtra("COUNT")!=null)
	    	countField.setText(getIntent().getStringExtra("COUNT").replace('.', ','));
		if (getIntent().getStringExtra("PRICE")!=null)
			priceField.setText(getIntent().getStringExtra("PRICE").replace('.', ','));
		if (getIntent().getStringExtra("FACE")!=null)
			facesField.setText(getIntent().getStringExtra("FACE").replace('.', ','));
		if (getIntent().getStringExtra("REFUND")!=null)
			refundField.setText(getIntent().getStringExtra("REFUND").replace('.', ','));

	    TextView pageNameTV = (TextView)findViewById(R.id.pageName);
	    String pageName = getIntent().getStringExtra("pageName");
	    // The header is changed only when the layout has the view and the caller sent a name.
	    if (pageNameTV!=null && pageName!=null){
		    DisplayMetrics metrics = getResources().getDisplayMetrics();

		    // Screen width minus 150 dp, converted to pixels. For example, on a 720 px wide screen
		    // at density 2 this is 720 - 300 = 420 px.
		    int width = Math.round(metrics.widthPixels - 150 * metrics.density);
			pageNameTV.setWidth(width);
			pageNameTV.setMaxWidth(width);
	
			// getTextSize is in pixels, so the size is set back in pixels. For example, 27px stays
			// 27px. Names longer than 32 characters get 70% of that, 18.9px.
			float textSize=pageNameTV.getTextSize();
			int len=pageName.length();
			if (len>32)
			pageNameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize*0.7f);
			else
			pageNameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);	
			pageNameTV.setText(pageName);
    }

	    
	    // Each digit and edit key gets its own listener object built with this activity.
	    digit0Button=(Button) findViewById(R.id.button_0);
	    digit0Button.setOnClickListener(new Digit0ClickListener(this));
	    digit1Button=(Button) findViewById(R.id.button_1);
	    digit1Button.setOnClickListener(new Digit1ClickListener(this));
	    digit2Button=(Button) findViewById(R.id.button_2);
	    digit2Button.setOnClickListener(new Digit2ClickListener(this));
	    digit3Button=(Button) findViewById(R.id.button_3);
	    digit3Button.setOnClickListener(new Digit3ClickListener(this));
	    digit4Button=(Button) findViewById(R.id.button_4);
	    digit4Button.setOnClickListener(new Digit4ClickListener(this));
	    digit5Button=(Button) findViewById(R.id.button_5);
	    digit5Button.setOnClickListener(new Digit5ClickListener(this));
	    digit6Button=(Button) findViewById(R.id.button_6);
	    digit6Button.setOnClickListener(new Digit6ClickListener(this));
	    digit7Button=(Button) findViewById(R.id.button_7);
	    digit7Button.setOnClickListener(new Digit7ClickListener(this));
	    digit8Button=(Button) findViewById(R.id.button_8);
	    digit8Button.setOnClickListener(new Digit8ClickListener(this));
	    digit9Button=(Button) findViewById(R.id.button_9);
	    digit9Button.setOnClickListener(new Digit9ClickListener(this));
	    addOneButton=(Button) findViewById(R.id.button_add1);
	    addOneButton.setOnClickListener(new IncrementClickListener(this));
	    subOneButton=(Button) findViewById(R.id.button_sub1);
	    subOneButton.setOnClickListener(new DecrementClickListener(this));
	    clearButton=(Button) findViewById(R.id.button_c);
	    clearButton.setOnClickListener(new ResetClickListener(this));
	    comaButton=(Button) findViewById(R.id.button_coma);
	    comaButton.setOnClickListener(new DecimalPointClickListener(this));
	    backButton=(Button) findViewById(R.id.button_back);
	    backButton.setOnClickListener(new BackspaceClickListener(this));
	    okButton=(Button) findViewById(R.id.button_ok);
	    okButton.setOnClickListener(new QuantityActionListener(this));
	    
	    // есть связанные товары?
		if (getIntent().getStringArrayExtra("GUIDS")!=null) {
			
			// When GUIDS is present, PRICES, COUNTS, FACES, REFUNDS and pageNames must also be
			// present and at least as long as GUIDS, because each is indexed by i below.
			String[] GUIDs=getIntent().getStringArrayExtra("GUIDS");
			String[] PRICES=getIntent().getStringArrayExtra("PRICES");
			String[] COUNTS=getIntent().getStringArrayExtra("COUNTS");
			String[] FACES=getIntent().getStringArrayExtra("FACES");
			String[] REFUNDs=getIntent().getStringArrayExtra("REFUNDS");
			String[] names=getIntent().getStringArrayExtra("pageNames");
	    	// Each array is sized from its own source array, not from GUIDS.
	    	countFields=new EditText[COUNTS.length];
	    	facesFields=new EditText[FACES.length];
	    	priceFields=new EditText[PRICES.length];
	    	refundFields=new EditText[REFUNDs.length];
			
			LinearLayout ll2=(LinearLayout)findViewById(R.id.linearLayoutMain);
			// If the layout has no linearLayoutMain, the arrays stay allocated but their elements
			// remain null.
			if (ll2!=null){
				TextView tvGrp=new TextView(this);
				LayoutParams par=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				tvGrp.setLayoutParams(par);
				tvGrp.setGravity(Gravity.CENTER);
				tvGrp.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
				tvGrp.setTextColor(android.graphics.Color.rgb(0, 74, 153));
				tvGrp.setText("Связанные товары");
				ll2.addView(tvGrp);

				// For each related item this adds a divider, the item name, and four
				// label-and-field rows in a fixed order: count, faces, price, refund.
				for (int i=0; i<GUIDs.length; i++){
					View vwGrp=new View(this);
					// Divider line one pixel high.
					LayoutParams par2=new LayoutParams(LayoutParams.FILL_PARENT, 1);
					vwGrp.setLayoutParams(par2);
					vwGrp.setPadding(5, 0, 5, 0);
					vwGrp.setBackgroundColor(android.graphics.Color.rgb(0, 74, 153));
					ll2.addView(vwGrp);

					// название товара
					TextView tvPrice=new TextView(this);
					LayoutParams par7=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					tvPrice.setLayoutParams(par7);
					tvPrice.setGravity(Gravity.RIGHT);
					tvPrice.setTextColor(android.graphics.Color.BLACK);
					tvPrice.setText(names[i]);
					tvPrice.setPadding(0, 0, 5, 0);
					ll2.addView(tvPrice);
				
					// количество товара
					LinearLayout llInput=new LinearLayout(this);
					LayoutParams laytInput=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					llInput.setLayoutParams(laytInput);
					llInput.setOrientation(LinearLayout.HORIZONTAL);
					llInput.setGravity(Gravity.CENTER);
						TextView tvCount=new TextView(this);
						// Label and field both use FILL_PARENT width, so LinearLayout shares the
						// negative leftover space by weight. The label, with weight 2, loses two
						// thirds of the width and keeps one third. The field, with weight 1, keeps
						// two thirds.
						LayoutParams par5=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 2.0f);
						tvCount.setLayoutParams(par5);
						tvCount.setGravity(Gravity.CENTER);
						tvCount.setTextColor(android.graphics.Color.rgb(0, 74, 153));
						tvCount.setText(getString(R.string.count));
						tvCount.setPadding(5, 0, 5, 0);
						llInput.addView(tvCount);

						countFields[i]=new EditText(this);
						LayoutParams par6=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
						countFields[i].setLayoutParams(par6);
						// The field can take focus, so it can be chosen as the input target. The
						// hidden cursor and TYPE_NULL keep the soft keyboard from editing it.
						countFields[i].setClickable(false);
						countFields[i].setFocusable(true);
						countFields[i].setCursorVisible(false);
						countFields[i].setInputType(InputType.TYPE_NULL);
						// Each COUNTS element must be non-null, or replace throws. FACES, PRICES
						// and REFUNDS below have the same requirement.
						countFields[i].setText(COUNTS[i].replace('.', ','));
						// All related fields share one listener class, while each of the four main
						// fields has its own.
						countFields[i].setOnFocusChangeListener(new ActiveFieldFocusListener(this));
						llInput.addView(countFields[i]);
					ll2.addView(llInput);	
    			
					// количество фейсов
					LinearLayout llInput2=new LinearLayout(this);
					LayoutParams laytInput2=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					llInput2.setLayoutParams(laytInput2);
					llInput2.setOrientation(LinearLayout.HORIZONTAL);
					llInput2.setGravity(Gravity.CENTER);
						TextView tvFaces=new TextView(this);
						LayoutParams par8=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 2.0f);
						tvFaces.setLayoutParams(par8);
						tvFaces.setGravity(Gravity.CENTER);
						tvFaces.setTextColor(android.graphics.Color.rgb(0, 74, 153));
						tvFaces.setText(getString(R.string.faces));
						tvFaces.setPadding(5, 0, 5, 0);
						llInput2.addView(tvFaces);

						facesFields[i]=new EditText(this);
						LayoutParams par9=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
						facesFields[i].setLayoutParams(par9);
						facesFields[i].setClickable(false);
						facesFields[i].setFocusable(true);
						facesFields[i].setCursorVisible(false);
						facesFields[i].setInputType(InputType.TYPE_NULL);
						facesFields[i].setText(FACES[i].replace('.', ','));
						facesFields[i].setOnFocusChangeListener(new ActiveFieldFocusListener(this));
						llInput2.addView(facesFields[i]);
					ll2.addView(llInput2);	
				
					// цена
					LinearLayout llInput3=new LinearLayout(this);
					LayoutParams laytInput3=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					llInput3.setLayoutParams(laytInput3);
					llInput3.setOrientation(LinearLayout.HORIZONTAL);
					llInput3.setGravity(Gravity.CENTER);
						TextView tvPr=new TextView(this);
						LayoutParams par10=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 2.0f);
						tvPr.setLayoutParams(par10);
						tvPr.setGravity(Gravity.CENTER);
						tvPr.setTextColor(android.graphics.Color.rgb(0, 74, 153));
						tvPr.setText(getString(R.string.price));
						tvPr.setPadding(5, 0, 5, 0);
						llInput3.addView(tvPr);

						priceFields[i]=new EditText(this);
						LayoutParams par11=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
						priceFields[i].setLayoutParams(par11);
						priceFields[i].setClickable(false);
						priceFields[i].setFocusable(true);
						priceFields[i].setCursorVisible(false);
						priceFields[i].setInputType(InputType.TYPE_NULL);
						priceFields[i].setText(PRICES[i].replace('.', ','));
						priceFields[i].setOnFocusChangeListener(new ActiveFieldFocusListener(this));
						llInput3.addView(priceFields[i]);
					ll2.addView(llInput3);

					// возврат
					LinearLayout llInput4=new LinearLayout(this);
					LayoutParams laytInput4=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					llInput4.setLayoutParams(laytInput4);
					llInput4.setOrientation(LinearLayout.HORIZONTAL);
					llInput4.setGravity(Gravity.CENTER);
						TextView tvRefund=new TextView(this);
						LayoutParams par12=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 2.0f);
						tvRefund.setLayoutParams(par12);
						tvRefund.setGravity(Gravity.CENTER);
						tvRefund.setTextColor(android.graphics.Color.rgb(0, 74, 153));
						tvRefund.setText(getString(R.string.return_));
						tvRefund.setPadding(5, 0, 5, 0);
						llInput4.addView(tvRefund);

						refundFields[i]=new EditText(this);
						LayoutParams par13=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
						refundFields[i].setLayoutParams(par13);
						refundFields[i].setClickable(false);
						refundFields[i].setFocusable(true);
						refundFields[i].setCursorVisible(false);
						refundFields[i].setInputType(InputType.TYPE_NULL);
						refundFields[i].setText(REFUNDs[i].replace('.', ','));
						refundFields[i].setOnFocusChangeListener(new ActiveFieldFocusListener(this));
						llInput4.addView(refundFields[i]);
					ll2.addView(llInput4);

				}	
			}
		}
	    
	 	}
}
