/*
 * Enters the digit 9 into the quantity field on click, replacing a lone "0" and appending to any
 * other text.
 */
package com.welmedor.main;

import android.view.View;

final class Digit9ClickListener implements View.OnClickListener
{
    Digit9ClickListener(QuantityOtherActivity activity)
    {
        this.activity = activity;
    }

    final QuantityOtherActivity activity;

    public final void onClick(View view)
    {
        // With pendingFocus set, the old value is discarded by resetting to "0" first, and the
        // flag is cleared so following presses append normally.
        if (this.activity.pendingFocus)
        {
            this.activity.quantityEdit.setText("0");
            QuantityOtherActivity.disablePendingFocus(this.activity);
        }

        String text = this.activity.quantityEdit.getText().toString();
        // Replacing "0" avoids a leading zero: "0" becomes "9", "12" becomes "129", and "0,"
        // becomes "0,9".
        if (text.equals("0"))
        {
            this.activity.quantityEdit.setText("9");
        }
        else
        {
            this.activity.quantityEdit.setText((new StringBuilder(String.valueOf(text))).append("9").toString());
        }
    }
}
