/*
 * Keeps the screen it was built with, since the static toggleCompactMode needs that instance as
 * its argument; the clicked view is ignored.
 */
package com.selvetec.seller;

import android.view.View;

/**
 * Forwards any click on its view to seller_zayavka.toggleCompactMode.
 */
final class SellerActionClickListener implements View.OnClickListener {

    SellerActionClickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        seller_zayavka.toggleCompactMode(this.zayavka);
    }

    final seller_zayavka zayavka;
}
