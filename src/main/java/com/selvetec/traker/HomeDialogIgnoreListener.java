/*
 * Dialog click handler whose onClick does nothing, leaving any dismissal to the dialog itself.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class HomeDialogIgnoreListener implements DialogInterface.OnClickListener {
    final home activity;

    HomeDialogIgnoreListener(home h) {
        this.activity = h;
    }

    public final void onClick(DialogInterface dialog, int i) {
    }
}
