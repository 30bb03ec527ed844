/*
 * Removes the last character from whichever quantity field the activity currently targets, after
 * clearing the activity's pending-focus flag through disablePendingFocus if it is set.
 */
package com.welmedor.main;

import android.view.View;

final class BackspaceClickListener implements View.OnClickListener
{
    BackspaceClickListener(QuantityOtherActivity activity)
    {
        this.activity = activity;
    }

    final QuantityOtherActivity activity;

    public final void onClick(View view)
    {
        if (this.activity.pendingFocus)
            QuantityOtherActivity.disablePendingFocus(this.activity);

        // The field never ends up empty: one character or empty text becomes "0", so "5" gives "0"
        // and "12" gives "1".
        String text = this.activity.quantityEdit.getText().toString();
        if (text.length() > 1)
            this.activity.quantityEdit.setText(text.substring(0, text.length() - 1));
        else
            this.activity.quantityEdit.setText("0");
    }
}
