/*
 * Dialog button handler that logs the given key text, erases every entry in the default shared
 * preferences, and then finishes the calling activity, which must be an Activity.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ResetPrefsClickListener implements DialogInterface.OnClickListener {
    private final String key;
    private final Context context;

    ResetPrefsClickListener(String key, Context context) {
        this.key = key;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        gps_timer.logAsync(key, 0);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.clear();
        // commit writes synchronously, so the cleared preferences are stored before the activity
        // finishes.
        editor.commit();
        ((Activity) context).finish();
    }
}
