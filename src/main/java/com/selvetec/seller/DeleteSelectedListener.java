/*
 * On confirmation, walks the selected upload items and, for each one, calls TradeDb.uploadAbLog
 * and then deletes the photo file at the item's path.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.sync.UploadItem;
import com.selvetec.traker.AppUtils;

final class DeleteSelectedListener implements android.content.DialogInterface.OnClickListener
{

    DeleteSelectedListener(seller_main main, UploadItem auploaditem[])
    {
        owner = main;
        selectedItems = auploaditem;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // For each item the log call comes before the file deletion; an empty array does nothing.
        UploadItem auploaditem[] = selectedItems;
        int j = auploaditem.length;
        int k = 0;
        while(k < j) 
        {
            UploadItem uploaditem = auploaditem[k];
            TradeDb.uploadAbLog(uploaditem);
            AppUtils.deletePhoto(uploaditem.path);
            k++;
        }
    }

    final seller_main owner;
    private final UploadItem selectedItems[];
}
