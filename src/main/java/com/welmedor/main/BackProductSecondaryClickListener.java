/*
 * Passes each click to the activity's static toggleSelectionMode, giving it the activity this
 * listener was built with; the clicked view is not used.
 */
package com.welmedor.main;

import android.view.View;

final class BackProductSecondaryClickListener implements View.OnClickListener {
    final BackProductSecondaryActivity activity;

    BackProductSecondaryClickListener(BackProductSecondaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        BackProductSecondaryActivity.toggleSelectionMode(activity);
    }
}
