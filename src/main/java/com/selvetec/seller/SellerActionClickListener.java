package com.selvetec.seller;

import android.view.View;

/**
 * Forwards any click on its view to seller_zayavka.handleActionClick().
 */
final class SellerActionClickListener implements View.OnClickListener {

    SellerActionClickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        this.zayavka.handleActionClick();
    }

    final seller_zayavka zayavka;
}
