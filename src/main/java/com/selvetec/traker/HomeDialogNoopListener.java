/*
 * Accepts a dialog click for the home screen and performs no action in response.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class HomeDialogNoopListener implements DialogInterface.OnClickListener {
    final home activity;

    HomeDialogNoopListener(home h) {
        this.activity = h;
    }

    public final void onClick(DialogInterface dialog, int i) {
    }
}
