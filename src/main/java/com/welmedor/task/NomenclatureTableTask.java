/*
 * Builds a header row and a table of nomenclature rows from the local SQLite database on a
 * background thread. It then puts them into the activity's header table and scroll view on the UI
 * thread. Only a NomenclatureActivity gets a query; any other activity gets an empty header and
 * table. The main query lists the info rows belonging to guid with name, rest label and price; if
 * it finds none, a fallback query shows the nomenclature item itself with the same column layout.
 * Each row's first cell carries GUID, price, units and rest as tags, which the click listeners
 * read to return the selection or show prices.
 */
package com.welmedor.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welmedor.main.DrawableIds;
import com.welmedor.main.NomenclatureActivity;
import com.welmedor.main.AppUtils2;
import com.welmedor.main.StringIds2;
import com.welmedor.main.TagKeys;
import com.welmedor.main.ViewIds;
import com.welmedor.prefs.PrefsTrade;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class NomenclatureTableTask extends AsyncTask {
   /**
    * At least one integer digit and exactly two decimals: 5 shows as 5.00, 1234.5 as 1234.50.
    */
   private final DecimalFormat priceFormat = new DecimalFormat("#0.00");
   private boolean showProgress = true;
   private Context context = null;
   /**
    * Package-visible so the row click listeners can reach the activity and the item GUID.
    */
   Activity activity = null;
   private TableRow headerRow = null;
   private TableLayout dataTable = null;
   String guid = null;
   private ProgressDialog progressDialog;
   /**
    * Set in doInBackground; when true, onPostExecute clicks a lone row on a picking screen so the
    * selection returns at once.
    */
   private boolean autoSelectSingle = false;


   /**
    * Strings and row views use the application context; the progress dialog is built on the
    * activity itself.
    */
   public NomenclatureTableTask(Activity activity, String guid) {
      super();
      this.activity = activity;
      this.context = this.activity.getApplicationContext();
      this.showProgress = true;
      this.guid = guid;
   }

   protected final Object doInBackground(Object ... params) {
      String[] headers = new String[0];
      Float[] widths = new Float[0];
      float density = this.activity.getResources().getDisplayMetrics().density;
      // 3 dp in pixels, e.g. density 2.0 gives 6 px of cell padding.
      int padding = Math.round(3.0F * density);
      String query;
      String[] queryArgs = null;
      View.OnClickListener listener;
      if(this.activity instanceof NomenclatureActivity) {
         // Auto-select turns on when this stored constant equals "1" or when the skip-good-info
         // preference is set.
         String autoSelect = AppUtils2.getConstant1C(this.context, "6E9470DB-C618-4BF8-B510-D1E39E2217F6");
         if(autoSelect != null && autoSelect.equals("1")) {
            this.autoSelectSingle = true;
         }

         if(!this.autoSelectSingle && PrefsTrade.isSkipGoodInfo(this.context)) {
            this.autoSelectSingle = true;
         }

         // Quotes in the price type GUID are doubled to stay inside the SQL literal. A missing or
         // non-integer code becomes "0", which also keeps the code pasted into the query numeric.
         String priceCode = AppUtils2.getTableStringValue(this.context, (new StringBuilder("SELECT Code FROM PRICE_TYPE WHERE GUID='")).append(String.valueOf(((NomenclatureActivity)this.activity).priceTypeGuid).replace("'", "''")).append("'").toString());
         if(priceCode == null || !AppUtils2.isInteger(priceCode)) {
            priceCode = "0";
         }

         // Arguments must follow the order of the ? marks: the T2 join GUID, up to two PARAMS
         // values for the X9 IN list, then the WHERE GUID. E.g. PARAMS {"a", null} gives IN (?)
         // with args [guid, "a", guid].
         String[] extraParams = this.activity.getIntent().getStringArrayExtra("PARAMS");
         List<String> placeholders = new ArrayList<>();
         List<String> args = new ArrayList<>();
         args.add(String.valueOf(this.guid));
         if(extraParams != null && extraParams.length > 0 && extraParams[0] != null) {
            placeholders.add("?");
            args.add(extraParams[0]);
         }

         if(extraParams != null && extraParams.length > 1 && extraParams[1] != null) {
            placeholders.add("?");
            args.add(extraParams[1]);
         }

         // With no PARAMS the list becomes IN ('') so the statement stays valid SQL.
         if(placeholders.size() == 0) {
            placeholders.add("''");
         }

         args.add(String.valueOf(this.guid));
         queryArgs = args.toArray(new String[0]);

         String paramList = TextUtils.join(",", placeholders);
         headers = new String[]{this.context.getString(StringIds2.nameTitle), this.context.getString(StringIds2.restTitle), this.context.getString(StringIds2.priceTitle)};
         widths = new Float[]{Float.valueOf(0.6F), Float.valueOf(0.2F), Float.valueOf(0.2F)};
         // Columns are ROWID, GUID, name, rest label, price, units, rest, A038, A090 and
         // row_color. Only indexes 2 to 4 are drawn, matching the three headers and widths. Rest
         // is the larger of T2.A011 and T1.A04; price falls back from info price to item price to
         // 0; color falls back from the X9 match to the X10 row to ''.
         query = (new StringBuilder("SELECT T1.ROWID, T1.GUID, T1.Name, T1.A04||ifnull(' '||T3.Name,\'\') AS rest_label, ifnull(ifnull(T4.A01,T5.A01),0) AS price, T3.GUID AS units, CASE WHEN T2.A011>T1.A04 THEN T2.A011 ELSE T1.A04 END AS rest, T1.A038 AS A038, 0 AS A090, ifnull(ifnull(X9.A03,X10.A03),'') AS row_color FROM CATALOG_NOMENCLATURE_INFO AS T1 LEFT JOIN CATALOG_NOMENCLATURE AS T2 ON T2.GUID=?")).append(" LEFT JOIN CATALOG_UNITS AS T3 ON T3.GUID=T2.A06").append(" LEFT JOIN CATALOG_NOMENCLATURE_INFO_PRICE AS T4 ON T4.Code=\'").append(priceCode).append("\' AND T4.CtlgID=T1.GUID").append(" LEFT JOIN CATALOG_NOMENCLATURE_PRICE AS T5 ON T5.Code=\'").append(priceCode).append("\' AND T5.CtlgID=T2.GUID").append(" LEFT JOIN CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS AS X9 ON X9.A01 IN (").append(paramList).append(") AND (X9.A02=T1.GUID OR X9.A02=T2.GUID) AND X9.A04=0").append(" LEFT JOIN CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS AS X10 ON (X10.A02=T1.GUID OR X10.A02=T2.GUID) AND X10.A04=1").append(" WHERE T1.A02=?").toString();
         // Rows return the selection when opened from a picking screen, otherwise they show prices
         if(this.activity.getIntent().getIntExtra("parent", 0) != StringIds2.resultParentFirst && this.activity.getIntent().getIntExtra("parent", 0) != StringIds2.resultParentSecond && this.activity.getIntent().getIntExtra("parent", 0) != StringIds2.resultParentThird) {
            listener = new PriceInfoClickListener(this);
         } else {
            listener = new ResultClickListener(this);
         }
      } else {
         query = null;
         listener = null;
      }

      this.headerRow = new TableRow(this.context);
      // Gravity 3 is left; 17 below centers the header text, and 48 puts the table at the top.
      this.headerRow.setGravity(3);

      for(int column = 0; column < headers.length; ++column) {
         TextView headerView = new TextView(this.context);
         // Each column gets its share of the screen width, e.g. 0.6 of 1080 px is 648 px.
         headerView.setWidth(Math.round((float)this.activity.getResources().getDisplayMetrics().widthPixels * widths[column].floatValue()));
         headerView.setHeight(Math.round(45.0F * density));
         headerView.setText(headers[column]);
         headerView.setTextColor(Color.rgb(28, 152, 208));
         // Style 3 is bold italic.
         headerView.setTypeface(Typeface.defaultFromStyle(3), 3);
         headerView.setPadding(3, 3, 3, 3);
         headerView.setGravity(17);
         headerView.setBackgroundResource(DrawableIds.headerCellBackground);
         this.headerRow.addView(headerView);
      }

      this.dataTable = new TableLayout(this.context);
      this.dataTable.setGravity(48);
      if(query != null) {
         Cursor cursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, queryArgs);
         if(cursor != null) {
            // No info rows: fall back to the nomenclature item itself
            if(cursor.getCount() == 0 && this.activity instanceof NomenclatureActivity) {
               cursor.close();
               String priceCode = AppUtils2.getTableStringValue(this.context, (new StringBuilder("SELECT Code FROM PRICE_TYPE WHERE GUID='")).append(String.valueOf(((NomenclatureActivity)this.activity).priceTypeGuid).replace("'", "''")).append("'").toString());
               if(priceCode == null || !AppUtils2.isInteger(priceCode)) {
                  priceCode = "0";
               }

               String[] extraParams = this.activity.getIntent().getStringArrayExtra("PARAMS");
               List<String> placeholders = new ArrayList<>();
               List<String> args = new ArrayList<>();
               if(extraParams != null && extraParams.length > 0 && extraParams[0] != null) {
                  placeholders.add("?");
                  args.add(extraParams[0]);
               }

               if(extraParams != null && extraParams.length > 1 && extraParams[1] != null) {
                  placeholders.add("?");
                  args.add(extraParams[1]);
               }

               if(placeholders.size() == 0) {
                  placeholders.add("''");
               }

               args.add(String.valueOf(this.guid));

               // Rest and A090 both come from the item row, whereas the main query fixes A090 at
               // 0.
               String fallbackQuery = (new StringBuilder("SELECT T1.ROWID, \'\', T1.Name, T1.A011||ifnull(' '||T2.Name,\'\') AS rest_label, ifnull(T3.A01,0) AS price, T2.GUID AS units, T1.A011 As rest, T1.A038 AS A038, T1.A090 AS A090, ifnull(ifnull(X9.A03,X10.A03),'') AS row_color FROM CATALOG_NOMENCLATURE AS T1 LEFT JOIN CATALOG_UNITS AS T2 ON T2.GUID=T1.A06 LEFT JOIN CATALOG_NOMENCLATURE_PRICE AS T3 ON T3.Code=\'")).append(priceCode).append("\' AND T3.CtlgID=T1.GUID").append(" LEFT JOIN CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS AS X9 ON X9.A01 IN (").append(TextUtils.join(",", placeholders)).append(") AND X9.A02=T1.GUID AND X9.A04=0").append(" LEFT JOIN CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS AS X10 ON X10.A02=T1.GUID AND X10.A04=1").append(" WHERE T1.GUID=?").toString();
               cursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery(fallbackQuery, args.toArray(new String[0]));
            }

            cursor.moveToFirst();

            for(int row = 0; row < cursor.getCount(); ++row) {
               TableRow tableRow = new TableRow(this.context);
               tableRow.setClickable(true);
               tableRow.setFocusable(true);
               tableRow.setBackgroundResource(DrawableIds.rowBackground);
               // A result of 0 means no fixed height, so the row grows to its tallest cell;
               // heights here are in dp.
               int rowHeight = PrefsTrade.scaleByRowHeight(this.context, 34);
               if(rowHeight == 0) {
                  // No fixed height set: use the tallest measured cell
                  for(int column = 2; column < cursor.getColumnCount() - 5; ++column) {
                     TextView measureView = new TextView(this.context);
                     measureView.setWidth(Math.round((float)this.activity.getResources().getDisplayMetrics().widthPixels * widths[column - 2].floatValue()));
                     measureView.setText(cursor.getString(column));
                     measureView.measure(0, 0);
                     int measuredHeight = measureView.getMeasuredHeight();
                     if((float)measuredHeight > (float)rowHeight * density) {
                        rowHeight = Math.round((float)measuredHeight / density);
                     }
                  }
               }

               for(int column = 2; column < cursor.getColumnCount() - 5; ++column) {
                  TextView cellView = new TextView(this.context);
                  // Every cell is tagged, but the click listeners read only the first cell of the
                  // row.
                  cellView.setTag(cursor.getString(1));
                  if(cursor.getColumnIndex("price") >= 0) {
                     cellView.setTag(TagKeys.priceTag, Double.valueOf(cursor.getDouble(cursor.getColumnIndex("price"))));
                  }

                  if(cursor.getColumnIndex("units") >= 0) {
                     cellView.setTag(TagKeys.unitsTag, cursor.getString(cursor.getColumnIndex("units")));
                  }

                  if(cursor.getColumnIndex("rest") >= 0) {
                     cellView.setTag(TagKeys.restTag, Double.valueOf(cursor.getDouble(cursor.getColumnIndex("rest"))));
                  }

                  cellView.setWidth(Math.round((float)this.activity.getResources().getDisplayMetrics().widthPixels * widths[column - 2].floatValue()));
                  cellView.setHeight(Math.round((float)rowHeight * density));
                  cellView.setText(cursor.getString(column));
                  // Color precedence, last wins: black, then row_color if non-empty, then red for
                  // A038 = 1, then magenta for A090 = 1.
                  cellView.setTextColor(-16777216);
                  // row_color is never null because both queries wrap it in ifnull(..., '').
                  if(cursor.getColumnIndex("row_color") >= 0 && cursor.getString(cursor.getColumnIndex("row_color")).length() > 0) {
                     cellView.setTextColor(AppUtils2.parseColor(cursor.getString(cursor.getColumnIndex("row_color"))));
                  }

                  if(cursor.getInt(cursor.getColumnIndex("A038")) == 1) {
                     cellView.setTextColor(-65536);
                  }

                  if(cursor.getInt(cursor.getColumnIndex("A090")) == 1) {
                     cellView.setTextColor(-65281);
                  }

                  cellView.setBackgroundResource(DrawableIds.cellBackground);
                  cellView.setGravity(3);
                  cellView.setPadding(padding, 0, 0, 0);
                  // The price column is shown through priceFormat, right-aligned (gravity 5) with
                  // padding on both sides.
                  if(cursor.getColumnName(column).equals("price")) {
                     cellView.setText(this.priceFormat.format(cursor.getDouble(column)));
                     cellView.setGravity(5);
                     cellView.setPadding(padding, 0, padding, 0);
                  } else {
                     cellView.setText(cursor.getString(column));
                  }

                  tableRow.addView(cellView);
               }

               tableRow.setOnFocusChangeListener(new EmptyFocusListener(this));
               tableRow.setOnClickListener(listener);
               // -2 is WRAP_CONTENT for both dimensions.
               this.dataTable.addView(tableRow, new TableLayout.LayoutParams(-2, -2));
               cursor.moveToNext();
            }

            cursor.close();
            // The table reaches onPostExecute through the fields, not through the result.
            return null;
         }
      }

      return null;
   }

   /**
    * A non-null result is logged and, with showProgress, also shown in a dialog. Then the built
    * views replace whatever the header table and scroll view held.
    */
   protected final void onPostExecute(Object result) {
      String error = (String) result;
      super.onPostExecute(error);
      if(error != null) {
         AppUtils2.sendLogInBackground((new StringBuilder("Ош.AsyncTableFormBD: ")).append(error).toString(), this.context);
         if(this.showProgress) {
            AppUtils2.showInfoDialog((new StringBuilder(String.valueOf(error))).append("!").toString(), (String)null, this.context);
         }
      }

      if(this.headerRow != null) {
         TableLayout headerTable = (TableLayout)this.activity.findViewById(ViewIds.headerTable);
         headerTable.removeAllViews();
         headerTable.setGravity(48);
         headerTable.addView(this.headerRow, new TableLayout.LayoutParams(-2, -2));
      }

      if(this.dataTable != null) {
         ScrollView scrollView = (ScrollView)this.activity.findViewById(ViewIds.tableScroll);
         scrollView.removeAllViews();
         scrollView.addView(this.dataTable, new TableLayout.LayoutParams(-2, -1));
         // This needs auto-select on, exactly one row, and a parent extra naming a picking screen.
         // The click goes to ResultClickListener, which returns the row and finishes the activity.
         if(this.autoSelectSingle && this.dataTable.getChildCount() == 1 && (this.activity.getIntent().getIntExtra("parent", 0) == StringIds2.resultParentFirst || this.activity.getIntent().getIntExtra("parent", 0) == StringIds2.resultParentSecond || this.activity.getIntent().getIntExtra("parent", 0) == StringIds2.resultParentThird)) {
            ((TableRow)this.dataTable.getChildAt(this.dataTable.getChildCount() - 1)).performClick();
         }
      }

      ((LinearLayout)this.activity.findViewById(ViewIds.tableContainer)).setVisibility(0);

      // Dismissal errors are ignored, e.g. when the window is already gone.
      try {
         if(this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * The dialog can be dismissed with back; nothing here links that to cancelling the task.
    */
   protected final void onPreExecute() {
      super.onPreExecute();
      if(this.showProgress) {
         this.progressDialog = new ProgressDialog(this.activity);
         this.progressDialog.setProgressStyle(0);
         this.progressDialog.setMessage(this.context.getString(StringIds2.loadingMessage));
         this.progressDialog.setCancelable(true);
         this.progressDialog.show();
      }

   }

   protected final void onProgressUpdate(Object ... values) {
      // Shows the first published string as the dialog message; failures are ignored.
      String[] messages = (String[])values;
      super.onProgressUpdate(messages);

      try {
         if(this.progressDialog != null) {
            this.progressDialog.setMessage(messages[0]);
         }

      } catch (Exception e) {
         ;
      }
   }
}
