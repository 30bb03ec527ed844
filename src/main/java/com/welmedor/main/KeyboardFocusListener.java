/*
 * Hides the activity's keyboard through setKeyboardVisibility while the watched view has focus.
 * When focus leaves, it shows that keyboard again and asks InputMethodManager to hide the soft
 * input for the view's window.
 */
package com.welmedor.main;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class KeyboardFocusListener implements View.OnFocusChangeListener
{
    KeyboardFocusListener(QuantityOtherActivity activity)
    {
        this.activity = activity;
    }

    final QuantityOtherActivity activity;

    public final void onFocusChange(View view, boolean hasFocus)
    {
        if (hasFocus)
        {
            QuantityOtherActivity.setKeyboardVisibility(this.activity, View.GONE);
        }
        else
        {
            QuantityOtherActivity.setKeyboardVisibility(this.activity, View.VISIBLE);
            ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
}
