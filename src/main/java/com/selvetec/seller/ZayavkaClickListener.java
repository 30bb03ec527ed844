/*
 * Forwards each click to seller_zayavka.showLoanCommentDialog with the clicked view's id, so one
 * instance can serve several buttons.
 */
package com.selvetec.seller;

import android.view.View;

/**
 * Слушатель кнопки для экрана продавца
 */
final class ZayavkaClickListener implements View.OnClickListener {
    final seller_zayavka zayavka;

    ZayavkaClickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        seller_zayavka.showLoanCommentDialog(zayavka, v.getId());
    }
}
