/*
 * Dialog button handler that closes the goods-editing screen it was built for by calling finish on
 * it, whatever button index arrives.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class CloseEditGoodsListener implements DialogInterface.OnClickListener {

    CloseEditGoodsListener(seller_edit_goods editGoods) {
        this.editGoods = editGoods;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.editGoods.finish();
    }

    final seller_edit_goods editGoods;
}
