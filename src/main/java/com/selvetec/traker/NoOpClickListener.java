/*
 * Ignores every click; the dialog's own button handling still closes it.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
