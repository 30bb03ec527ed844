/*
 * Edits one goods row in the trade database, or creates a new one when the launching intent
 * carries no "GUID" extra. onCreate fills the form from the database or, for a new record, from a
 * saved Bundle. It also sets editState, which decides whether inputs are enabled, whether Save is
 * offered and whether leaving asks for confirmation. saveGood turns the form into an UPDATE or
 * INSERT and then broadcasts "refresh_tree" with the good's GUID. A camera result with request
 * code 1337 is handed to PhotoSaveTask, and while the screen is resumed a delayed PhotoListLoader
 * is posted to refresh the photo gallery.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvetec.other.ItemAdapter;
import com.selvetec.other.NamedItem;
import com.selvetec.sync.PhotoSaveTask;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;

public class seller_edit_goods extends Activity
{
	  /**
	   * Null while the record has never been saved; saveGood replaces it with the generated GUID
	   * after the first insert, so every later save becomes an UPDATE of that row.
	   */
	  String goodGuid;
	  private int editState; // 0, 1 - редактирование разрешено
	                         // 2 - запрет на редактирование
	  					     
	  private ImageView addPhotoView;
	  /**
	   * These views have package-private access, so other classes in this package can reach them
	   * directly.
	   */
	  TextView photoCountView;
	  TextView galleryLabelView;
	  Gallery galleryView;
	  Spinner categorySpinner;
	  private Spinner unitsSpinner;
	  private AutoCompleteTextView categoryInput;
	  
      EditText nameEdit;
	  private EditText codeEdit;
	  private EditText countEdit;
	  private EditText priceEdit;
	  private EditText descriptionEdit;
	  private EditText commentEdit;
	 
	@Override
	public void onCreate(Bundle sa)
	{
      super.onCreate(sa);
      setContentView(R.layout.seller_edit_goods);
      // photoUri is restored before anything else, so a camera result that arrives after the
      // activity was recreated still finds the file it was shot to.
      if (sa != null) photoUri = sa.getParcelable("photoUri");
      
      categorySpinner = (Spinner)findViewById(R.id.spinnerCategory);
      unitsSpinner = (Spinner)findViewById(R.id.spinnerUnits);
      nameEdit = (EditText) findViewById(R.id.editTextName);
      codeEdit = (EditText) findViewById(R.id.editTextCode);
      countEdit = (EditText) findViewById(R.id.editTextCount);
      priceEdit = (EditText) findViewById(R.id.editTextPrice);
      descriptionEdit = (EditText) findViewById(R.id.editTextDescription);
      commentEdit = (EditText) findViewById(R.id.editTextComment);
      addPhotoView = (ImageView)findViewById(R.id.imageAddPhoto);
      photoCountView = (TextView)findViewById(R.id.textViewPhotoCount);
      
      categoryInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewCategory);
      galleryLabelView = (TextView) findViewById(R.id.textViewGallery);
      galleryView = (Gallery) findViewById(R.id.galleryPhotos);
      
      // Each label appends the parent category in parentheses, e.g. "Milk (Dairy)"; because
      // concatenating with NULL gives NULL in SQLite, ifnull drops the suffix for top-level
      // categories.
      ItemAdapter categoryAdapter = AppUtils.createTableAdapter(this, "goods_categories AS GC1 LEFT JOIN goods_categories AS GC2 ON GC2.GUID=GC1.ParGuid", "GC1.GUID", "GC1.Name||ifnull(' ('||GC2.Name||')','')", null);  
      categorySpinner.setAdapter(categoryAdapter);
      ItemAdapter unitsAdapter = AppUtils.createTableAdapter(this, "goods_units", "GUID", "Name", null);  
      unitsSpinner.setAdapter(unitsAdapter);
      
      editState = 0;
      goodGuid = getIntent().getStringExtra("GUID");
      if (goodGuid != null){
    	// Only the first row is read; if no row matches, the form stays empty but the GUID is
    	// kept, so a later save still targets that GUID.
    	Cursor c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT Name,Code,Rest,Price,CatGuid,UnitsGuid,Description,Comment" +
    			" FROM goods WHERE GUID=?;", new String[]{goodGuid});
      	if (c != null){
      	  if (c.getCount() > 0){
      	    c.moveToFirst();
      	    nameEdit.setText(c.getString(0));
      	    codeEdit.setText(c.getString(1));
      	    countEdit.setText(c.getString(2));
      	    priceEdit.setText(c.getString(3));
      	    // The stored CatGuid and UnitsGuid are turned into spinner positions through the
      	    // adapters' findIndexByCode rather than by matching labels.
      	    categorySpinner.setSelection(categoryAdapter.findIndexByCode(c.getString(4)));
      	    unitsSpinner.setSelection(unitsAdapter.findIndexByCode(c.getString(5)));
      	    descriptionEdit.setText(c.getString(6));
      	    commentEdit.setText(c.getString(7));
      	  }
      	}
      	if (c != null && !c.isClosed()) c.close();
      	// The GUID prefix alone decides editability: a GUID starting with "00000001-0000-" stays
      	// editable (state 1), and any other existing record is shown with every input disabled
      	// (state 2).
      	if (goodGuid.startsWith("00000001-0000-"))
      		editState = 1;
      	else { 
            editState = 2;
            categoryInput.setFocusable(false);
      	    categoryInput.setEnabled(false);
            nameEdit.setFocusable(false);
    	    nameEdit.setEnabled(false);
      	    codeEdit.setFocusable(false);
      	    codeEdit.setEnabled(false);
      	    countEdit.setFocusable(false);
      	    countEdit.setEnabled(false);
      	    priceEdit.setFocusable(false);
      	    priceEdit.setEnabled(false);
      	    categorySpinner.setFocusable(false);
      	    categorySpinner.setEnabled(false);
      	    unitsSpinner.setFocusable(false);
      	    unitsSpinner.setEnabled(false);
      	    descriptionEdit.setFocusable(false);
      	    descriptionEdit.setEnabled(false);
      	    commentEdit.setFocusable(false);
      	    commentEdit.setEnabled(false);
      	}
      } else if ((sa != null) && (sa.keySet() != null)){
    	// This branch runs only for a new record after recreation; each value is restored only if
    	// its key was written by onSaveInstanceState.
    	if (sa.keySet().contains("editTextName")) nameEdit.setText(sa.getString("editTextName"));
      	if (sa.keySet().contains("editTextCode")) codeEdit.setText(sa.getString("editTextCode"));
      	if (sa.keySet().contains("editTextCount")) countEdit.setText(sa.getString("editTextCount"));
      	if (sa.keySet().contains("editTextPrice")) priceEdit.setText(sa.getString("editTextPrice"));
      	if (sa.keySet().contains("editTextDescription")) descriptionEdit.setText(sa.getString("editTextDescription"));
      	if (sa.keySet().contains("editTextComment")) commentEdit.setText(sa.getString("editTextComment"));
    	// Spinners are restored from the saved codes, not positions, so the selection stays
    	// correct even if the lookup adapters are rebuilt in a different order.
    	if (sa.keySet().contains("spinnerCategory"))
    		categorySpinner.setSelection(categoryAdapter.findIndexByCode(sa.getString("spinnerCategory")));
    	if (sa.keySet().contains("spinnerUnits"))
    		unitsSpinner.setSelection(unitsAdapter.findIndexByCode(sa.getString("spinnerUnits")));
    	// A GUID in the Bundle means the new record was already inserted before recreation, so it
    	// is adopted and the next save updates it instead of inserting a duplicate; editState
    	// stays 0 unless the prefix matches, and both values keep the form editable.
    	if (sa.keySet().contains("GUID")){
    	  goodGuid = sa.getString("GUID");
          if ((goodGuid != null) && (goodGuid.startsWith("00000001-0000-")))
        	editState = 1;
    	}
      }
      // The add-photo click is wired regardless of editState, so read-only records can still
      // receive photos.
      addPhotoView.setOnClickListener(new GoodsPhotoClickListener(this));
      if (editState < 2){ // биндим AutoCompleteTextView
        // The same label expression as the category spinner is used, so a picked suggestion
        // matches a spinner item's text; the list is sorted by category name, then parent name.
        String[] additionalProjection = AppUtils.queryStrings(AppUtils.tradeDbHelper, "SELECT GC1.Name||ifnull(' ('||GC2.Name||')','') FROM goods_categories AS GC1 LEFT JOIN goods_categories AS GC2 ON GC2.GUID=GC1.ParGuid ORDER BY GC1.Name, GC2.Name");
        ArrayAdapter<String> catNamesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, additionalProjection);
        categoryInput.setAdapter(catNamesAdapter);
        categoryInput.setOnItemClickListener(new SpinnerItemClickListener(this, categoryAdapter));
      }
      galleryView.setOnItemClickListener(new GalleryItemClickListener(this));
    }
	
	/**
	 * Returns true only after the database write succeeds; an empty name shows an error and
	 * returns false without touching the database.
	 */
	final boolean saveGood() 
	{
	   boolean result = false;
	   
	   String CatGuid = "NULL";
	   // Holds either the SQL literal NULL or a quoted GUID, because the value is placed directly
	   // into the statement text.
	   if (categorySpinner.getSelectedItem() != null) CatGuid = "'"+((NamedItem)categorySpinner.getSelectedItem()).getCode()+"'";
	   String UnitsGuid = "NULL";
	   if (unitsSpinner.getSelectedItem() != null) UnitsGuid = "'"+((NamedItem)unitsSpinner.getSelectedItem()).getCode()+"'";
	   String Price = "0";
	   // Text that AppUtils.isNumber rejects is written as 0; accepted text has its comma turned
	   // into a dot, so "12,5" would be stored as 12.5.
	   if (AppUtils.isNumber(priceEdit.getText().toString())) Price = priceEdit.getText().toString().replace(',','.');
	   String Rest = "0";
	   if (AppUtils.isNumber(countEdit.getText().toString())) Rest = countEdit.getText().toString().replace(',','.');
	   // Single quotes are doubled so the text stays inside its SQL literal, e.g. O'Neil becomes
	   // O''Neil; NameUpper gets the upper-cased name, which seller_goods searches with LIKE.
	   String Name = nameEdit.getText().toString().trim().replaceAll("'","''");
	   String Code = codeEdit.getText().toString().trim().replaceAll("'","''");
	   String Description = descriptionEdit.getText().toString().trim().replaceAll("'","''");
	   String Comment = commentEdit.getText().toString().trim().replaceAll("'","''");
		
       if (Name.length() == 0){
         AppUtils.showMessage(this, getString(R.string.trade_error)+": "+getString(R.string.trade_edit_name)+"!", true);
       } else {
    	 // Only the GUID is a bound parameter; all other values are already formatted into the SQL
    	 // text above.
    	 String query = "UPDATE goods SET Name='"+Name+"', Code='"+Code+"', Rest="+Rest+", Price="+Price
    			 		+", CatGuid="+CatGuid+", UnitsGuid="+UnitsGuid+", NameUpper='"+Name.toUpperCase()+"', Description='"
    			 		+Description+"', Comment='"+Comment+"'"+" WHERE GUID=?";
    	 Object[] bindArgs = new Object[]{goodGuid};
    	 String newGuid = null;
    	 // A new record gets a GUID from AppUtils.generateGuid("goods"), and the INSERT has no
    	 // '?', so the bind array must be empty.
    	 if (goodGuid == null){
           bindArgs = new Object[0];
           newGuid = AppUtils.generateGuid("goods");
           query = "INSERT INTO goods (GUID,Name,Code,Rest,Price,CatGuid,UnitsGuid,NameUpper,Description,Comment) VALUES('"
        		   	+newGuid+"','"+Name+"','"+Code+"',"+Rest+","+Price+","+CatGuid+","+UnitsGuid+",'"+Name.toUpperCase()+"','"
        		   	+Description+"','"+Comment+"')";
    	 }
    	 try {
    	   AppUtils.tradeDbHelper.getWritableDatabase().execSQL(query, bindArgs);
           AppUtils.showMessage(this, getString(android.R.string.ok), true);
           // Adopting the new GUID here turns the next save into an UPDATE and lets the broadcast
           // below carry the real GUID.
           if (newGuid != null) goodGuid = newGuid;
           // seller_goods listens for "refresh_tree"; the extra lets it reselect this good after
           // rebuilding its tree.
           Intent intent = new Intent("refresh_tree");
           intent.putExtra("lastGoodGUID", goodGuid); 
           sendBroadcast(intent);
           result = true;
    	 }catch (Exception e){
    	   AppUtils.showMessage(this, getString(R.string.trade_error)+": "+e.getLocalizedMessage(), true);
           gps_timer.logAsync("Ош.saveGood: "+e.getLocalizedMessage(), 0);		 
    	 }
       }
       return result;
	}
	
	// Выход из активити или закрытие карточки, сохранение
	private void confirmExit()
    {
     // Editable forms ask whether to save before leaving and pass both dialog listeners; a
     // read-only form (state 2) closes at once.
     EditGoodsDialogListener ocl = new EditGoodsDialogListener(this);
     CloseEditGoodsListener closeListener = new CloseEditGoodsListener(this);
     if (editState < 2)   
       AppUtils.showConfirmDialog(this, getString(R.string.save_goods_before_exit), ocl, closeListener, android.R.drawable.ic_dialog_alert);
     else finish();
    } 
	
	 /**
	  * File location of the photo being taken; it is saved in onSaveInstanceState so it survives
	  * recreation while the camera is open.
	  */
	 public Uri photoUri;
	 /**
	  * Delivers the delayed PhotoListLoader on the main thread; onPause clears it.
	  */
	 private final Handler photoListHandler = new Handler();
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
		 gps_timer.logAsync("Конец съемки ["+Integer.toString(requestCode)+", "+Integer.toString(resultCode)+"]", 0);
		 
		 // Only request code 1337 with RESULT_OK starts a save; cancelled or other results are
		 // just logged.
		 if ((requestCode == 1337) && (resultCode == Activity.RESULT_OK))
		 {
			gps_timer.logAsync("Удачное фото", 0);
			PhotoSaveTask pst = new PhotoSaveTask(this);
			// The save runs on the thread-pool executor, so it can run in parallel with other
			// AsyncTasks instead of waiting behind them on the serial executor.
			pst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppUtils.getPhotoPath(photoUri, this), getString(R.string.goods), goodGuid);
		 }
	 }
	 
     @Override
     public void onBackPressed()
     {
      // Back goes through confirmExit, so an editable form is never left without the save prompt.
      confirmExit();
     }
	    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
      super.onCreateOptionsMenu(menu);
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.menu_trade_table_edit, menu);
      return true;
	}
		   
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	   boolean result = true;
	   switch (item.getItemId()){
	     // Menu items are matched by string resource ids used as item ids; Save closes the screen
	     // only when saveGood returns true.
	     case R.string.menu_exit:
	       confirmExit();
	       break;
	     case R.string.zone_save:
	       if (saveGood()) finish();
           result = true;
           break;				            				
	     default:
           result=false;	           
	   }
	   return result;
	}
	
  	@Override
  	public boolean onPrepareOptionsMenu(Menu menu)
	{
	  // Save is disabled for read-only records (state 2), matching the disabled inputs.
	  MenuItem tmp = menu.findItem(R.string.zone_save);
      if (tmp != null){
        if (editState < 2) tmp.setEnabled(true);
        else tmp.setEnabled(false);
      }
      return true;
    } 
  	  	
	@Override
	protected void onResume()
	{
      super.onResume();
	  // The photo list is reloaded 1500 ms after every resume, including the return from the
	  // camera.
	  photoListHandler.postDelayed(new PhotoListLoader(this), 1500);
	}
	
	@Override
	protected void onPause()
	{
      super.onPause();
	  // Pending loaders are removed so none run while the activity is paused.
	  photoListHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
      super.onSaveInstanceState(outState);
      // The GUID is stored only when present; onCreate reads it back only in the branch for a new
      // record.
      if (goodGuid != null) outState.putString("GUID",goodGuid);	  
      outState.putString("editTextName", nameEdit.getText().toString());
      outState.putParcelable("photoUri", photoUri);
      outState.putString("editTextCode", codeEdit.getText().toString());
      outState.putString("editTextCount", countEdit.getText().toString());
      outState.putString("editTextPrice", priceEdit.getText().toString());
      outState.putString("editTextDescription", descriptionEdit.getText().toString());
      outState.putString("editTextComment", commentEdit.getText().toString());
      // Codes are saved instead of positions, so onCreate restores the selection through
      // findIndexByCode.
      if (categorySpinner.getSelectedItem() != null) outState.putString("spinnerCategory", ((NamedItem)categorySpinner.getSelectedItem()).getCode());
      if (unitsSpinner.getSelectedItem() != null) outState.putString("spinnerUnits", ((NamedItem)unitsSpinner.getSelectedItem()).getCode());
	}
}
