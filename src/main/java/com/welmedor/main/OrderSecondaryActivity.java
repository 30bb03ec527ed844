/*
 * Lists and edits the product lines of an order held in DOCUMENT_ORDER_PRODUCT. It runs as a child
 * of OrderActivity next to the OrderPrimaryActivity registered under "tag1", which supplies the
 * document GUID, status, price type, contractor and trade point. Toolbar buttons open pickers, a
 * scanner and a search dialog, and their results return through onActivityResult, dispatched by
 * request code. Codes 1 and 3 bring a chosen product, which is merged into one row and then opened
 * in QuantityOtherActivity with code 4. Codes 2 and 4 write edited values back and recompute A06;
 * most paths then reload the table with OrderTableLoadTask or reopen the picker.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTrade;
import com.welmedor.prefs.PrefsTradeScan;
import com.welmedor.scanner.ScanLauncher;
import com.welmedor.scanner.ScanResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderSecondaryActivity extends Activity {
	
	/**
	 * Two-decimal pattern: 0.5 formats as 0.50 and 12 as 12.00, with the default locale's decimal
	 * separator.
	 */
	final DecimalFormat priceFormat=new DecimalFormat("#0.00");
	
	ScrollView listScroll;
	
	ImageView 
		treeButton,
		searchButton,
		quantityButton;
	
	Button 
		cancelButton, 
		applyButton;
	
	/**
	 * Created on the first scan result and then reused, so later scans refill the same dialog.
	 */
	Dialog searchDialog=null;
	/**
	 * View ids of row checkboxes inside listScroll; toggleSelectionMode finds them by id, and an
	 * empty array keeps the apply button disabled.
	 */
	int checkedIds[]=new int[0];
	List selectedItems=new ArrayList<>();
	
	/**
	 * Set from each picker result and sent back as lastNomenclatureGUID when the tree is reopened.
	 */
	String lastNomenclatureGuid=null;
	/**
	 * Refreshed from the primary tab on every resume; the GUID is part of the row key (A015) used
	 * when merging products.
	 */
	String priceTypeGuid=null,priceTypeName=null;
	
	private ImageView barcodeButton;
	
	/**
	 * Set once in onCreate; when true, a storage GUID joins the row key and is written to A011.
	 */
	private boolean useStorage=false;
	
	/**
	 * Syncs price type and button visibility with the primary tab each time this tab comes back to
	 * the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
        // Any exception here, such as a parent that is not OrderActivity, is swallowed and leaves
        // the fields as they were when it happened.
        try{
            OrderPrimaryActivity primaryActivity = ((OrderPrimaryActivity) (((OrderActivity) getParent()).getLocalActivityManager().getActivity("tag1")));
            		
            priceTypeGuid=primaryActivity.pendingValue;
            priceTypeName=primaryActivity.priceTypeSpinner.getSelectedItem()==null?null:((SpinnerItem)primaryActivity.priceTypeSpinner.getSelectedItem()).getName();
            
            // The filtered picker needs a chosen contractor, and it is only shown in normal mode,
            // where the tree button is visible.
            if((primaryActivity.contractorEdit.getTag()!=null)&&(treeButton.getVisibility()==View.VISIBLE))quantityButton.setVisibility(View.VISIBLE);
            		else quantityButton.setVisibility(View.GONE);
            
            // For status 2 all four entry buttons are hidden, so no products can be added.
            if(primaryActivity.documentStatus==2){
            	treeButton.setVisibility(View.GONE);
            	barcodeButton.setVisibility(View.GONE);
            	searchButton.setVisibility(View.GONE);
            	quantityButton.setVisibility(View.GONE);            	
            }
            
		}catch(Exception err){
		}
        
	}
	
	
	View.OnClickListener addClickListener=new EditFieldClickListener(this);

	
	private View.OnClickListener scanClickListener=new OpenHelperClickListener(this);
	
	View.OnClickListener refreshClickListener=new EditQuantityClickListener(this);
	
	/**
	 * The empty TextView is only a spacer above the five-line editor; the positive listener gets
	 * the editor and row GUID, so it reads the edited text when pressed.
	 */
	static void showCommentDialog(OrderSecondaryActivity activity,String guid,String comment){
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(StringIds2.comment_title));
		
		LinearLayout layout=new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(5,5,5,5);
		layout.addView(new TextView(activity));
		
		EditText editText=new EditText(activity);
		editText.setLines(5);
		editText.setGravity(Gravity.TOP);
		editText.setText(comment);
		layout.addView(editText);
		
		builder.setView(layout);
		builder.setPositiveButton(android.R.string.yes,new UpdateTextDialogListener(activity,editText,guid));
		builder.setNegativeButton(android.R.string.no,new CancelDialogListener(activity));
		builder.show();
	}
	
	/**
	 * Builds a fresh search dialog each call; onActivityResult keeps the one it creates in
	 * searchDialog.
	 */
	final Dialog createSearchDialog(){
		Dialog dialog=new Dialog(this);
		
		dialog.setContentView(LayoutRes.search_dialog);	
		dialog.setTitle(getString(StringIds2.search_title));
		
		Button 
		buttonOk=(Button)dialog.findViewById(ViewIds.search_ok),
		buttonCancel=(Button)dialog.findViewById(ViewIds.search_cancel);
		
		Spinner spinner=(Spinner)dialog.findViewById(ViewIds.search_type);
		
		// A search priority of 1 preselects the second search type.
		if(PrefsTrade.getSearchPriority(this)==1)
			spinner.setSelection(1);
		
		ImageButton scanButton=(ImageButton)dialog.findViewById(ViewIds.search_scan);
		
		scanButton.setOnClickListener(new OpenHelperClickListener(this));
		// Scanning from the dialog is allowed only for scanner type 1.
		if(PrefsTradeScan.getScannerType(this)!=1)scanButton.setEnabled(false);
				
		EditText editText=(EditText)dialog.findViewById(ViewIds.search_text);
		// The watcher gets the type spinner and OK button so it can act on them as text changes.
		editText.addTextChangedListener(new BarcodeTextWatcher(this,this,spinner,buttonOk));		
		
		buttonCancel.setOnClickListener(new DismissClickListener(this,dialog));		
		buttonOk.setOnClickListener(new BarcodeSearchClickListener(this,this,editText,spinner,dialog));
		
		
		return dialog;	
	}
	
	//switches between the normal mode and the mode of selecting rows with checkboxes
	static void toggleSelectionMode(OrderSecondaryActivity activity){
		// The tree button's visibility is the mode flag: visible means normal mode, so this branch
		// enters selection mode.
		if(activity.treeButton.getVisibility()==View.VISIBLE){
			activity.treeButton.setVisibility(View.GONE);
			activity.quantityButton.setVisibility(View.GONE);
			activity.searchButton.setVisibility(View.GONE);
			activity.cancelButton.setVisibility(View.VISIBLE);
			activity.applyButton.setVisibility(View.VISIBLE);
			
			// Apply stays disabled until at least one checkbox id is known.
			if(activity.checkedIds.length>0)activity.applyButton.setEnabled(true);
			else activity.applyButton.setEnabled(false);
			
			// Every checkbox is shown unchecked, so each selection round starts empty.
			for(int i=0;i<activity.checkedIds.length;i++){
				View view=activity.listScroll.findViewById(activity.checkedIds[i]);
				if(view instanceof CheckBox){
					((CheckBox)view).setVisibility(View.VISIBLE);
					((CheckBox)view).setChecked(false);
				}
			}
			return;
		}
		
		activity.treeButton.setVisibility(View.VISIBLE);
		activity.searchButton.setVisibility(View.VISIBLE);
		activity.cancelButton.setVisibility(View.GONE);
		activity.applyButton.setVisibility(View.GONE);
		
		for(int i=0;i<activity.checkedIds.length;i++){
			View view=activity.listScroll.findViewById(activity.checkedIds[i]);
			// INVISIBLE rather than GONE keeps the space the checkboxes take, so rows don't shift
			// between modes.
			if(view instanceof CheckBox)((CheckBox)view).setVisibility(View.INVISIBLE);
		}
		
		// As in onResume, the filtered picker reappears only when a contractor is chosen.
		if(((OrderPrimaryActivity)((OrderActivity)activity.getParent()).getLocalActivityManager().getActivity("tag1")).contractorEdit.getTag()!=null)
			activity.quantityButton.setVisibility(View.VISIBLE);
	}
	
	public final void reloadTable(){
		// Uses the thread pool rather than AsyncTask's default serial executor, so this load isn't
		// queued behind other tasks.
		new OrderTableLoadTask(this,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private View.OnClickListener deleteClickListener=new ConfirmDeleteCountClickListener(this);
	
	DialogInterface.OnClickListener dialogClickListener=new DeleteOrderPositionsListener(this);
	DialogInterface.OnClickListener confirmClickListener=new DeleteAllOrderProductsListener(this);	
	/**
	 * Shown by onBackPressed instead of closing the screen directly.
	 */
	private DialogInterface.OnClickListener exitConfirmListener=new ConfirmOrderDialogListener(this);
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(LayoutRes.order_secondary);
		
		listScroll=(ScrollView)findViewById(ViewIds.order_scroll);
		
		treeButton=(ImageView)findViewById(ViewIds.order_tree);
		treeButton.setOnClickListener(new OpenNomenclatureListener(this));
		
		quantityButton=(ImageView)findViewById(ViewIds.order_quantity);
		quantityButton.setOnClickListener(new OpenNomenclatureFilteredListener(this));
		
		
		barcodeButton=(ImageView)findViewById(ViewIds.order_barcode);		
		barcodeButton.setOnClickListener(new ReloadClickListener(this));
		
		searchButton=(ImageView)findViewById(ViewIds.order_search);
		searchButton.setOnClickListener(new ShowDialogClickListener(this));
		
		cancelButton =(Button)findViewById(ViewIds.order_cancel);
		cancelButton.setOnClickListener(new ConfirmDeleteCountClickListener(this));
		
		applyButton=(Button)findViewById(ViewIds.order_apply);		
		applyButton.setOnClickListener(new ConfirmDeleteItemsClickListener(this));		
		
		// The literal is on the left, so a null constant simply leaves useStorage false.
		if("1".equalsIgnoreCase(AppUtils2.getConstant1C(this, "63B7D515-CE1D-4F91-B65E-1293495A07E1")))useStorage=true;
		
		// Fills the table once on creation; later changes reload it from onActivityResult or
		// reloadTable.
		new OrderTableLoadTask(this,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	}
	
	/**
	 * When true, reopening the tree after an edit needs a chosen contractor and sends contractor
	 * and trade point with show_group false.
	 */
	boolean requiresContractor=false;
	
	
	
	/**
	 * Dispatches returning screens by request code: 1 and 3 add a product, 2 and 4 save edits,
	 * anything else, including a null intent, goes to scan handling.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  
      
       if((intent!=null)&&((requestCode==1)||(requestCode==3))){
    	   
    	   int goTo=intent.getIntExtra("GO_TO",-1);
    	   
		   // A positive GO_TO redirects by simulating a button click; a value matching neither id
		   // does nothing.
		   if(goTo>0){
		   		if(goTo==StringIds2.goto_filtered)quantityButton.performClick();
		   		if(goTo==StringIds2.goto_tree)treeButton.performClick();		   
		   }else{		   
				    lastNomenclatureGuid=intent.getStringExtra("GUID_NOMENCLATURE");
				    String guidNomenclature=intent.getStringExtra("GUID_NOMENCLATURE");
				    String guidNomenclatureInfo=intent.getStringExtra("GUID_NOMENCLATURE_INFO");
				    // Normalised to an empty string so it can be bound as a query argument and
				    // stored in A02 without null checks.
				    if (guidNomenclatureInfo == null) guidNomenclatureInfo = "";
				    double price = intent.getDoubleExtra("NOMENCLATURE_PRICE", 0);
				    String guidUnits=intent.getStringExtra("GUID_NOMENCLATURE_UNITS");
				    double rest=intent.getDoubleExtra("NOMENCLATURE_REST",0);
				    boolean goTree=intent.getBooleanExtra("GO_TREE",true);
				    int searchField=intent.getIntExtra("SEARCH_FIELD",-1);				    
				    
				    String storageGuid="";
				    // Storage priority: the LAST_STORAGE preference, then the default constant,
				    // then "" meaning no storage column.
				    if(useStorage){
				    	String storageDefault=AppUtils2.getConstant1C(this,"86BA5DAD-16D0-46B8-9D8D-3EAB2CF08685");
				    	if(storageDefault==null||storageDefault.length()<=0)storageDefault="";
						storageGuid = PreferenceManager.getDefaultSharedPreferences(this).getString("LAST_STORAGE","");
						if(storageGuid==null||storageGuid.length()<=0)storageGuid=storageDefault;
				    }
				    
				    OrderPrimaryActivity primaryActivity = ((OrderPrimaryActivity) (((OrderActivity) getParent()).getLocalActivityManager().getActivity("tag1")));
				    String orderGuid = primaryActivity.documentGuid;
				    
				    String productGuid = AppUtils2.generateGuid("DOCUMENT_ORDER_PRODUCT");
					// Count stays 0, so the merged row's quantity is the previous total: existing
					// rows with A04 of 3 and 2 give to=5 and a new row with A04=5.
					double count=0;
					
					// An out-of-stock product is still added; the toast only warns, and a constant
					// equal to "1" silences it.
					if(rest==0){
						String strErrorQuantity=AppUtils2.getConstant1C(this,"6E9470DB-C618-4BF8-B510-D1E39E2217F6");
						if(strErrorQuantity==null||!strErrorQuantity.equals("1")){
						    Toast toast=Toast.makeText(this, getString(StringIds2.out_of_stock)+"!", Toast.LENGTH_LONG);
						    toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,toast.getXOffset()/2,toast.getYOffset()/2);
						    toast.show();
						}
					}
					
					// The row key is document, nomenclature, characteristic, units and price type;
					// String.valueOf turns a null into the text "null".
					String where="DocID=? AND A01=? AND A02=? AND A03=? AND A015=?";
					List<String> whereArgs=new ArrayList<>();
					whereArgs.add(String.valueOf(orderGuid));
					whereArgs.add(String.valueOf(guidNomenclature));
					whereArgs.add(guidNomenclatureInfo);
					whereArgs.add(String.valueOf(guidUnits));
					whereArgs.add(String.valueOf(priceTypeGuid));
					
					//proceeding with storage
					if(storageGuid.length()>0){
						where += " AND A011=?";
						whereArgs.add(storageGuid);
					}
					
					// SQLite's total() returns 0.0 for no matching rows, so null here only means
					// the cursor gave no value.
					Double to=queryDouble("SELECT total(A04) FROM DOCUMENT_ORDER_PRODUCT WHERE " + where, whereArgs.toArray(new String[0]));
					if(to==null)to=0.0;
						
					SQLiteDatabase database=AppUtils2.dbHelper.getWritableDatabase();
					
					// The total is read before the delete, so every matching row is folded into
					// the single row inserted next under a fresh GUID.
					database.execSQL("DELETE FROM DOCUMENT_ORDER_PRODUCT WHERE " + where, whereArgs.toArray());
					
					
					// A05 and A06 both start as the price; A06 becomes A04*A05 once the quantity
					// screen returns with code 4.
					String columns="GUID,DocID,A01,A02,A03,A04,A015,A05,A06";
					String values="?,?,?,?,?,?,?,?,?";
					List<Object> valueArgs=new ArrayList<>();
					valueArgs.add(productGuid);
					valueArgs.add(String.valueOf(orderGuid));
					valueArgs.add(String.valueOf(guidNomenclature));
					valueArgs.add(guidNomenclatureInfo);
					valueArgs.add(String.valueOf(guidUnits));
					valueArgs.add(count+to);
					valueArgs.add(String.valueOf(priceTypeGuid));
					valueArgs.add(price);
					valueArgs.add(price);
					
					// The storage column is added only with a storage GUID, matching the key used
					// for the delete.
					if(storageGuid.length()>0){
						columns+=",A011";
						values+=",?";
						valueArgs.add(storageGuid);
					}
					
					String insertingString = "INSERT OR REPLACE INTO DOCUMENT_ORDER_PRODUCT ("+columns+") VALUES ("+values+")";
					database.execSQL(insertingString, valueArgs.toArray());
					
				    try{
					    
					    String name=guidNomenclature,units=guidUnits;		    
					    // Fetches the display name (product, CR LF, characteristic or a
					    // placeholder) and units; if no row comes back, the raw GUIDs are shown
					    // instead.
					    String query="SELECT X2.Name||'\r\n'||ifnull(X3.Name,'<Без характеристики>') AS NAME,ifnull(X5.Name,'???') AS UNITS,X4.Name AS PRICE_TYPE,ifnull(X3.A04,X2.A011) AS REST FROM DOCUMENT_ORDER_PRODUCT AS X1 LEFT JOIN CATALOG_NOMENCLATURE AS X2 ON X2.GUID=X1.A01 LEFT JOIN CATALOG_NOMENCLATURE_INFO AS X3 ON X3.GUID=X1.A02 "+
						        		"LEFT JOIN PRICE_TYPE AS X4 ON X4.GUID=X1.A015 LEFT JOIN CATALOG_UNITS AS X5 ON X5.GUID=X1.A03 WHERE X1.GUID='"+productGuid+"'";
						    
						    // For version code 31 a two-column query without characteristic or
						    // price type is used.
						    if(AppUtils2.getVersionCode(this)==31)query="SELECT ifnull(X2.Name,'???'),ifnull(X5.Name,'???') FROM DOCUMENT_ORDER_PRODUCT AS X1 LEFT JOIN CATALOG_NOMENCLATURE AS X2 ON X2.GUID=X1.A01 LEFT JOIN CATALOG_UNITS AS X5 "+
						        	"ON X5.GUID=X1.A03 WHERE X1.GUID='"+productGuid+"'";	    
						    
						    Cursor cursor= AppUtils2.dbHelper.getReadableDatabase().rawQuery(query,null);
						    
						    if((cursor!=null)&&(cursor.getCount()>0)){
						    	cursor.moveToFirst();
						    	name=cursor.getString(0);
						    	units=cursor.getString(1);
						    	cursor.close();
						    }		    
						    
						    Intent intent1=new Intent(getApplicationContext(),QuantityOtherActivity.class);					    
						    
						    //packing extra parameters
						    intent1.putExtra("GUID", productGuid);
						    intent1.putExtra("pageName",name);
						    intent1.putExtra("PRICE",Double.toString(price));
						    intent1.putExtra("PRICE_TYPE", priceTypeGuid);
						    intent1.putExtra("UNITS",units);			    
						    intent1.putExtra("GO_TREE",goTree);
						    intent1.putExtra("SEARCH_FIELD", searchField);
						    
						    // A zero total opens the quantity screen with "1", or "0" on version
						    // code 31; otherwise the total goes as Double.toString, so 5 becomes
						    // "5.0".
						    if(count+to==0){
						    	if(AppUtils2.getVersionCode(getApplicationContext())==31)intent1.putExtra("COUNT","0");
						    	else intent1.putExtra("COUNT","1");
						    }else intent1.putExtra("COUNT",Double.toString(count+to));
						    
						    intent1.putExtra("SHOW_STORAGE",true);
						    
						    intent1.putExtra("GUID_NOMENCLATURE",guidNomenclature);
					   		if (guidNomenclatureInfo.length() > 0) intent1.putExtra("GUID_NOMENCLATURE_INFO",guidNomenclatureInfo);
					   		intent1.putExtra("SHOW_REST",true);
					   		
					   		if (primaryActivity.contractorEdit.getTag() != null) intent1.putExtra("GUID_CONTRACTOR", primaryActivity.contractorEdit.getTag().toString());					   		
					   		if(primaryActivity.tradePointSpinner.getSelectedItem()!=null)
					   			intent1.putExtra("GUID_TT", ((SpinnerItem) primaryActivity.tradePointSpinner.getSelectedItem()).getGuid());
					    	
						    // Request code 4 brings the edited values back to the second branch
						    // below.
						    startActivityForResult(intent1, 4);
						    
					    }catch(Exception err){
							// A failure while building the card is only logged; the row is already
							// saved and the table still reloads.
							AppUtils2.sendLogInBackground("Ош.карточки: "+err.getLocalizedMessage(),this);
						}
												
						//end of processing with entered value			
					new OrderTableLoadTask(this,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
				}				
       }else if((intent!=null)&&((requestCode==2)||(requestCode==4))){
		   
		   String productGuid=intent.getStringExtra("GUID");
		   
		   if(requestCode==2){		   
			String columnName = intent.getStringExtra("COLUMN_NAME");
			// A column name can't be a bound argument, so only word characters are allowed before
			// it is concatenated into the statement.
			if(columnName!=null&&columnName.matches("\\w+")){
				String updateString = "UPDATE DOCUMENT_ORDER_PRODUCT SET " + columnName + "=? WHERE GUID=?";
				// numericValue stores "3" as an integer and "2.5" as a real rather than as text.
				AppUtils2.dbHelper.getWritableDatabase().execSQL(updateString, new Object[]{numericValue(intent.getStringExtra("COLUMN_VALUE")),productGuid});
			}
			
			String unitsGuid=intent.getStringExtra("UNITS");
			// Quotes are stripped from the units GUID before it is written to A03.
			if(unitsGuid!=null)AppUtils2.dbHelper.getWritableDatabase().execSQL("UPDATE DOCUMENT_ORDER_PRODUCT SET A03=? WHERE GUID=?", new Object[]{unitsGuid.replaceAll("'",""),productGuid});
		   }
		   
		   if(requestCode==4){		   			
			   String price=intent.getStringExtra("PRICE");
			   String quantity=intent.getStringExtra("COUNT");
			   
			   String storage=intent.getStringExtra("STORAGE");
			   
			   String comment=intent.getStringExtra("COMMENT");
			   if(comment!=null)comment=comment.replaceAll("'","");
			   
			   // Writes quantity, price, storage and comment from QuantityOtherActivity in one
			   // statement; a missing COUNT or PRICE extra stores NULL.
			   String updateString = "UPDATE DOCUMENT_ORDER_PRODUCT SET A04=?,A05=?,A011=?,A060=? WHERE GUID=?";
			   AppUtils2.dbHelper.getWritableDatabase().execSQL(updateString, new Object[]{numericValue(quantity),numericValue(price),storage,comment,productGuid});	
			   
			   String unitsGuid=intent.getStringExtra("UNITS");
			   if(unitsGuid!=null)AppUtils2.dbHelper.getWritableDatabase().execSQL("UPDATE DOCUMENT_ORDER_PRODUCT SET A03=? WHERE GUID=?", new Object[]{unitsGuid.replaceAll("'",""),productGuid});
			   
			   //updating primary activity
			   String restString=intent.getStringExtra("REST");
				
			   // A non-empty REST is passed to the primary tab along with the row GUID.
			   if((restString!=null)&&(restString.length()>0)){
				   ((OrderPrimaryActivity) (((OrderActivity) getParent()).getLocalActivityManager().getActivity("tag1"))).addProduct(productGuid,restString);			    
			   }
			   
		   }
		   
		   
			
			// Runs after the code 2 or 4 updates so it uses the new values: A04=3 and A05=12.5
			// give A06=37.5.
			String updateString = "UPDATE DOCUMENT_ORDER_PRODUCT SET A06=A04*A05 WHERE GUID=?";
			SQLiteDatabase database=AppUtils2.dbHelper.getWritableDatabase();
			database.execSQL(updateString, new Object[]{productGuid});			
		   
		   // GO_TREE reopens the tree at the root with request code 1, so products can be added
		   // one after another.
		   if(intent.getBooleanExtra("GO_TREE", false)){
			   
			   OrderPrimaryActivity primaryActivity = ((OrderPrimaryActivity) (((OrderActivity) getParent()).getLocalActivityManager().getActivity("tag1")));
		            		
			   Intent intent1=new Intent(this,NomenclatureActivity.class);
			   intent1.putExtra("parent", StringIds2.nomenclature_root);
			   intent1.putExtra("priceTypeGUID", priceTypeGuid);
			   
			   if(lastNomenclatureGuid!=null)intent1.putExtra("lastNomenclatureGUID", lastNomenclatureGuid);
			   
			   if(requiresContractor){			    
				    if(primaryActivity.contractorEdit.getTag()==null){
					    AppUtils2.showToast(this, getString(StringIds2.select_contractor), true);
					    // Without a contractor this path returns early, skipping the table reload.
					    return;
				    }
				    intent1.putExtra("show_group",false);
				    intent1.putExtra("GUID_CONTRACTOR",primaryActivity.contractorEdit.getTag().toString());				   
				    intent1.putExtra("GUID_TRADE_POINT", ((SpinnerItem)primaryActivity.tradePointSpinner.getSelectedItem()).getGuid());
				}			   
			   
			   SpinnerItem tradePoint=(SpinnerItem)primaryActivity.tradePointSpinner.getSelectedItem();			   
			   // Contractor and trade point GUIDs are always sent, each null when not chosen.
			   String parameters[]=new String[]{primaryActivity.contractorEdit.getTag()==null?null:primaryActivity.contractorEdit.getTag().toString(),tradePoint==null?null:tradePoint.getGuid()};
				    
			   intent1.putExtra("PARAMS",parameters);			   
			   startActivityForResult(intent1,1);
			   		   			   
		   }else{		   
			   int searchField=intent.getIntExtra("SEARCH_FIELD",-1);		
			   
			   // SEARCH_FIELD 1 reopens the search dialog before the table reloads.
			   if(searchField==1)searchButton.performClick();
			   new OrderTableLoadTask(this,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		   }
		   
	   } else {
     	  // parseResult receives every request code not handled above and yields contents only for
     	  // a scan result.
     	  ScanResult scanResult=ScanLauncher.parseResult(requestCode,resultCode,intent);
     	  if(scanResult!=null&&scanResult.getContents()!=null){
     		  if(searchDialog==null){
     			  searchDialog=createSearchDialog();
     			  searchDialog.show();
     		  }
     		  
       		  ((EditText)searchDialog.findViewById(ViewIds.search_text)).setText(scanResult.getContents());
     	  }     	  
     	  // A null intent also means a code 1 to 4 screen returned with no data, so the table is
     	  // reloaded in case rows changed.
     	  if(intent==null)new OrderTableLoadTask(this,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
       }
    }

	/**
	 * Trimmed text becomes Long if integral, else Double, else stays text: "12" gives 12, "2.5"
	 * gives 2.5, "abc" gives "abc", and null stays null.
	 */
	private static Object numericValue(String value){
		if(value==null)return null;
		try{return Long.valueOf(value.trim());}catch(NumberFormatException e){}
		try{return Double.valueOf(value.trim());}catch(NumberFormatException e){}
		return value;
	}

	/**
	 * Returns null when there is no row or the first column is NULL; the finally block closes the
	 * cursor on every path.
	 */
	private static Double queryDouble(String sql,String[] args){
		Cursor cursor=AppUtils2.dbHelper.getReadableDatabase().rawQuery(sql,args);
		try{
			if(cursor!=null&&cursor.moveToFirst()&&!cursor.isNull(0))return cursor.getDouble(0);
			return null;
		}finally{
			if(cursor!=null)cursor.close();
		}
	}

	@Override
	public void onBackPressed(){
		AppUtils2.showConfirmDialog(this,exitConfirmListener);		
	}
	

}
