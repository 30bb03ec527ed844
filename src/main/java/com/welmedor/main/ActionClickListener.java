/*
 * Forwards a click on the quantity screen to QuantityOtherActivity.returnResult, passing the
 * activity captured at construction.
 */
package com.welmedor.main;

import android.view.View;

final class ActionClickListener implements View.OnClickListener
{
    ActionClickListener(QuantityOtherActivity activity)
    {
        this.activity = activity;
    }

    final QuantityOtherActivity activity;

    public final void onClick(View view)
    {
        QuantityOtherActivity.returnResult(this.activity);
    }
}
