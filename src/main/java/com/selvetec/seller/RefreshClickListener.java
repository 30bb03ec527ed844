/*
 * Button handler that makes the seller_new_tt activity save its current record through
 * saveCurrentTT.
 */
package com.selvetec.seller;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final seller_new_tt owner;

    RefreshClickListener(seller_new_tt owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        this.owner.saveCurrentTT();
    }
}
