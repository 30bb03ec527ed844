/*
 * Handles the choice made in the action list that a long press on a goods row opens. The first
 * entry opens the goods edit screen for the row's GUID. The second asks for confirmation and
 * leaves the deletion itself to DeleteGoodsConfirmListener.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

final class ActionDialogClickListener implements DialogInterface.OnClickListener {
    final GoodsItemLongClickListener parent;
    private final View view;
    private final String guid;
    private final String goodsName;

    ActionDialogClickListener(GoodsItemLongClickListener parent, View view, String guid, String goodsName) {
        this.parent = parent;
        this.view = view;
        this.guid = guid;
        this.goodsName = goodsName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 matches the first entry of the action array built by GoodsItemLongClickListener,
        // and index 1 the second.
        if (which == 0) {
            Intent i = new Intent(view.getContext(), seller_edit_goods.class);
            i.putExtra("GUID", guid.toString());
            view.getContext().startActivity(i);
        }
        if (which == 1) {
            DeleteGoodsConfirmListener listener = new DeleteGoodsConfirmListener(this, guid);
            // The confirmation is hosted by the parent's goods activity, not the row view's
            // context, and the item name is appended to the delete prompt.
            AppUtils.showConfirmDialog(parent.goods, parent.goods.getString(R.string.delete) + ": " + goodsName + "?", listener, null, android.R.drawable.ic_dialog_alert);
        }
        // Runs for every index, so the action list closes whichever entry was picked.
        dialog.cancel();
    }
}
