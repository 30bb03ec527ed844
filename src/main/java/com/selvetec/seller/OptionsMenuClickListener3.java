package com.selvetec.seller;

import android.content.res.Configuration;
import android.view.View;

final class OptionsMenuClickListener3 implements View.OnClickListener {
    final seller_goods goods;

    OptionsMenuClickListener3(seller_goods goods) {
        this.goods = goods;
    }

    @Override
    public void onClick(View v) {
        Configuration c = goods.getResources().getConfiguration();
        // On screens above LARGE, screenLayout is set to LARGE only while the menu opens, then
        // restored, so the menu opens as on a large screen.
        if ((c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // На очень больших экранах меню открывается как для большого экрана
            int oldScreenLayout = c.screenLayout;
            c.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            goods.openOptionsMenu();
            c.screenLayout = oldScreenLayout;
        } else {
            goods.openOptionsMenu();
        }
    }
}
