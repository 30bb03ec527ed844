/*
 * A dialog button handler that only cancels the dialog it was clicked in; onClick never reads the
 * stored activity reference.
 */
package com.selvetec.ukrborg;

import android.content.DialogInterface;

final class CancelMediaClickListener implements DialogInterface.OnClickListener {
    final agent_ub_job activity;

    CancelMediaClickListener(final agent_ub_job _activity) {
        activity = _activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int arg1) {
        dialog.cancel();
    }
}
