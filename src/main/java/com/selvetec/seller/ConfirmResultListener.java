/*
 * Whichever button of its dialog is pressed, returns the goods GUID to the calling activity with
 * RESULT_OK and closes the goods screen, because the button index is ignored.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ConfirmResultListener implements DialogInterface.OnClickListener {
    final seller_goods goods;
    private final String guid;

    ConfirmResultListener(seller_goods goods, String guid) {
        this.goods = goods;
        this.guid = guid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent resultData = new Intent();
        resultData.putExtra("GUID", guid);
        goods.setResult(Activity.RESULT_OK, resultData);
        goods.finish();
    }
}
