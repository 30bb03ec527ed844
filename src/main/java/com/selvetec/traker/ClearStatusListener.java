/*
 * Dialog button handler whose only action, on any button, is to reset the service class's static
 * lastMessage string to empty.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class ClearStatusListener
    implements DialogInterface.OnClickListener
{

    ClearStatusListener(etap_2 activity)
    {
        owner = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        etap_2_service.lastMessage = "";
    }

    final etap_2 owner;
}
