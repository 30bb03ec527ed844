/*
 * Shows a dialog listing the prices of the task's item per price type. A second heading marked
 * with * lists the prices of the clicked row's info GUID. Each line reads as price type name and
 * value; when no PRICE_TYPE row shares the code, the name falls back to a fixed label followed by
 * the code. An item with no prices in either table gives an empty dialog body.
 */
package com.welmedor.task;

import android.database.Cursor;
import android.view.View;
import android.widget.TableRow;

import com.welmedor.main.AppUtils2;
import com.welmedor.main.StringIds2;

final class PriceInfoClickListener implements View.OnClickListener {
   final NomenclatureTableTask task;

   PriceInfoClickListener(NomenclatureTableTask task) {
      this.task = task;
   }

   public final void onClick(View view) {
      String text = "";
      // String.valueOf makes a null GUID the text "null" rather than a null argument.
      Cursor cursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery("SELECT IFNULL(PT.Name,\'Цена №\'||CN.Code), CN.A01, CN.Code FROM CATALOG_NOMENCLATURE_PRICE AS CN LEFT JOIN PRICE_TYPE AS PT ON PT.Code=CN.Code WHERE CN.CtlgID=?", new String[]{String.valueOf(this.task.guid)});
      if(cursor != null && cursor.getCount() > 0) {
         text = (new StringBuilder(String.valueOf(""))).append(this.task.activity.getString(StringIds2.priceTitle)).append(":\r\n").toString();
         cursor.moveToFirst();

         for(int i = 0; i < cursor.getCount(); ++i) {
            text = (new StringBuilder(String.valueOf(text))).append(cursor.getString(0)).append(": ").append(cursor.getString(1)).append("\r\n").toString();
            cursor.moveToNext();
         }
      }

      if(!cursor.isClosed()) {
         cursor.close();
      }

      // Prices of the selected characteristic, if the row has one
      Object infoGuid = ((TableRow)view).getChildAt(0).getTag();
      if(infoGuid != null) {
         Cursor infoCursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery("SELECT IFNULL(PT.Name,\'Цена №\'||CN.Code), CN.A01, CN.Code FROM CATALOG_NOMENCLATURE_INFO_PRICE AS CN LEFT JOIN PRICE_TYPE AS PT ON PT.Code=CN.Code WHERE CN.CtlgID=?", new String[]{infoGuid.toString()});
         if(infoCursor != null && infoCursor.getCount() > 0) {
            text = (new StringBuilder(String.valueOf(text))).append(this.task.activity.getString(StringIds2.priceTitle)).append("*:\r\n").toString();
            infoCursor.moveToFirst();

            for(int i = 0; i < infoCursor.getCount(); ++i) {
               text = (new StringBuilder(String.valueOf(text))).append(infoCursor.getString(0)).append(": ").append(infoCursor.getString(1)).append("\r\n").toString();
               infoCursor.moveToNext();
            }
         }

         if(!infoCursor.isClosed()) {
            infoCursor.close();
         }
      }

      // The dialog is titled with the price heading.
      AppUtils2.showInfoDialog(text, this.task.activity.getString(StringIds2.priceTitle), this.task.activity);
   }
}
