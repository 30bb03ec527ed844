/*
 * Opens JournalActivity from the visit screen with the boolean extras is_library and is_safe both
 * true; the visit screen stays open beneath it, since finish is not called.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.view.View;

import com.welmedor.main.JournalActivity;

final class OpenJournalClickListener implements View.OnClickListener {

    OpenJournalClickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.zayavka.getApplicationContext(), JournalActivity.class);
        intent.putExtra("is_library", true);
        intent.putExtra("is_safe", true);
        this.zayavka.startActivity(intent);
    }

    final seller_zayavka zayavka;
}
