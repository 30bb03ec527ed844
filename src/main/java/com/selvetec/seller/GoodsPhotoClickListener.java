/*
 * Handles the photo button on seller_edit_goods. It first makes sure the good has been saved so
 * that it has a guid. It then either starts the camera through AppUtils.takePhoto or opens the
 * photo activity with the guid and name, depending on the camera setting in prefs_trade.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.view.View;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.photo;
import com.selvetec.traker.prefs_trade;

final class GoodsPhotoClickListener implements View.OnClickListener {
    final seller_edit_goods owner;

    GoodsPhotoClickListener(seller_edit_goods owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        if (this.owner.goodGuid == null) {
            this.owner.saveGood();
        }
        // Checked again because saveGood may still leave goodGuid null, and in that case no photo
        // is started.
        if (this.owner.goodGuid != null) {
            if (prefs_trade.getCameraInterface(this.owner) == 0) {
                this.owner.photoUri = AppUtils.takePhoto(this.owner);
            } else {
                Intent photoIntent = new Intent(this.owner, photo.class);
                photoIntent.putExtra("goods_guid", this.owner.goodGuid);
                photoIntent.putExtra("goods_name", this.owner.nameEdit.getText()
                        .toString());
                this.owner.startActivity(photoIntent);
            }
        }
    }
}
