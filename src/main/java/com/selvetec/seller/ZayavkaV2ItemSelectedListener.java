/*
 * Keeps the toggle button's background in step with the spinner choice: both selecting an item and
 * losing the selection call seller_zayavka_v2.updateToggleBackground, so the look is recomputed
 * whichever way the selection changes.
 */
package com.selvetec.seller;

import android.view.View;
import android.widget.AdapterView;

/**
 * Слушатель спиннеров версии 2
 */
final class ZayavkaV2ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final seller_zayavka_v2 zayavka;

    ZayavkaV2ItemSelectedListener(seller_zayavka_v2 zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        seller_zayavka_v2.updateToggleBackground(zayavka);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        seller_zayavka_v2.updateToggleBackground(zayavka);
    }
}
