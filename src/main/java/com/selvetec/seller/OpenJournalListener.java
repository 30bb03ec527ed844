/*
 * Opens JournalActivity from a seller_zayavka_v2 screen with the boolean extras is_library and
 * is_safe both set to true; unlike the home listener, it leaves the current screen running.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.view.View;

import com.welmedor.main.JournalActivity;

/**
 * Слушатель открытия журнала
 */
final class OpenJournalListener implements View.OnClickListener {
    final seller_zayavka_v2 zayavka;

    OpenJournalListener(seller_zayavka_v2 zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        Intent journalIntent = new Intent(zayavka.getApplicationContext(), JournalActivity.class);
        journalIntent.putExtra("is_library", true);
        journalIntent.putExtra("is_safe", true);
        zayavka.startActivity(journalIntent);
    }
}
