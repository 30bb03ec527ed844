/*
 * Appends the GPS-refusal note to zayavka.clientCode when a dialog button is clicked; the contains
 * check keeps repeated clicks from adding the text twice.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

/**
 * Слушатель отказа пользователя от позиционирования GPS
 */
final class GpsRefusalClickListener implements DialogInterface.OnClickListener {
    final seller_zayavka zayavka;

    GpsRefusalClickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!zayavka.clientCode.contains("Пользователь отказался от позиционирования GPS;"))
            zayavka.clientCode += "Пользователь отказался от позиционирования GPS;";
    }
}
