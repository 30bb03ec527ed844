/*
 * Dialog button handler that starts a sync only while the static seller_main.needsSync flag is
 * set.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.traker.AppUtils;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final seller_main seller;

    ConfirmClickListener(final seller_main seller) {
        this.seller = seller;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int i) {
        if (seller_main.needsSync) {
            AppUtils.startSync(seller);
            // Cleared so a second press starts no second sync.
            seller_main.needsSync = false;
        }
    }
}
