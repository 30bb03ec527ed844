package com.selvetec.traker;

import android.content.DialogInterface;

final class CancelClickListener3 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cancelling runs the dialog's cancel listener before it is dismissed.
        dialog.cancel();
    }
}
