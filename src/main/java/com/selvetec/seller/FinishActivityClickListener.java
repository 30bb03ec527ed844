/*
 * Closes the given activity whenever the attached view is clicked, whichever view that is.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.view.View;

final class FinishActivityClickListener implements View.OnClickListener {
    final Activity goods;

    FinishActivityClickListener(Activity goods) {
        this.goods = goods;
    }

    @Override
    public void onClick(View v) {
        goods.finish();
    }
}
