package com.selvetec.traker;

import android.content.Intent;
import android.view.View;

final class LiteModeClickListener implements View.OnClickListener {
    final home activity;

    LiteModeClickListener(home h) {
        this.activity = h;
    }

    /**
     * Starts selvetec with the int extra lite=1, using the application context.
     */
    public final void onClick(View v) {
        Intent selvetecIntent = new Intent(this.activity.getApplicationContext(), selvetec.class);
        selvetecIntent.putExtra("lite", 1);
        this.activity.startActivity(selvetecIntent);
    }
}
