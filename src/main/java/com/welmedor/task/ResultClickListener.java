/*
 * Returns the clicked row to the calling activity: the item GUID from the task, plus the row GUID,
 * price, units and rest read from the tags of the row's first cell. It then closes the activity
 * with RESULT_OK (-1).
 */
package com.welmedor.task;

import android.content.Intent;
import android.view.View;
import android.widget.TableRow;

import com.welmedor.main.TagKeys;

final class ResultClickListener implements View.OnClickListener {
   final NomenclatureTableTask task;

   ResultClickListener(NomenclatureTableTask task) {
      this.task = task;
   }

   public final void onClick(View view) {
      Intent intent = new Intent();
      intent.putExtra("GUID_NOMENCLATURE", this.task.guid);
      intent.putExtra("GUID_NOMENCLATURE_INFO", ((TableRow)view).getChildAt(0).getTag().toString());
      // These casts rely on the tag types set in NomenclatureTableTask: Double for price and rest,
      // String for units.
      intent.putExtra("NOMENCLATURE_PRICE", (Double)((TableRow)view).getChildAt(0).getTag(TagKeys.priceTag));
      intent.putExtra("GUID_NOMENCLATURE_UNITS", (String)((TableRow)view).getChildAt(0).getTag(TagKeys.unitsTag));
      intent.putExtra("NOMENCLATURE_REST", (Double)((TableRow)view).getChildAt(0).getTag(TagKeys.restTag));
      this.task.activity.setResult(-1, intent);
      this.task.activity.finish();
   }
}
