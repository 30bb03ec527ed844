/*
 * Forwards each click to seller_zayavka_v2.showLoanCommentDialog with the clicked view's id, so
 * one instance can serve several buttons.
 */
package com.selvetec.seller;

import android.view.View;

/**
 * Слушатель кнопок версии 2
 */
final class ZayavkaV2ClickListener implements View.OnClickListener {
    final seller_zayavka_v2 zayavka;

    ZayavkaV2ClickListener(seller_zayavka_v2 zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        seller_zayavka_v2.showLoanCommentDialog(zayavka, v.getId());
    }
}
