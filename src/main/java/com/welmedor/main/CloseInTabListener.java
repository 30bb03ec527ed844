/*
 * Finishes the InTabActivity given at construction when the attached view is clicked, which closes
 * that screen.
 */
package com.welmedor.main;

import android.view.View;

final class CloseInTabListener implements View.OnClickListener {
    final InTabActivity activity;

    CloseInTabListener(InTabActivity inTabActivity) {
        this.activity = inTabActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
