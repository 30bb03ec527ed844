/*
 * Handles the cancel-style dialog button. It toggles the soft keyboard and resets the toggle on
 * the screen that opened the dialog, calling setToggleChecked on seller_zayavka or
 * checkToggleButton on seller_zayavka_v2. Other contexts only get the keyboard toggle, the same
 * steps CostDialogListener takes on a parse error.
 */
package com.selvetec.seller;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class SoftInputDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    private final InputMethodManager inputMethodManager;
    private final Context context;
    
    SoftInputDismissListener(InputMethodManager inputmethodmanager, Context context1)
    {
        
        super();
        inputMethodManager = inputmethodmanager;
        context = context1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        inputMethodManager.toggleSoftInput(2, 0);
        if (context instanceof seller_zayavka)
            ((seller_zayavka)context).setToggleChecked();
        else
        	if (context instanceof seller_zayavka_v2)
        		((seller_zayavka_v2) context).checkToggleButton();
    }
}
