/*
 * Dialog button handler that closes the seller_new_tt activity it was built with by calling
 * finish, whichever button fired.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
    final seller_new_tt owner;

    FinishClickListener(seller_new_tt owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.owner.finish();
    }
}
