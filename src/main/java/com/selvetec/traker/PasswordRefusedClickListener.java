/*
 * Dialog button handler that only logs, with code 0, that the password prompt was refused.
 */
package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;

final class PasswordRefusedClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    PasswordRefusedClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        gps_timer.logAsync("Отказ ввести пароль", 0);
    }
}
