/*
 * Makes countEdit the field that the keypad buttons edit whenever the watched view gains focus;
 * losing focus leaves the current target unchanged.
 */
package com.welmedor.main;

import android.view.View;

final class FocusHandlerListener implements View.OnFocusChangeListener
{
    FocusHandlerListener(QuantityOtherActivity activity)
    {
        this.activity = activity;
    }

    final QuantityOtherActivity activity;

    public final void onFocusChange(View view, boolean hasFocus)
    {
        if (hasFocus)
            this.activity.quantityEdit = this.activity.countEdit;
    }
}
