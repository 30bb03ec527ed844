/*
 * Shows the product rows of one merchandising document as a table and keeps the
 * DOCUMENT_MERCH_PRODUCT table in step with the child screens it opens. The document GUID and
 * price type come from the sibling activity registered as "tag1" in the parent
 * MerchandisingActivity, so this screen only works when hosted there. onActivityResult chains
 * screens: a request 3 result from the picker inserts a row and opens the quantity screen as
 * request 4, and requests 2 and 4 write edits back and may reopen the picker when GO_TREE is set.
 * toggleSelectionMode switches between browse mode and a mode that shows the row checkboxes whose
 * ids loadRows records.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welmedor.prefs.PrefsTrade;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MerchandisingSecondaryActivity extends Activity {

	/**
	 * Ids of the row checkboxes built by the last loadRows call, one per cursor row in display
	 * order; empty until the first load.
	 */
	int[] checkBoxIds = new int[]{};
	
	List items = new ArrayList<>();

    private ImageView secondImage;
	Button primaryButton;
	Button secondaryButton;

	/**
	 * GUID from the last request 3 result, passed to NomenclatureActivity as lastNomenclatureGUID
	 * whenever the picker is reopened.
	 */
	String lastNomenclatureGuid=null;
	
	/**
	 * Refreshed from the tag1 activity's secondaryGuid on every loadRows, then forwarded to the
	 * picker and the quantity screen.
	 */
	String priceTypeGuid = null;

	/**
	 * Two-decimal format for the price and sum cells, e.g. 12.5 becomes 12.50 and 0 becomes 0.00;
	 * the separator follows the default locale.
	 */
	private final DecimalFormat priceFormat = new DecimalFormat("#0.00");
	
	DialogInterface.OnClickListener returnConfirmListener = new DeleteMerchGuidsListener(this);
    
	DialogInterface.OnClickListener cancelDialogListener = new DeleteMerchByDocListener(this);
	
	private View.OnClickListener productNameListener = new OpenQuantityListener(this);
	private View.OnClickListener productPriceListener = new OpenQuantityWithPageListener(this);
	
	private View.OnClickListener priceTypeListener = new PriceTypePickerListener(this);

	ImageView toggleView;

	ScrollView	items_scroll;

	private DialogInterface.OnClickListener backPressListener = new MerchConfirmDialogListener(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 2 and 4 edit an existing row named by the GUID extra; a null Intent leaves the
		// database and table untouched.
		if(data!=null&&(requestCode==2||requestCode==4)){
			String guid=data.getStringExtra("GUID");
			if(requestCode==2){
				// Request 2 updates whichever column COLUMN_NAME names; that name cannot be bound
				// as a parameter, so it is double-quoted, while the value and GUID are bound.
				String sqlUpd="UPDATE DOCUMENT_MERCH_PRODUCT SET "+quoteIdentifier(data.getStringExtra("COLUMN_NAME"))+"=? WHERE GUID=?";
				AppUtils2.dbHelper.getWritableDatabase().execSQL(sqlUpd, new Object[]{data.getStringExtra("COLUMN_VALUE"), String.valueOf(guid)});
			}
			if(requestCode==4){
				String price=data.getStringExtra("PRICE");
				// Request 4 stores the quantity in A04 and the price in A05; loadRows multiplies
				// these into the sum column A06.
				String sqlUpd="UPDATE DOCUMENT_MERCH_PRODUCT SET A04=?,A05=? WHERE GUID=?";
				AppUtils2.dbHelper.getWritableDatabase().execSQL(sqlUpd, new Object[]{data.getStringExtra("COUNT"), price, String.valueOf(guid)});
			}				
			// A UNITS extra, when present, replaces the unit reference A03 after all single quotes
			// are stripped.
			String units=data.getStringExtra("UNITS");
			if(units!=null&&(requestCode==2||requestCode==4)){
				String sqlUpd="UPDATE DOCUMENT_MERCH_PRODUCT SET A03=? WHERE GUID=?";
				AppUtils2.dbHelper.getWritableDatabase().execSQL(sqlUpd, new Object[]{units.replaceAll("'", ""), String.valueOf(guid)});
			}
			// Reload so the table shows the updates before a possible jump back to the picker.
			loadRows();
			// GO_TREE sends the user straight back to the picker, whose result returns here as
			// request 3, giving a pick, quantity, pick loop.
			if(data.getBooleanExtra("GO_TREE", false)){
				Intent intent=new Intent(this,NomenclatureActivity.class);
				intent.putExtra("parent", Strings.nomenclatureParent);
				intent.putExtra("priceTypeGUID", priceTypeGuid);
				if(lastNomenclatureGuid!=null){
					intent.putExtra("lastNomenclatureGUID", lastNomenclatureGuid);
				}
				startActivityForResult(intent, 3);														
			}
		}else if(data!=null&&requestCode==3){
			// Request 3: the picker returned a nomenclature GUID, which becomes a new product row
			// of the current document.
			lastNomenclatureGuid=data.getStringExtra("GUID_NOMENCLATURE_COMPETITORS");
			String nomenclatureGuid=data.getStringExtra("GUID_NOMENCLATURE_COMPETITORS");
			// Defaults to true when the extra is missing; it is forwarded to the quantity screen,
			// whose own GO_TREE result decides whether the picker reopens.
			boolean goTree=data.getBooleanExtra("GO_TREE", true);
			// The casts assume this activity runs inside MerchandisingActivity next to a
			// MerchandisingPrimaryActivity under tag "tag1"; otherwise they throw.
			MerchandisingPrimaryActivity parentActivity=((MerchandisingPrimaryActivity) ((MerchandisingActivity) getParent()).getLocalActivityManager().getActivity("tag1"));
			String docGuid=parentActivity.documentGuid;						
			String newGuid=AppUtils2.generateGuid("DOCUMENT_MERCH_PRODUCT");
			// Single quotes are doubled because the GUID is spliced into a SQL literal rather than
			// bound; String.valueOf turns a null GUID into the text null.
			String guidLiteral=String.valueOf(nomenclatureGuid).replace("'", "''");
			// By default the price is A06 of the CATALOG_NOMENCLATURE item that the picked
			// CATALOG_NOMENCLATURE_COMPETITORS row's A01 points to.
			String sqlPrice="SELECT T2.A06 FROM CATALOG_NOMENCLATURE_COMPETITORS AS T1 LEFT JOIN CATALOG_NOMENCLATURE AS T2 ON T2.GUID=T1.A01 WHERE T1.GUID='"+guidLiteral+"' LIMIT 1";
			String constant1cValue=AppUtils2.getConstant1C(this, "0C4DF64E-4252-4BD7-A53F-2BEEC593F0CC");
			// When the constant equals "1", ignoring case, the GUID is looked up directly in
			// CATALOG_NOMENCLATURE; loadRows switches its join table on the same constant.
			if(constant1cValue!=null&&constant1cValue.equalsIgnoreCase("1")){
				sqlPrice="SELECT T2.A06 FROM CATALOG_NOMENCLATURE AS T2 WHERE T2.GUID='"+guidLiteral+"' LIMIT 1";
			}
			String price=AppUtils2.getTableStringValue(this, sqlPrice);	
			// A missing price is stored as an empty string rather than null.
			if(price==null){
				price="";
			}
			// The new row gets a freshly generated GUID, and A04 and A05 both start at '1'.
			String insSql = "INSERT OR REPLACE INTO DOCUMENT_MERCH_PRODUCT (GUID,DocID,A01,A03,A04,A05) VALUES (?,?,?,?,'1','1')";
			AppUtils2.dbHelper.getWritableDatabase().execSQL(insSql, new Object[]{String.valueOf(newGuid), String.valueOf(docGuid), String.valueOf(nomenclatureGuid), price});
			loadRows();
			// After the reload, the last table row is taken as the one to open in the quantity
			// screen as request 4.
			TableLayout table_layout=(TableLayout)items_scroll.getChildAt(0);
			if(table_layout.getChildCount()>0){
				TableRow row=(TableRow)table_layout.getChildAt(table_layout.getChildCount()-1);
				try{
					Intent intent = new Intent(getApplicationContext(), QuantityOtherActivity.class);
					// Child 0 is the checkbox cell tagged with the row GUID, child 1 the name,
					// child 2 the quantity cell with its value and units tags, and child 3 the
					// price.
					intent.putExtra("GUID", row.getChildAt(0).getTag().toString());
					intent.putExtra("pageName", ((TextView)row.getChildAt(1)).getText());
					intent.putExtra("PRICE",((TextView) row.getChildAt(3)).getText());									
					intent.putExtra("PRICE_TYPE", priceTypeGuid);
					intent.putExtra("COUNT",row.getChildAt(2).getTag(ViewTags.value).toString());
					intent.putExtra("UNITS",row.getChildAt(2).getTag(ViewTags.units).toString());					
					intent.putExtra("GO_TREE",goTree);
					intent.putExtra("TYPE",1);	
					intent.putExtra("GUID_NOMENCLATURE",nomenclatureGuid);
					startActivityForResult(intent, 4);							 
				}catch(Exception e){
					AppUtils2.sendLogInBackground("Ош.карточки: "+e.getLocalizedMessage() ,this);
				}
			}
		}
	}
	
	/**
	 * Wraps a column name in double quotes and doubles any inside it, so A"1 becomes "A""1"; a
	 * null name becomes "null".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	/**
	 * Rebuilds the whole table from the database, one TableRow per product row of the current
	 * document, and replaces whatever the scroll view held before. It needs the content view set,
	 * because it looks up Ids.itemsScroll.
	 */
	final void loadRows() {			
		MerchandisingPrimaryActivity parentActivity=((MerchandisingPrimaryActivity) ((MerchandisingActivity) getParent()).getLocalActivityManager().getActivity("tag1"));
		String docGuid=parentActivity.documentGuid;
		priceTypeGuid=parentActivity.secondaryGuid;
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		float gapWidth = 22;              // первый столбец с чекбоксом
		float nomenclatureWidth = 140;    // второй столбец - наименование
		float quantityWidth = 60;         // третий столбец - количество
		float unitsWidth = 60;
		float mxPriceWidth = 70;
		float mnPriceWidth = 70;
		float priceWidth = 70;
		float totalWidth = 70;

		// dp widths become pixels, e.g. at density 2.0 the 140 dp name column is 280 px; a cell
		// takes the width at its cursor column index minus one.
		int gap_width = Math.round(gapWidth * metrics.density);                 		// первый столбец
		int nomenclature_width = Math.round(nomenclatureWidth * metrics.density);   // второй столбец
		int quantity_width = Math.round(quantityWidth * metrics.density);       	// третий столбец
		int units_width = Math.round(unitsWidth * metrics.density);             	// четвертый столбец
		int mx_price_width = Math.round(mxPriceWidth * metrics.density);     		// пятый столбец
		int mn_price_width = Math.round(mnPriceWidth * metrics.density);     		// шестой столбец
		int price_width = Math.round(priceWidth * metrics.density);           		// седьмой столбец
		int total_width = Math.round(totalWidth * metrics.density);           		// восьмой столбец

		int[] widths = new int[]{gap_width,nomenclature_width,quantity_width,units_width,mx_price_width,mn_price_width,price_width,total_width};
		int hPadding = Math.round(3 * metrics.density);
		
		String sqlQuery = null;
		String aliasNomenclature = "CATALOG_NOMENCLATURE_COMPETITORS";
		// The same constant as in onActivityResult chooses which catalogue supplies the product
		// names.
		String constant1cValue=AppUtils2.getConstant1C(this, "0C4DF64E-4252-4BD7-A53F-2BEEC593F0CC");
		if(constant1cValue!=null&&constant1cValue.equalsIgnoreCase("1")){
			aliasNomenclature="CATALOG_NOMENCLATURE";	
		}
		// Column order matters: cells are built for columns 1 to 5 (ROWID, NAME, A04, A05, A06),
		// while GUID, UNITS and GUID_NOMENCLATURE serve only as tags; A06 is quantity times price,
		// e.g. 3 × 12.5 = 37.5, and a missing unit name shows as ???.
		sqlQuery="SELECT X1.GUID," +
				"X1.ROWID," +
				"X2.Name AS NAME," +
				"X1.A04 AS A04," +
				"X1.A05 AS A05, " +
				"X1.A04*X1.A05 AS A06," +
				"ifnull(X3.Name,'???') AS UNITS, " +
				"X2.GUID AS GUID_NOMENCLATURE " +
				"FROM DOCUMENT_MERCH_PRODUCT AS X1 " +
					"LEFT JOIN "+aliasNomenclature+" " +
				"AS X2 ON X2.GUID=X1.A01 " +
				"LEFT JOIN CATALOG_UNITS AS X3 ON X3.GUID=X1.A03 " +
				"WHERE X1.DocID=?";
		
		TableLayout tableLayout = new TableLayout(this);
		// 0x30 is Gravity.TOP.
		tableLayout.setGravity(0x30);
		Cursor cursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery(sqlQuery, new String[]{String.valueOf(docGuid)});
		if (cursor != null){
			// Replaced on every reload, so toggleSelectionMode only sees the checkboxes of the
			// current rows.
			checkBoxIds = new int[cursor.getCount()];
			cursor.moveToFirst();
			int counter = 0;
			while (counter < cursor.getCount()) {
				TableRow row = new TableRow(this);
				/* make row not focusable */
				row.setClickable (false);
				row.setFocusable (false);
				
				// Row height in dp; if the preference scaling yields 0, the tallest measured cell
				// decides it, e.g. 90 px at density 2 gives 45 dp.
				int preferredHeight = PrefsTrade.scaleByRowHeight(this, 45);

				if(preferredHeight ==0) {
					for (int j = 1; j < cursor.getColumnCount() - 2; j++) {
						TextView field = new TextView(this);
						field.setWidth(widths[j - 1]);
						field.setText(cursor.getString(j));
						field.measure(0, 0);
						int height = field.getMeasuredHeight();
						if (height > preferredHeight * metrics.density)
							preferredHeight = Math.round(height / metrics.density);
					}
				}
				for ( int j = 1; j < cursor.getColumnCount()-2; j++ ) {
					TextView field = new TextView(this);
					field.setTag(cursor.getString(0));
					field.setWidth(widths[j-1]);
					field.setHeight(Math.round(preferredHeight * metrics.density));
					field.setText(cursor.getString(j));
					field.setTextColor(Color.BLACK);
					// The first cell is a vertical stack with the ROWID text in the top half and a
					// hidden checkbox in the bottom half, both tagged with the row GUID.
					if (j == 1) {
					LinearLayout ll = new LinearLayout(this);
					ll.setTag(cursor.getString(0));
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setBackgroundResource(Drawables.firstCellBackground);			   	        
					field.setGravity(Gravity.CENTER_HORIZONTAL);
					field.setHeight(Math.round((preferredHeight * metrics.density)/2));
					field.setPadding(0, 0, 0, 0);
					ll.addView(field);
					CheckBox cb = new CheckBox(this);
					// Ids are 666666 plus the row index, so row 3 gets 666669; toggleSelectionMode
					// finds the checkboxes by these ids.
					cb.setId(666666+counter);
					checkBoxIds[counter]=666666+counter;
  				    android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widths[j - 1] - Math.round(1 * metrics.density), Math.round((preferredHeight * metrics.density)/2));
				    lp.leftMargin=Math.round(1 * metrics.density);
				    cb.setLayoutParams(lp);
					cb.setButtonDrawable(Drawables.checkboxButton);
					cb.setTag(cursor.getString(0));
					// Hidden until toggleSelectionMode shows it.
					cb.setVisibility(View.INVISIBLE);
					cb.setOnCheckedChangeListener(new MerchCheckChangeListener(this));
					ll.addView(cb);										
					row.addView(ll);
					} else {
					field.setBackgroundResource(Drawables.cellBackground);
					field.setClickable(false);
					field.setFocusable(false);			
					field.setFocusable(true);
					field.setGravity(Gravity.LEFT);
					field.setPadding(hPadding, 0, 0, 0);
					// Price and sum cells are reformatted with priceFormat and right-aligned.
					if((cursor.getColumnName(j).equals("A05")||cursor.getColumnName(j).equals("A06"))){
						field.setText(priceFormat.format(cursor.getDouble(j)));
						field.setGravity(Gravity.RIGHT);
						field.setPadding(hPadding, 0, hPadding, 0);
					}
					field.setTag(ViewTags.rowGuid,cursor.getString(0));
					field.setTag(ViewTags.columnName,(String) cursor.getColumnName(j));
					// Name and quantity cells both open the quantity screen and carry the A04
					// column name and value, the unit name and the nomenclature GUID; the quantity
					// cell also shows its unit, e.g. "3 kg".
					if(cursor.getColumnName(j).equals("A04")||cursor.getColumnName(j).equals("NAME")){
						field.setTag(ViewTags.columnName,cursor.getColumnName(3));
						field.setTag(ViewTags.value,cursor.getString(3));
						int ui=cursor.getColumnIndex("UNITS");
						if(cursor.getColumnName(j).equals("A04")){
							field.setText(cursor.getString(j)+" "+cursor.getString(ui));
						}
						int oo=cursor.getColumnIndex("UNITS");
						field.setTag(ViewTags.units,cursor.getString(oo));
						field.setTag(ViewTags.nomenclatureGuid,cursor.getString(cursor.getColumnIndex("GUID_NOMENCLATURE")));
						field.setOnClickListener(productNameListener);		
					}
					// The price cell keeps its numeric value as a Double tag for the listener that
					// opens the price-aware quantity screen.
					if(cursor.getColumnName(j).equals("A05")){
						field.setTag(ViewTags.value,cursor.getDouble(j));
						field.setOnClickListener(productPriceListener);								
					}
					
					if (cursor.getColumnName(j).equals("PRICE_TYPE")) {
						field.setOnClickListener(priceTypeListener);
					}
					row.addView(field);
					}
			    }
				tableLayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
				cursor.moveToNext();
				counter++;
			}
			if(!cursor.isClosed()){
				cursor.close();
			}
		}
		// The scroll view is looked up again, and its previous table is removed before the new one
		// is added.
		items_scroll = (ScrollView) findViewById(Ids.itemsScroll);
	    items_scroll.removeAllViews();
	    items_scroll.addView(tableLayout, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.FILL_PARENT));				
	 }

	// Switches between the normal view and the selection mode with checkboxes
	static void toggleSelectionMode(MerchandisingSecondaryActivity activity) {
		// A visible toggleView means browse mode: it is hidden, both buttons are shown and every
		// checkbox is revealed unchecked; the button wired to ConfirmDeleteAllMerchListener is
		// disabled when there are no rows.
		int k = 0;
		if (activity.toggleView.getVisibility() == View.VISIBLE) {
			activity.toggleView.setVisibility(View.GONE);
			activity.primaryButton.setVisibility(View.VISIBLE);
			activity.secondaryButton.setVisibility(View.VISIBLE);
			if (activity.checkBoxIds.length > 0) {
				activity.secondaryButton.setEnabled(true);
			} else {
				activity.secondaryButton.setEnabled(false);
			}
			for (int n = 0; n < activity.checkBoxIds.length; n++) {
				View view = activity.items_scroll.findViewById(activity.checkBoxIds[n]);
				if (view instanceof CheckBox) {
					((CheckBox) view).setVisibility(View.VISIBLE);
					((CheckBox) view).setChecked(false);
				}
			}
			return;
		}
		// Back to browse mode: the buttons are hidden and the checkboxes made invisible, with
		// their checked state left as it is.
		activity.toggleView.setVisibility(View.VISIBLE);
		activity.primaryButton.setVisibility(View.GONE);
		activity.secondaryButton.setVisibility(View.GONE);
		for (; k < activity.checkBoxIds.length; k++) {
			View view = activity.items_scroll.findViewById(activity.checkBoxIds[k]);
			if (view instanceof CheckBox) {
				((CheckBox) view).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadRows runs last, after every view and listener is bound.
		setContentView(Layouts.merchandisingSecondary);
		
		items_scroll = (ScrollView) findViewById(Ids.itemsScroll);
		
		toggleView = (ImageView) findViewById(Ids.toggleImage);
		toggleView.setOnClickListener(new OpenMerchNomenclatureListener(this));
		
	    secondImage = (ImageView) findViewById(Ids.secondImage);
	    secondImage.setOnClickListener(new ReloadMerchListener(this));
	    
	    primaryButton=(Button)findViewById(Ids.primaryButton);
	    primaryButton.setOnClickListener(new ConfirmDeleteSelectedMerchListener(this));
		
	    secondaryButton=(Button)findViewById(Ids.secondaryButton);
	    secondaryButton.setOnClickListener(new ConfirmDeleteAllMerchListener(this));
	    
		loadRows();
	}	
		
	@Override  
	public void onBackPressed(){
		// Back asks for confirmation instead of closing; backPressListener handles the answer.
		AppUtils2.showConfirmDialog(this,backPressListener);
	}
}
