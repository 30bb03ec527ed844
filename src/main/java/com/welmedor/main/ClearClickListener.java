/*
 * Resets the quantity field the activity currently targets to "0" on click, without touching the
 * pending-focus flag that the other keypad buttons clear.
 */
package com.welmedor.main;

import android.view.View;

final class ClearClickListener implements View.OnClickListener
{
    ClearClickListener(QuantityOtherActivity activity)
    {
        this.activity = activity;
    }

    final QuantityOtherActivity activity;

    public final void onClick(View view)
    {
        this.activity.quantityEdit.setText("0");
    }
}
