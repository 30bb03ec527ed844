/*
 * Keeps an alert dialog's positive button enabled only while the watched text, once trimmed, is
 * longer than six characters.
 */
package com.selvetec.traker;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

final class ButtonEnableTextWatcher implements TextWatcher {
    private final AlertDialog dialog;

    ButtonEnableTextWatcher(AlertDialog dlg) {
        this.dialog = dlg;
    }

    public final void afterTextChanged(Editable s) {
        // Button -1 is DialogInterface.BUTTON_POSITIVE; for example "  1234567 " trims to 7
        // characters and enables it, while "123456" disables it.
        if (s.toString().trim().length() > 6) {
            this.dialog.getButton(-1).setEnabled(true);
        } else {
            this.dialog.getButton(-1).setEnabled(false);
        }
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
