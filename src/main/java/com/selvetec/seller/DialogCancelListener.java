/*
 * Dialog button handler that cancels its dialog when pressed.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	final public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
   }
}
