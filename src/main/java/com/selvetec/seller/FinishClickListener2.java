package com.selvetec.seller;

import android.view.View;

final class FinishClickListener2 implements View.OnClickListener {
    final seller_goods goods;

    FinishClickListener2(seller_goods goods) {
        this.goods = goods;
    }

    @Override
    public void onClick(View v) {
        // Closes the screen without setting a result.
        goods.finish();
    }
}
