/*
 * Adds a comma as the decimal separator to the quantity field on click, at most once per value.
 */
package com.welmedor.main;

import android.view.View;

final class DecimalPointClickListener implements View.OnClickListener
{
    DecimalPointClickListener(QuantityOtherActivity activity)
    {
        this.activity = activity;
    }

    final QuantityOtherActivity activity;

    public final void onClick(View view)
    {
        if (this.activity.pendingFocus)
            QuantityOtherActivity.disablePendingFocus(this.activity);

        String text = this.activity.quantityEdit.getText().toString();
        // Only with version code 31 and text "0,0" is the field cut to "0,". The check below still
        // uses the old text, which contains a comma, so no second comma is appended.
        if ((AppUtils2.getVersionCode(this.activity) == 31) && (text.equalsIgnoreCase("0,0")))
            this.activity.quantityEdit.setText("0,");

        // Text "12" becomes "12,", while text that already holds a comma is left unchanged.
        if (!text.contains(","))
            this.activity.quantityEdit.setText((new StringBuilder(String.valueOf(text))).append(",").toString());
    }
}
