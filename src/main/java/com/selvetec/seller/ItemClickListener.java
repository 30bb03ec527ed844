/*
 * Dialog button handler that hands the stored UploadItem array to seller_main.assignPhotoPoints.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.sync.UploadItem;

final class ItemClickListener implements DialogInterface.OnClickListener {
    final seller_main seller;
    private final UploadItem[] items;

    ItemClickListener(final seller_main seller, final UploadItem[] items) {
        this.seller = seller;
        this.items = items;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int i) {
        // Starts at index 0 whatever button index i was pressed.
        seller_main.assignPhotoPoints(seller, items, 0);
    }
}
