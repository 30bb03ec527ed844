/*
 * Ties a view click on the home screen to its SOS dialog; nothing else happens on the click.
 */
package com.selvetec.traker;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final home activity;

    RefreshClickListener(home h) {
        this.activity = h;
    }

    /**
     * Delegates to home.showSosDialog for the owning activity.
     */
    public final void onClick(View v) {
        home.showSosDialog(this.activity);
    }
}
