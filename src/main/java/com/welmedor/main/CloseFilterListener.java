/*
 * Closes the filter screen when the view it is attached to is clicked, by finishing the
 * FilterActivity it was built with.
 */
package com.welmedor.main;

import android.view.View;

final class CloseFilterListener implements View.OnClickListener {
    final FilterActivity activity;

    CloseFilterListener(FilterActivity filterActivity) {
        this.activity = filterActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
