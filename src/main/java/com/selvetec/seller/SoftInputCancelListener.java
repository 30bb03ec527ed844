/*
 * When a dialog is cancelled, toggles the soft keyboard and then resets the toggle on whichever
 * visit screen supplied the context.
 */
package com.selvetec.seller;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class SoftInputCancelListener implements DialogInterface.OnCancelListener {

    private final Context context;
    private final InputMethodManager inputMethodManager;

    SoftInputCancelListener(InputMethodManager inputMethodManager, Context context) {
        this.inputMethodManager = inputMethodManager;
        this.context = context;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.inputMethodManager.toggleSoftInput(/*InputMethodManager.SHOW_FORCED*/2, 0);
        // The context type decides the follow-up: seller_zayavka gets setToggleChecked,
        // seller_zayavka_v2 gets checkToggleButton, and any other context only has the keyboard
        // toggled.
        if (this.context instanceof seller_zayavka) {
            ((seller_zayavka)this.context).setToggleChecked();
        } else if (this.context instanceof seller_zayavka_v2) {
            ((seller_zayavka_v2)this.context).checkToggleButton();
        }
    }

}
