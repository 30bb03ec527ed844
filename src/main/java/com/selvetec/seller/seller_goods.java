/*
 * Shows the goods catalogue as a tree of categories and goods, with a search result list, and
 * returns a picked good's GUID to the caller. refreshGoodsTree loads up to 15000 category rows and
 * then goods rows into the shared treeModel and the goodInfo label map, and then builds a new
 * TreeViewAdapter. The goods rows are optionally limited to the trade-type code passed as
 * "ttCODE". A GoodGuidReceiver is registered for the "refresh_tree" broadcast that
 * seller_edit_goods sends after saving, and it is unregistered in onDestroy. createListGoods fills
 * the search list, selectGood returns the result, and scan results are written into the search
 * box.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs_trade;
import com.welmedor.treeview.TreeViewAdapter;
import com.welmedor.treeview.TreeViewList;
import com.welmedor.treeview.TreeBuilder;
import com.welmedor.treeview.TreeModel;
import com.welmedor.treeview.TreeStateManager;
import com.welmedor.scanner.ScanLauncher;
import com.welmedor.scanner.ScanResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class seller_goods extends Activity
{
  private TreeModel treeModel = null;
  /**
   * Passed to the TreeViewAdapter, so it keeps the same set across tree rebuilds.
   */
  private final Set checkedGuids = new HashSet();
  /**
   * Maps each category or good GUID to a small map with "label"; category entries also carry
   * "group"="1", which goods lack.
   */
  private Map goodInfo = new HashMap();
  private TreeViewList treeView;
  private TreeViewAdapter treeAdapter;
  /**
   * Trade-type code from the "ttCODE" extra; when it is set and the isOnlyTtGoods preference
   * holds, only goods linked to it are loaded.
   */
  private String tradeTypeCode = null;
  public int parentMode = 0; // R.string.monitoring - мониторинг
  private EditText searchEdit;
  /**
   * Package-private because the static createListGoods writes to it through the activity
   * reference.
   */
  ListView searchResultList;
  
  // Поиск товара по названию или коду, '*' - любые символы
  static void createListGoods(seller_goods activity, String searchText)
  {
	  try {
	    // Quotes are doubled first, then every '*' becomes the SQL wildcard '%'. For example
	    // "mil*k" gives NameUpper LIKE '%MIL%K%'. The name side is upper-cased to match NameUpper,
	    // while the code side is trimmed but keeps its case. The GUID is aliased as _id because
	    // SimpleCursorAdapter requires that column.
	    String query = "SELECT G.GUID as _id, G.Name AS name, ifnull(GC.Name,'') AS cat FROM goods AS G LEFT JOIN goods_categories AS GC ON GC.GUID=G.CatGuid WHERE "
	    		+ ("NameUpper LIKE '%"+searchText.toUpperCase().replaceAll("'","''")+"%' OR Code  LIKE '%"+searchText.trim().replaceAll("'","''")+"%'").replace('*', '%')
	    		+ " ORDER BY G.Name";
	    Cursor cursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(query, null);
	    if ((cursor != null) && (cursor.getCount() > 0)){
	      activity.searchResultList.setVisibility(View.VISIBLE);
	      cursor.moveToFirst();
	      // The activity manages the cursor from here on, so it is not closed in this method.
	      activity.startManagingCursor(cursor);
	      SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, R.layout.contact_entry_v2, cursor,
	    		  new String[]{"name", "cat"}, new int[]{R.id.contactEntryName, R.id.contactEntryText});
	      activity.searchResultList.setAdapter(adapter);
	      activity.searchResultList.setOnItemClickListener(new GoodsItemClickListener(activity));
	      activity.searchResultList.setOnItemLongClickListener(new GoodsItemLongClickListener(activity));
	    } else {
	      // With no match the cursor is closed and the list is hidden rather than left showing
	      // stale results.
	      if (cursor != null) cursor.close();
	      activity.searchResultList.setAdapter(null);
	      activity.searchResultList.setVisibility(View.GONE);
	    }
	  } catch (Exception e){
	    gps_timer.logAsync("Ош.createListGoods: "+e.getMessage(), 0);
	  }
  }
  
  public final void refreshGoodsTree(String lastGoodGUID)
  {
	  try {
	    // Both structures are cleared first so that repeated refreshes replace the tree instead of
	    // adding to it.
	    goodInfo.clear();
	    treeModel.clear();
	    String[] goodRoots = null;
	    TreeBuilder treeBuilder = new TreeBuilder(treeModel);
	    SQLiteDatabase db = AppUtils.tradeDbHelper.getReadableDatabase();
	    Cursor cursor = db.rawQuery("SELECT GUID, ParGuid, Name FROM goods_categories LIMIT 15000;", null);
	    if (cursor != null){
	  	  if (cursor.getCount() > 0){
	  	    cursor.moveToFirst();
	  	    String GUID;
	  	    String ParGuid;
	  	    String CatType_Name;
	  	    Map tmpMap;
	  	    String[] tmpGoodRoots = new String[cursor.getCount()];
	  	    for (int i = 0; i < cursor.getCount(); i++){
	  	    	GUID = cursor.getString(0);
	  	    	ParGuid = cursor.getString(1);
	  	    	CatType_Name = cursor.getString(2);
	  	    	// A category becomes a child only if its parent row was already read; the query
	  	    	// has no ORDER BY, so a category read before its parent is added as a root.
	  	    	if ((ParGuid != null) && (ParGuid.length() > 0) && (goodInfo.containsKey(ParGuid))){
	  	    		treeBuilder.addChild(ParGuid, GUID); 
	  	    	} else treeBuilder.addRoot(GUID);
    	      	tmpMap = new HashMap(2);
   	      	    tmpMap.put("label", CatType_Name);  
   	      	    tmpMap.put("group", "1");
    	      	goodInfo.put(GUID, tmpMap);
    	      	tmpGoodRoots[i] = GUID;
 	  	    	cursor.moveToNext();
              }
 	  	    goodRoots = tmpGoodRoots;
 	  	   }  
 	  	}
	    if ((cursor != null) && (!cursor.isClosed())) cursor.close();
	    
	    // By default up to 5000 goods are read. In trade-type mode the join keeps only goods that
	    // have a goods_tt row with the given code, up to 15000, and quotes in the code are
	    // doubled.
	    String query = "SELECT GUID, CatGuid, Name FROM goods LIMIT 5000;";
	    if ((tradeTypeCode != null) && (prefs_trade.isOnlyTtGoods(this)))
	      query = "SELECT T1.GUID AS GUID, T1.CatGuid AS CatGuid, T1.Name AS Name FROM goods AS T1 LEFT JOIN goods_tt AS T2 ON T2.GUID=T1.GUID AND T2.Code='"+tradeTypeCode.replaceAll("\\'","\\'\\'")
	    		  +"' WHERE T2.Code='"+tradeTypeCode.replaceAll("\\'","\\'\\'")+"' LIMIT 15000;";
	    cursor = db.rawQuery(query, null); 
	    if (cursor != null){
	  	  if (cursor.getCount() > 0){
	  	    cursor.moveToFirst();
	  	    String GUID;
	  	    String ParGuid;
	  	    String CatType_Name;
	  	    Map tmpMap;
	  	    for (int i = 0; i < cursor.getCount(); i++){
	  	    	GUID = cursor.getString(0);
	  	    	ParGuid = cursor.getString(1);
	  	    	CatType_Name = cursor.getString(2);
	  	    	// A good without a name is shown as "?".
	  	    	if (CatType_Name == null) CatType_Name = "?";
	  	    	if ((ParGuid != null) && (ParGuid.length() > 0)){
	  	    		// A good is attached to its category only if that category is in goodInfo;
	  	    		// goods with a missing or unknown category become roots.
	  	    		if (goodInfo.containsKey(ParGuid)) treeBuilder.addChild(ParGuid, GUID);
	  	    		else treeBuilder.addRoot(GUID);
	  	    	} else treeBuilder.addRoot(GUID);
    	      	tmpMap = new HashMap(1);
   	      	    tmpMap.put("label", CatType_Name);  
    	      	goodInfo.put(GUID, tmpMap);
 	  	    	cursor.moveToNext();
              }
 	  	   }  
 	  	}
	    // With no goods a message is shown and the activity is closed; finish only schedules
	    // closing, so the adapter below is still built.
	    if ((cursor == null) || (cursor.getCount() <= 0)) {
	      if ((tradeTypeCode != null) && (prefs_trade.isOnlyTtGoods(this))) AppUtils.showMessage(getApplicationContext(), "Для данной ТТ нет номеклатуры!", true);
	      else AppUtils.showMessage(getApplicationContext(), "Справочник номенклатуры пуст!", true);
	      if ((cursor != null) && (!cursor.isClosed())) cursor.close();
	      finish(); 
	    }
	    if ((cursor != null) && (!cursor.isClosed())) cursor.close();
	    treeView = (TreeViewList) findViewById(R.id.mainTreeView);
	    treeAdapter = new TreeViewAdapter(this, checkedGuids, goodInfo, treeModel);
	    treeModel.refresh();
	    // The adapter receives lastGoodGUID, which is null when nothing was passed, so that it can
	    // mark that good after the rebuild.
	    treeAdapter.setSelectedId(lastGoodGUID);
	    treeView.setAdapter(treeAdapter);
	    treeView.setOnItemClickListener(new GoodsTreeClickListener(this));
	    treeView.setOnItemLongClickListener(new GoodsTreeLongClickListener(this));
	    treeView.refresh();
      } catch (Exception e){
        gps_timer.logAsync("Ош.refreshGoodsTree: "+e.getMessage(), 0);
      }
  }
  
  /**
   * Created with this activity so that the broadcast handler can act on it.
   */
  private BroadcastReceiver refreshReceiver = new GoodGuidReceiver(this);
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.activity_goods);
      
      treeModel = new TreeStateManager();
     
      // Defaults to -1 when there is no "parent" extra, which never equals R.string.monitoring, so
      // the Back menu item stays disabled.
      parentMode = getIntent().getIntExtra("parent", -1);
      tradeTypeCode = getIntent().getStringExtra("ttCODE");
      refreshGoodsTree(getIntent().getStringExtra("lastGoodGUID"));
      IntentFilter intentFilter = new IntentFilter("refresh_tree");
      // On API 26 and above the receiver is registered as not exported, so broadcasts from other
      // apps are not delivered to it.
      if (Build.VERSION.SDK_INT >= 26)
        registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
      else
        registerReceiver(refreshReceiver, intentFilter);
      
      // searchResultList is found only after the first refreshGoodsTree call; search results can
      // therefore only arrive after the tree is built.
      searchResultList = (ListView)this.findViewById(R.id.searchListResult);
      searchEdit = (EditText) findViewById(R.id.editTextSearchText);
      searchEdit.addTextChangedListener(new GoodsSearchWatcher(this));
      findViewById(R.id.imageView_searchIcon).setOnClickListener(new ExtraActionClickListener(this));
      findViewById(R.id.imageView_logoSky).setOnClickListener(new FinishActivityClickListener(this));
      findViewById(R.id.imageView_menu).setOnClickListener(new LargeScreenMenuClickListener(this));
  }
  
  @Override
  public void onBackPressed()
  {
	 finish();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
      super.onCreateOptionsMenu(menu);
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.menu_goods, menu);
      return true;
  }
  
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
      boolean result=true;
      // The Back item does nothing here but still reports the event as handled.
      if (item.getItemId() == R.string.back);
      else if (item.getItemId() == R.string.add) 
      	startActivity(new Intent(getApplicationContext(), seller_edit_goods.class)); 
      else if (item.getItemId() == R.string.close) finish();
      else result=false;
      return result;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
	  MenuItem tmp = menu.findItem(R.string.back);
      if (tmp != null){
        // Back is enabled only when the screen was opened with parent mode R.string.monitoring.
        if (parentMode == R.string.monitoring) tmp.setEnabled(true);
        else tmp.setEnabled(false);
      }
      return true;
  } 
  
  @Override
  protected void onDestroy()
  {
      super.onDestroy();
      unregisterReceiver(refreshReceiver); 
  }
  
  public final void selectGood(String goodGuid)
  {
     // When the good has linked goods, the user is asked whether to add them (the count is shown)
     // and the dialog listeners decide the result; otherwise the GUID is returned at once.
     String[] linkedGoods = TradeDb.getLinkedGoods(goodGuid);
     SelectResultListener ocl = new SelectResultListener(this, goodGuid, linkedGoods);
     ConfirmResultListener confirmListener = new ConfirmResultListener(this, goodGuid);
     if (linkedGoods.length > 0)
       AppUtils.showConfirmDialog(this, getString(R.string.add_linked_products)+" ("+Integer.toString(linkedGoods.length)+")?", ocl, confirmListener, android.R.drawable.ic_dialog_alert);
     else {
   		Intent intent = new Intent();
    	intent.putExtra("GUID", goodGuid);
    	// The caller receives the chosen GUID under "GUID" with RESULT_OK.
    	setResult(Activity.RESULT_OK, intent); 
    	finish();
     }
  }
   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only a parsed scan with non-null contents changes the search text; any other activity
        // result is ignored.
        ScanResult result = ScanLauncher.parseResult(requestCode, resultCode, intent);
        if ((result != null) && (result.getContents() != null)){
           searchEdit.setText(result.getContents());
        }
    }
}
