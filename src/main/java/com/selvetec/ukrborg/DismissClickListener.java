/*
 * A dialog button handler that just cancels its dialog; onClick never reads the activity it holds.
 */
package com.selvetec.ukrborg;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final agent_ub_job activity;

    DismissClickListener(final agent_ub_job _activity) {
        activity = _activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int arg1) {
        dialog.cancel();
    }
}
