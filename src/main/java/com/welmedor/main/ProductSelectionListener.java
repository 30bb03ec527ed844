/*
 * Updates the units caption when a unit is selected. The caption combines the quantity caption
 * string with the name of the selected CatalogAdapter item.
 */
package com.welmedor.main;

import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

final class ProductSelectionListener implements AdapterView.OnItemSelectedListener
{
    ProductSelectionListener(QuantityOtherActivity activity)
    {
        this.activity = activity;
    }

    final QuantityOtherActivity activity;

    public final void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        // The item is read by position from the units spinner's adapter, not from parent. An item
        // without a GUID leaves the caption unchanged, while a unit named "kg" gives the caption
        // text followed by ", kg".
        SpinnerItem item = ((CatalogAdapter)this.activity.unitsSpinner.getAdapter()).getItem(position);
        if (item != null && item.getGuid() != null)
            this.activity.unitsLabel.setText((new StringBuilder(String.valueOf(this.activity.getString(Strings.quantityCaption)))).append(", ").append(item.getName()).toString());
    }

    public final void onNothingSelected(AdapterView parent)
    {
    }
}
