package com.selvetec.traker;

import android.content.DialogInterface;

/**
 * Dialog button handler with an empty body, so clicking it triggers no extra work.
 */
final class SkipClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
