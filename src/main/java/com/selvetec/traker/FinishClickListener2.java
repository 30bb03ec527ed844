package com.selvetec.traker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Closes the hosting activity. The context passed in must be an Activity.
 */
final class FinishClickListener2 implements DialogInterface.OnClickListener {
    private final Context context;

    FinishClickListener2(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((Activity) context).finish();
    }
}
