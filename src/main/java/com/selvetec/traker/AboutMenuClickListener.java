/*
 * Opens the about activity's options menu on click, with a workaround for extra-large screens.
 */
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
        // Above large means extra-large. The size is set to large only while the menu opens, then
        // restored.
        if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // The whole screenLayout value is saved, not just its size bits.
            int savedLayout = configuration.screenLayout;
            // This assignment overwrites every bit of screenLayout, not only the size field. The
            // restore after the menu call brings all the saved bits back.
            configuration.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            owner.openOptionsMenu();
            configuration.screenLayout = savedLayout;
            return;
        }
        owner.openOptionsMenu();
    }
}
