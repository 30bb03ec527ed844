/*
 * Checks a typed settings password and, on a match, opens the given activity class. The input is
 * trimmed, upper-cased and hashed with AppUtils.md5, then compared with the value from
 * prefs_security. Both outcomes are logged through gps_timer.logAsync, with different codes.
 */
package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

final class PasswordCheckClickListener implements DialogInterface.OnClickListener {
    private final EditText input;
    private final Context context;
    private final Class targetClass;

    PasswordCheckClickListener(EditText input, Context context, Class targetClass) {
        this.input = input;
        this.context = context;
        this.targetClass = targetClass;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // For example, input " abc " is hashed as "ABC", so letter case and surrounding spaces
        // never affect the match.
        String enteredPassword = AppUtils.md5(input.getText().toString().trim().toUpperCase());
        String storedPassword = prefs_security.getPreferencesPassword(context);
        if (enteredPassword.compareTo(storedPassword) == 0) {
            gps_timer.logAsync("\u041e\u041a пароль настроек", 2149);
            context.startActivity(new Intent(context, targetClass));
        } else {
            gps_timer.logAsync("Не тот пароль настроек", 2150);
        }
    }
}
