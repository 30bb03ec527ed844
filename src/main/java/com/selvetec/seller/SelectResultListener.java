/*
 * Ends the goods screen as a selection. Whichever dialog button is pressed, it returns the GUID
 * and the LINKED string array to the caller with RESULT_OK, then finishes the activity.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class SelectResultListener implements DialogInterface.OnClickListener {
    final seller_goods goods;
    private final String guid;
    private final String[] linked;

    SelectResultListener(seller_goods goods, String guid, String[] linked) {
        this.goods = goods;
        this.guid = guid;
        this.linked = linked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent resultData = new Intent();
        resultData.putExtra("GUID", guid);
        resultData.putExtra("LINKED", linked);
        goods.setResult(Activity.RESULT_OK, resultData);
        goods.finish();
    }
}
