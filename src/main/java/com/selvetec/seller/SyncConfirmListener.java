/*
 * On confirmation, asks owner to send photos with the values 0, 2 and 3 and, if
 * seller_main.needsSync is set, starts a sync.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.traker.AppUtils;

final class SyncConfirmListener implements android.content.DialogInterface.OnClickListener
{

    SyncConfirmListener(seller_main main)
    {
        owner = main;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        owner.sendPhotos(new Integer[] {
            Integer.valueOf(0), Integer.valueOf(2), Integer.valueOf(3)
        });
        if(seller_main.needsSync)
        {
            AppUtils.startSync(owner);
            // Clearing the shared static flag keeps a later confirmation from starting another
            // sync until something sets the flag again.
            seller_main.needsSync = false;
        }
    }

    final seller_main owner;
}
