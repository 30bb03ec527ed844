/*
 * Lowers the targeted quantity field by one on click through AppUtils.stepQuantity, and writes the
 * result back only when it is not null.
 */
package com.welmedor.main;

import android.view.View;

import com.selvetec.traker.AppUtils;

final class DecrementClickListener implements View.OnClickListener
{
    DecrementClickListener(QuantityOtherActivity activity)
    {
        this.activity = activity;
    }

    final QuantityOtherActivity activity;

    public final void onClick(View view)
    {
        // Clearing the flag means a later digit press appends to the stepped value instead of
        // starting a new number from "0".
        if (this.activity.pendingFocus)
            QuantityOtherActivity.disablePendingFocus(this.activity);

        // Same handling as increment. Going below zero is allowed: "0" gives "-1".
        String text = AppUtils.stepQuantity(this.activity.quantityEdit.getText().toString(), -1);
        if (text != null)
            this.activity.quantityEdit.setText(text);
    }
}
