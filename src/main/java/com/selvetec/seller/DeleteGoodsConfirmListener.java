/*
 * Runs after the user confirms a deletion and removes a goods item by GUID. It deletes the item's
 * photo_log rows first, then its goods row, and then broadcasts refresh_tree so receivers can
 * rebuild the goods tree.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.content.Intent;

import com.selvetec.traker.AppUtils;

final class DeleteGoodsConfirmListener implements DialogInterface.OnClickListener {
    final ActionDialogClickListener parent;
    private final String guid;

    DeleteGoodsConfirmListener(ActionDialogClickListener parent, String guid) {
        this.parent = parent;
        this.guid = guid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Удаляем фотки товара
        AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM photo_log WHERE goods_guid=?", new Object[] { guid });

        // Удаляем запись из основной таблицы goods
        AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM goods WHERE GUID=?", new Object[] { guid });

        // Reaches the goods activity through the chain of parents ActionDialogClickListener and
        // GoodsItemLongClickListener.
        parent.parent.goods.sendBroadcast(new Intent("refresh_tree"));
    }
}
