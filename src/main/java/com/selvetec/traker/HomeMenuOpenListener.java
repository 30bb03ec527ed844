/*
 * Opens the home activity's options menu when the bound view is clicked.
 */
package com.selvetec.traker;

import android.content.res.Configuration;
import android.view.View;

final class HomeMenuOpenListener implements View.OnClickListener {
    final home activity;

    HomeMenuOpenListener(home h) {
        this.activity = h;
    }

    public final void onClick(View v) {
        Configuration currentConfig = this.activity.getResources().getConfiguration();
        // Large screens don't show the options menu, so pretend a smaller layout while opening it
        if ((currentConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int oldScreenLayout = currentConfig.screenLayout;
            currentConfig.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            this.activity.openOptionsMenu();
            currentConfig.screenLayout = oldScreenLayout;
            return;
        }
        this.activity.openOptionsMenu();
    }
}
