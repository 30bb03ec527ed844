/*
 * Opens the about screen when the bound view is clicked, starting it through the home activity
 * with an intent built from its application context.
 */
package com.selvetec.traker;

import android.content.Intent;
import android.view.View;

final class AboutOpenListener implements View.OnClickListener {
    final home activity;

    AboutOpenListener(home h) {
        this.activity = h;
    }

    public final void onClick(View v) {
        this.activity.startActivity(new Intent(this.activity.getApplicationContext(), about.class));
    }
}
