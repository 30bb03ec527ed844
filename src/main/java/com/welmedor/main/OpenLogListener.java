/*
 * Opens LogActivity on top of the home screen when clicked. HomeActivity is not finished, so going
 * back returns to it.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class OpenLogListener implements View.OnClickListener {
    final HomeActivity activity;

    OpenLogListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity.getApplicationContext(), LogActivity.class));
    }
}
