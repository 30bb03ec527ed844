/*
 * Closes the activity passed in as context when the dialog button is clicked; the context must be
 * an Activity, or the cast throws.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
    private final Context context;

    FinishActivityListener(Context ctx) {
        this.context = ctx;
    }

    public final void onClick(DialogInterface dialog, int which) {
        ((Activity) this.context).finish();
    }
}
