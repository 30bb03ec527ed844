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
        if ((currentConfig.screenLayout & 15) > 3) {
            // The shared Configuration is edited in place, so the original screenLayout is saved
            // and restored right after the options menu opens.
            int oldScreenLayout = currentConfig.screenLayout;
            currentConfig.screenLayout = 3;
            this.activity.openOptionsMenu();
            currentConfig.screenLayout = oldScreenLayout;
            return;
        }
        this.activity.openOptionsMenu();
    }
}
