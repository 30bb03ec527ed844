/*
 * Returns to the home activity: starts it with a fixed flag value on the intent, then finishes
 * this visit screen so it is removed rather than left beneath home.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.view.View;

import com.selvetec.traker.home;

final class OpenHomeClickListener implements View.OnClickListener {

    OpenHomeClickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.zayavka.getApplicationContext(), home.class);
        intent.setFlags(67108864);
        this.zayavka.startActivity(intent);
        this.zayavka.finish();
    }

    final seller_zayavka zayavka;
}
