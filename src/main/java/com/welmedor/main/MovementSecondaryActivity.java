/*
 * Shows the product rows of one movement document as a table and keeps the
 * DOCUMENT_MOVEMENT_PRODUCT table in step with the screens it launches. The document GUID is read
 * from the sibling MovementPrimaryActivity, which the parent MovementActivity registers under the
 * tag "tag1". populateTable rebuilds the whole table from the database and records the ids of its
 * row checkboxes in checkBoxIds, which toggleSelectionMode then uses to show or hide them.
 * onActivityResult handles request code 1 (a product chosen in NomenclatureActivity) and codes 2
 * and 4 (edited cell values). After every write it calls populateTable again, so the table on
 * screen always reflects the stored rows.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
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

public class MovementSecondaryActivity extends Activity {
     ScrollView tableScroll;
     ImageView addButton;
     private ImageView pictureView;
     Button cancelButton;
     Button deleteButton;
     private final DecimalFormat twoDecimalFormat = new DecimalFormat("#0.00");
     List itemList = new ArrayList<>();

     /**
      * Runs a fresh query on every call, builds a new TableLayout and swaps it into the scroll
      * view. Result columns by index: 0 GUID, 1 ROWID, 2 NAME, 3 A04, 4 A05, 5 A06 (the product
      * A04*A05), 6 UNITS and 7 GUID_NOMENCLATURE. The cell loops run from 1 to getColumnCount()-2
      * (exclusive), so only indexes 1 to 5 become visible cells. Index 6 is used only for the unit
      * text, index 7 only as a tag, and index 0 tags every view with the row GUID.
      */
     final void populateTable(){
        // This cast chain requires the activity to be hosted inside MovementActivity, with a
        // MovementPrimaryActivity registered as "tag1". Without that host the cast or the lookup
        // fails before any query runs.
        String documentGuid = ((MovementPrimaryActivity)((MovementActivity)getParent()).getLocalActivityManager().getActivity("tag1")).documentGuid;
        final float scale = getResources().getDisplayMetrics().density;
        // Column widths are given in dp and turned into pixels with the screen density. For
        // example, at density 1.5 the 140 dp name column becomes 210 px. Only the first five
        // entries are read, through colWidths[i-1] with i from 1 to 5.
        int[] colWidths = new int[]{Math.round(22*scale),Math.round(140*scale),Math.round(60*scale),Math.round(60*scale),Math.round(70*scale),Math.round(70*scale),Math.round(70*scale),Math.round(70*scale)};
        int paddingLeft = Math.round(3*scale);
        int cellHeight;
        
         String queryString = "SELECT X1.GUID,X1.ROWID,X2.Name||'\r\n'||ifnull(X3.Name,'<Без характеристики>') AS NAME,X1.A04 AS A04,X1.A05 AS A05, X1.A04*X1.A05 AS A06,ifnull(X4.Name,'???') AS UNITS, X2.GUID AS GUID_NOMENCLATURE FROM DOCUMENT_MOVEMENT_PRODUCT AS X1" +
                 " LEFT JOIN CATALOG_NOMENCLATURE AS X2" +
                 " ON X2.GUID=X1.A01" +
                 " LEFT JOIN CATALOG_NOMENCLATURE_INFO AS X3" +
                 " ON X3.GUID=X1.A02" +
                 " LEFT JOIN CATALOG_UNITS AS X4" +
                 " ON X4.GUID=X1.A03" +
                 " WHERE X1.DocID=?";
         TableLayout table = new TableLayout(this);
         table.setGravity(Gravity.TOP);
         Cursor pageCursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery(queryString,new String[]{String.valueOf(documentGuid)});
         if (pageCursor != null){
              // Sized to the row count so that each row j can record the id of its checkbox. When
              // the cursor is null, the array from the previous build stays in place.
              checkBoxIds = new int[pageCursor.getCount()];
              int i;
              pageCursor.moveToFirst();
              for (int j = 0; j < pageCursor.getCount(); j++){
                     TableRow row = new TableRow(this);
                     row.setClickable(false);
                     row.setFocusable(false);
                     // Re-read for every row, so with fit-to-content each row can end up with its
                     // own height.
                     cellHeight = PrefsTrade.scaleByRowHeight(this, 45);
                     // a zero row height means: fit the row to its tallest cell
                     if (cellHeight == 0){
                         for (i = 1; i < pageCursor.getColumnCount()-2; i++){
                              TextView tv = new TextView(this);
                              tv.setWidth(colWidths[i-1]);
                              tv.setText(pageCursor.getString(i));
                              tv.measure(0, 0);            
                              int tvHeight = tv.getMeasuredHeight();
                              if (tvHeight > (cellHeight * scale)) {
                                  cellHeight = Math.round(tvHeight/scale);
                              }
                         }
                     }
                     
                    for (i = 1; i < pageCursor.getColumnCount()-2; i++){
                         TextView cell = new TextView(this);
                         cell.setTag(pageCursor.getString(0));
                         cell.setWidth(colWidths[i-1]);
                         cell.setHeight(Math.round(cellHeight*scale));
                         cell.setText(pageCursor.getString(i));
                         cell.setTextColor(Color.BLACK);
                         // The ROWID column is a vertical stack. The number fills the top half of
                         // the row height and a checkbox fills the bottom half, so both halves
                         // together match the other cells.
                         if (i == 1){
                             LinearLayout cellContainer = new LinearLayout(this);
                             cellContainer.setTag(pageCursor.getString(0));
                             cellContainer.setOrientation(LinearLayout.VERTICAL);
                             cellContainer.setBackgroundResource(DrawableIds.cellHeaderBackground);

                             cell.setGravity(Gravity.CENTER_HORIZONTAL);
                             cell.setHeight(Math.round(cellHeight*scale/2));

                             cell.setPadding(0, 0, 0, 0);
                             cellContainer.addView(cell);

                             CheckBox cb = new CheckBox(this);
                             cb.setId(666666 + j);


                             checkBoxIds[j] = 666666 + j;
                             int padding = Math.round(1*scale);
                             LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colWidths[i-1]-padding, Math.round(cellHeight*scale/2));
                             params.leftMargin = padding;                              
                             cb.setLayoutParams(params);
                             cb.setButtonDrawable(DrawableIds.checkBoxSelector);
                             cb.setTag(pageCursor.getString(0));
                             // INVISIBLE rather than GONE keeps the checkbox's space reserved, so
                             // the rows don't change height when selection mode shows the boxes.
                             cb.setVisibility(CheckBox.INVISIBLE);
                             cb.setOnCheckedChangeListener(new MovementCheckChangeListener(this));
                             cellContainer.addView(cb);
                             row.addView(cellContainer);
                         }
                         else{
                             cell.setBackgroundResource(DrawableIds.cellBackground);
                             cell.setClickable(false);
                             cell.setFocusable(false);
                             cell.setFocusable(true);
                             cell.setGravity(Gravity.LEFT);
                            // A05 and A06 are shown with two decimals and right-aligned. For
                            // example, 12.5 is shown as "12.50".
                            if ((pageCursor.getColumnName(i).equals("A05"))  ||  (pageCursor.getColumnName(i).equals("A06"))){
                                cell.setText(twoDecimalFormat.format(pageCursor.getDouble(i)));
                                cell.setGravity(Gravity.RIGHT);
                                cell.setPadding(paddingLeft, 0, paddingLeft, 0);
                            }
                            else{
                                cell.setPadding(paddingLeft, 0, 0, 0);
                            }
                             cell.setTag(TagKeys.rowGuid,pageCursor.getString(0));
                             cell.setTag(TagKeys.columnName,pageCursor.getColumnName(i));
                             // NAME and A04 cells get the same tags: the column name and value
                             // both come from column 3 (A04), plus the unit name and product GUID.
                             // So a tap on either cell goes to cellClickListener with A04 data.
                             // The A04 cell also shows its unit, for example "3 kg".
                             if ((pageCursor.getColumnName(i).equals("A04"))  ||  (pageCursor.getColumnName(i).equals("NAME"))){
                                 cell.setTag(TagKeys.columnName,pageCursor.getColumnName(3));
                                 cell.setTag(TagKeys.cellValue,pageCursor.getString(3));
                                 int index = pageCursor.getColumnIndex("UNITS");
                                 if (pageCursor.getColumnName(i).equals("A04")){
                                 cell.setText(pageCursor.getString(i) + " " + pageCursor.getString(index));
                                 }
                                 int indexUnits = pageCursor.getColumnIndex("UNITS");
                                 cell.setTag(TagKeys.units,pageCursor.getString(indexUnits));
                                 cell.setTag(TagKeys.nomenclatureGuid,pageCursor.getString(pageCursor.getColumnIndex("GUID_NOMENCLATURE")));
                                 cell.setOnClickListener(cellClickListener);
                             }
                             // The A05 cell stores its value as a Double, not a string, and opens
                             // the quantityClickListener editor instead.
                             if (pageCursor.getColumnName(i).equals("A05")){
                                 cell.setTag(TagKeys.cellValue,Double.valueOf(pageCursor.getDouble(i)));
                                 cell.setOnClickListener(quantityClickListener);
                             }
                             row.addView(cell);
                         }
                     }
                     table.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                     pageCursor.moveToNext();
              }
              // The cursor is closed only after every row has been built, because each cell reads
              // from the current cursor position.
              if (!pageCursor.isClosed()) {
                  pageCursor.close();
              }
         }
         tableScroll = ((ScrollView) findViewById(ViewIds.tableScroll));
         // Removing the old table first means repeated calls replace the content rather than
         // stacking tables in the scroll view.
         tableScroll.removeAllViews();
         tableScroll.addView(table, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.FILL_PARENT));
     }

     // switches between the normal view and the row selection mode
     static void toggleSelectionMode(MovementSecondaryActivity activity) {
         int i = 0;
         // The add button's visibility is the only mode flag. When it is visible, the screen is in
         // normal mode and this call enters selection mode. Otherwise this call goes back to
         // normal mode.
         if (activity.addButton.getVisibility() == View.VISIBLE) {
             activity.addButton.setVisibility(View.GONE);
             activity.cancelButton.setVisibility(View.VISIBLE);
             activity.deleteButton.setVisibility(View.VISIBLE);
             // Delete is enabled only when at least one row (and so one checkbox) exists.
             if (activity.checkBoxIds.length > 0) {
                 activity.deleteButton.setEnabled(true);
             } else {
                 activity.deleteButton.setEnabled(false);
             }
             for (int j = 0; j < activity.checkBoxIds.length; j++) {
                 View view = activity.tableScroll.findViewById(activity.checkBoxIds[j]);
                 if (view instanceof CheckBox) {
                     ((CheckBox) view).setVisibility(View.VISIBLE);
                     ((CheckBox) view).setChecked(false);
                 }
             }
             return;
         }
         activity.addButton.setVisibility(View.VISIBLE);
         activity.cancelButton.setVisibility(View.GONE);
         activity.deleteButton.setVisibility(View.GONE);
         for (; i < activity.checkBoxIds.length; i++) {
             View view = activity.tableScroll.findViewById(activity.checkBoxIds[i]);
             if (view instanceof CheckBox) {
                 ((CheckBox) view).setVisibility(View.INVISIBLE);
             }
         }
     }
     
      /**
       * Both dialog listeners are built during field initialisation, with this activity passed to
       * each, before onCreate runs.
       */
      DialogInterface.OnClickListener deleteDialogListener = new DeleteMovementSelectedListener(this);
     
      DialogInterface.OnClickListener confirmDialogListener = new DeleteMovementByDocListener(this);
     
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         if ((data != null)  &&  (requestCode == 1)){
             int goTo = data.getIntExtra("GO_TO", -1);
             if (goTo > 0){
                 if (goTo == StringIds2.addProduct){
                     addButton.performClick();
                 }
             }
             else {
                 // Kept so that the next opening of the product tree can start from the product
                 // chosen last.
                 lastNomenclatureGuid = data.getStringExtra("GUID_NOMENCLATURE");
                 String nameGuid = data.getStringExtra("GUID_NOMENCLATURE");
                 String infoGuid = data.getStringExtra("GUID_NOMENCLATURE_INFO");
                 // A missing GUID_NOMENCLATURE_INFO becomes an empty string, so that the A02=?
                 // match below compares against "" rather than against a null argument.
                 if (infoGuid == null){
                     infoGuid = "";
                 }
                 double price = data.getDoubleExtra("NOMENCLATURE_PRICE",0);
                 String unitsGuid = data.getStringExtra("GUID_NOMENCLATURE_UNITS");
                 boolean goTree = data.getBooleanExtra("GO_TREE", true);
                 int searchField = data.getIntExtra("SEARCH_FIELD", -1);
                 String documentGuid = ((MovementPrimaryActivity)((MovementActivity)getParent()).getLocalActivityManager().getActivity("tag1")).documentGuid;
                 String clause = "DocID=? AND A01=? AND A02=? AND A03=?";
                 String[] clauseArgs = new String[]{String.valueOf(documentGuid), String.valueOf(nameGuid), infoGuid, String.valueOf(unitsGuid)};
                 Double quantity = null;
                 // Rows with the same document, product, A02 and unit are merged into one. Their
                 // A04 values are summed, deleted and re-inserted as a single row with a new GUID.
                 // For example, two rows with A04 2 and 3 become one row with A04 5. SQL total()
                 // returns 0.0 when no rows match, so a first-time pick starts at 0.
                 Cursor totalCursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery("SELECT total(A04) FROM DOCUMENT_MOVEMENT_PRODUCT WHERE " + clause, clauseArgs);
                 if (totalCursor != null){
                     if (totalCursor.moveToFirst()){
                         quantity = totalCursor.getDouble(0);
                     }
                     totalCursor.close();
                 }
                 if (quantity == null){
                     quantity = 0d;
                 }
                 AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_MOVEMENT_PRODUCT WHERE " + clause, clauseArgs);
                 
                 String guid = AppUtils2.generateGuid("DOCUMENT_MOVE_PRODUCT");
                 String sqlReplace = "INSERT OR REPLACE INTO DOCUMENT_MOVEMENT_PRODUCT " +
              "(GUID,DocID,A01,A02,A03,A04) " +
              "VALUES (?,?,?,?,?,?)";
                 AppUtils2.dbHelper.getWritableDatabase().execSQL(sqlReplace, new Object[]{guid, clauseArgs[0], clauseArgs[1], clauseArgs[2], clauseArgs[3], quantity});
                 
                 try{
                     String nameText = nameGuid;
                     String unitsText = unitsGuid;
                     String queryString = "SELECT X2.Name||'\r\n'||ifnull(X3.Name,'<Без характеристики>') AS NAME,ifnull(X5.Name,'???') AS UNITS FROM DOCUMENT_MOVEMENT_PRODUCT AS X1" +
                           " LEFT JOIN CATALOG_NOMENCLATURE AS X2" +
                           " ON X2.GUID=X1.A01" +
                           " LEFT JOIN CATALOG_NOMENCLATURE_INFO AS X3" +
                           " ON X3.GUID=X1.A02" +
                           " LEFT JOIN CATALOG_UNITS AS X5" +
                           " ON X5.GUID=X1.A03" +
                           " WHERE X1.GUID='" + guid + "'";
                     // When the app's version code equals 31, a shorter query is used. It reads
                     // the product name without the A02 catalog join and substitutes "???" for a
                     // missing product name.
                     if (AppUtils2.getVersionCode(this) == 31){
                         queryString = "SELECT ifnull(X2.Name,'???'),ifnull(X5.Name,'???') FROM DOCUMENT_MOVEMENT_PRODUCT AS X1" +
                       " LEFT JOIN CATALOG_NOMENCLATURE AS X2" +
                       " ON X2.GUID=X1.A01" +
                       " LEFT JOIN CATALOG_UNITS AS X5" +
                       " ON X5.GUID=X1.A03" +
                       " WHERE X1.GUID='" + guid + "'";
                     }
                     Cursor pageCursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery(queryString,null);
                     // If the lookup returns no row, nameText and unitsText keep the raw GUIDs set
                     // above.
                     if ((pageCursor != null)  && (pageCursor.getCount() > 0)){
                         pageCursor.moveToFirst();
                         nameText = pageCursor.getString(0);
                         unitsText = pageCursor.getString(1);
                         pageCursor.close();
                     }
                     Intent intent = new Intent(getApplicationContext(), QuantityOtherActivity.class);
                     intent.putExtra("GUID",guid);
                     intent.putExtra("pageName", nameText);
                     intent.putExtra("PRICE", Double.toString(price));
                     intent.putExtra("UNITS", unitsText);
                     intent.putExtra("GO_TREE", goTree);
                     intent.putExtra("SEARCH_FIELD", searchField);
                     // A zero merged total sends COUNT "1" as the starting value, or "0" when the
                     // version code is 31. Any other total is passed unchanged, for example "5.0".
                     if (quantity == 0){
                         if (AppUtils2.getVersionCode(getApplicationContext()) == 31){
                             intent.putExtra("COUNT", "0");
                         }
                         else{
                             intent.putExtra("COUNT", "1");
                         }
                     }
                     else{
                         intent.putExtra("COUNT", Double.toString(quantity)); 
                     }
                     // Its result comes back with request code 4, which is handled in the branch
                     // below.
                     startActivityForResult(intent, 4);
                 }
                 catch (Exception e){
                     AppUtils2.sendLogInBackground("Ош.карточки: "+e.getLocalizedMessage(),this);
                 }
                 
                 // Runs right after startActivityForResult, so the merged row is shown before the
                 // quantity screen returns.
                 populateTable();
             }
         }
         else if ((data != null)  &&  ((requestCode == 2)  ||  (requestCode == 4))){
             String guid = data.getStringExtra("GUID");
             if (requestCode == 2){
                 String columnName = data.getStringExtra("COLUMN_NAME");
                 String columnValue = data.getStringExtra("COLUMN_VALUE");
                 // The column name comes from the result, so it is quoted as an SQL identifier
                 // with any embedded double quotes doubled. The value is cast to NUMERIC, so a
                 // text such as "3.5" is stored as a number.
                 String updateString = "UPDATE DOCUMENT_MOVEMENT_PRODUCT SET \"" + columnName.replace("\"", "\"\"") + "\"=CAST(? AS NUMERIC) WHERE " + "GUID=?";
                 AppUtils2.dbHelper.getWritableDatabase().execSQL(updateString, new Object[]{columnValue, guid});
             }
             if (requestCode == 4){
                 String price = data.getStringExtra("PRICE");
                 String quantity = data.getStringExtra("COUNT");
                 // Request 4 writes COUNT to A04 and PRICE to A05 together, both cast to NUMERIC.
                 String updateString = "UPDATE DOCUMENT_MOVEMENT_PRODUCT SET A04=CAST(? AS NUMERIC),A05=CAST(? AS NUMERIC) WHERE GUID=?";
                 AppUtils2.dbHelper.getWritableDatabase().execSQL(updateString, new Object[]{quantity, price, guid});
             }
             String unitsGuid = data.getStringExtra("UNITS");
             // A returned UNITS extra also replaces the row's unit (A03), with any apostrophes
             // removed.
             if ((unitsGuid != null) && ((requestCode == 2)  ||  (requestCode == 4))){
                 String updateString = "UPDATE DOCUMENT_MOVEMENT_PRODUCT SET A03=? WHERE GUID=?";
                 AppUtils2.dbHelper.getWritableDatabase().execSQL(updateString, new Object[]{unitsGuid.replaceAll("'", ""), guid});
             }
             populateTable();
             // When GO_TREE is set, the product tree opens again with request code 1. Choosing a
             // product, editing the quantity and choosing the next product can repeat until a
             // result arrives without GO_TREE.
             if (data.getBooleanExtra("GO_TREE", false)){
                 Intent intent = new Intent(this,NomenclatureActivity.class);
                 intent.putExtra("parent", StringIds2.nomenclatureRoot);
                 if (lastNomenclatureGuid != null){
                     intent.putExtra("lastNomenclatureGUID", lastNomenclatureGuid);
                 }
                 startActivityForResult(intent,1);
             }
         }
     }
     
     
     private View.OnClickListener cellClickListener = new OpenMovementQuantityListener(this);

     private View.OnClickListener quantityClickListener = new OpenMovementQuantityWithPageListener(this);
     
     /**
      * Starts empty, so toggleSelectionMode can run safely before any rows are built.
      * populateTable replaces it on every build.
      */
     int[] checkBoxIds = new int[0];
     
     private DialogInterface.OnClickListener backDialogListener = new MovementSecondaryConfirmListener(this);
     
     @Override
     public void onBackPressed() {
         AppUtils2.showConfirmDialog(this,backDialogListener);
     }
     
      @Override
      protected void onCreate(Bundle savedInstanceState){
         super.onCreate(savedInstanceState);

         setContentView(LayoutRes.movementSecondary);
         tableScroll = ((ScrollView)MovementSecondaryActivity.this.findViewById(ViewIds.tableScroll));

         addButton = ((ImageView)findViewById(ViewIds.addButton));
         addButton.setOnClickListener(new OpenMovementNomenclatureListener(this));
         
         pictureView = ((ImageView)findViewById(ViewIds.pictureButton));
         pictureView.setOnClickListener(new ReloadMovementListener(this));
         
         cancelButton = (Button)findViewById(ViewIds.cancelButton);
         cancelButton.setOnClickListener(new ConfirmDeleteSelectedMovementListener(this));
         
         deleteButton = (Button)findViewById(ViewIds.deleteButton);
         deleteButton.setOnClickListener(new ConfirmDeleteAllMovementListener(this));

         populateTable();
     }

      /**
       * Null until the first product is picked, and then the extra is not added to the tree
       * intent.
       */
      String lastNomenclatureGuid = null;
}
