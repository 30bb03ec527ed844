/*
 * Opens the seller screen on click, or agent_ub_main instead when home.serverIndex is 30, and
 * passes the int extra lite=1 either way.
 */
package com.selvetec.traker;

import android.content.Intent;
import android.view.View;

import com.selvetec.seller.seller_main;
import com.selvetec.ukrborg.agent_ub_main;

final class SellerOpenListener implements View.OnClickListener {
    final home activity;

    SellerOpenListener(home h) {
        this.activity = h;
    }

    public final void onClick(View v) {
        Intent i = new Intent(this.activity.getApplicationContext(), seller_main.class);
        // The default intent is built first and replaced only for that index.
        if (home.serverIndex == 30) {
            i = new Intent(this.activity.getApplicationContext(), agent_ub_main.class);
        }
        i.putExtra("lite", 1);
        this.activity.startActivity(i);
    }
}
