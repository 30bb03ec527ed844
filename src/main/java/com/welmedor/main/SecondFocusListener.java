/*
 * Makes restEdit the field that the keypad buttons edit whenever the watched view gains focus;
 * losing focus keeps the current target.
 */
package com.welmedor.main;

import android.view.View;

final class SecondFocusListener implements View.OnFocusChangeListener
{
    SecondFocusListener(QuantityOtherActivity activity)
    {
        this.activity = activity;
    }

    final QuantityOtherActivity activity;

    public final void onFocusChange(View view, boolean hasFocus)
    {
        if (hasFocus)
            this.activity.quantityEdit = this.activity.restEdit;
    }
}
