/*
 * Raises the targeted quantity field by one on click through AppUtils.stepQuantity, and writes the
 * result back only when it is not null.
 */
package com.welmedor.main;

import android.view.View;

import com.selvetec.traker.AppUtils;

final class IncrementClickListener implements View.OnClickListener
{
    IncrementClickListener(QuantityOtherActivity activity)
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

        // Empty or other non-numeric text is left as it is.
        String text = AppUtils.stepQuantity(this.activity.quantityEdit.getText().toString(), 1);
        if (text != null)
            this.activity.quantityEdit.setText(text);
    }
}
