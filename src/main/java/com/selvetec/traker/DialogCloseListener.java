/*
 * Dialog button handler with an empty click method; it holds its owning activity but takes no
 * action when pressed.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class DialogCloseListener
    implements DialogInterface.OnClickListener
{

    DialogCloseListener(etap_2 activity)
    {
        owner = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final etap_2 owner;
}
