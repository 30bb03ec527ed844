/*
 * On the dialog's button, asks owner to send photos with the fixed values 0, 2 and 3.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class SellerMainReloadListener implements android.content.DialogInterface.OnClickListener {
    SellerMainReloadListener(seller_main main)
    {
        owner = main;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        owner.sendPhotos(new Integer[] {
            Integer.valueOf(0), Integer.valueOf(2), Integer.valueOf(3)
        });
    }

    final seller_main owner;
}
