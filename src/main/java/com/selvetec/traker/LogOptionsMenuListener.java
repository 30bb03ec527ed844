/*
 * Opens the log activity's options menu when the bound view is clicked.
 */
package com.selvetec.traker;

import android.content.res.Configuration;
import android.view.View;

final class LogOptionsMenuListener implements View.OnClickListener {
    final log activity;

    LogOptionsMenuListener(log logVar) {
        this.activity = logVar;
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
