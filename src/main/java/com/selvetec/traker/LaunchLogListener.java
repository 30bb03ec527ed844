/*
 * Opens the log activity from a dialog click with the boolean extra only_log set to true, using
 * the given context to start it.
 */
package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class LaunchLogListener implements DialogInterface.OnClickListener {
    private final Context context;

    LaunchLogListener(Context ctx) {
        this.context = ctx;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(this.context, log.class);
        i.putExtra("only_log", true);
        this.context.startActivity(i);
    }
}
