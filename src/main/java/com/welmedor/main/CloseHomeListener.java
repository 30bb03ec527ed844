/*
 * Finishes the HomeActivity given to the constructor whenever the view it is attached to is
 * clicked.
 */
package com.welmedor.main;

import android.view.View;

final class CloseHomeListener implements View.OnClickListener {
    final HomeActivity activity;

    CloseHomeListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
