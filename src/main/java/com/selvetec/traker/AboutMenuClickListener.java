package com.selvetec.traker;

import android.content.res.Configuration;
import android.view.View;

final class AboutMenuClickListener implements View.OnClickListener {
    final about owner;

    AboutMenuClickListener(about owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        Configuration configuration = owner.getResources().getConfiguration();
        // The low four bits hold the screen size class, and above 3 means extra-large. The size is
        // set to 3 only while the menu opens, then restored.
        if ((configuration.screenLayout & 15) > 3) {
            int savedLayout = configuration.screenLayout;
            configuration.screenLayout = 3;
            owner.openOptionsMenu();
            configuration.screenLayout = savedLayout;
            return;
        }
        owner.openOptionsMenu();
    }
}
