/*
 * Starts a new ScanLauncher for the goods activity on each click of the view it is set on.
 */
package com.selvetec.seller;

import android.view.View;

import com.welmedor.scanner.ScanLauncher;

final class ExtraActionClickListener implements View.OnClickListener {
    final seller_goods goods;

    ExtraActionClickListener(seller_goods goods) {
        this.goods = goods;
    }
    @Override
    public void onClick(View v) {
        new ScanLauncher(goods).launch();
    }
}
