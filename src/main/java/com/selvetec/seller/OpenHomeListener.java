/*
 * Returns to home: starts the home activity with CLEAR_TOP, so an existing home in the task is
 * brought forward with the activities above it removed, then finishes this screen.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.view.View;

import com.selvetec.traker.home;

/**
 * Слушатель возврата домой
 */
final class OpenHomeListener implements View.OnClickListener {
    final seller_zayavka_v2 zayavka;

    OpenHomeListener(seller_zayavka_v2 zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        Intent homeIntent = new Intent(zayavka.getApplicationContext(), home.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        zayavka.startActivity(homeIntent);
        zayavka.finish();
    }
}
