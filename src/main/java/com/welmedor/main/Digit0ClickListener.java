/*
 * Appends the digit 0 to the quantity field on click while keeping the field free of leading
 * zeros.
 */
package com.welmedor.main;

import android.view.View;

final class Digit0ClickListener implements View.OnClickListener
{
    Digit0ClickListener(QuantityOtherActivity activity)
    {
        this.activity = activity;
    }

    final QuantityOtherActivity activity;

    public final void onClick(View view)
    {
        // While pendingFocus is set, the first key press starts a fresh number: the field is reset
        // to "0" and the flag is cleared.
        if (this.activity.pendingFocus)
        {
            this.activity.quantityEdit.setText("0");
            QuantityOtherActivity.disablePendingFocus(this.activity);
        }

        String text = this.activity.quantityEdit.getText().toString();
        // Text "0" stays "0", so repeated presses never build "00", while "5" becomes "50".
        if (!text.equals("0"))
            this.activity.quantityEdit.setText((new StringBuilder(String.valueOf(text))).append("0").toString());
    }
}
