/*
 * Refreshes the goods tree on each broadcast it receives, passing the lastGoodGUID extra, which is
 * null when the intent lacks it.
 */
package com.selvetec.seller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GoodGuidReceiver extends BroadcastReceiver {
    final seller_goods goods;

    GoodGuidReceiver(seller_goods goods) {
        this.goods = goods;
    }

    @Override
    public void onReceive(Context arg0, Intent arg1) {
        goods.refreshGoodsTree(arg1.getStringExtra("lastGoodGUID"));
    }
}
