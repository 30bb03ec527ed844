package com.selvetec.traker;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // It cancels rather than dismisses, so cancel listeners run.
        dialog.cancel();
    }
}
