/*
 * Dialog button handler with an empty body, so clicking it triggers no extra work.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
