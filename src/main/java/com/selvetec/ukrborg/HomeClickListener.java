/*
 * Leaves this screen for home, where FLAG_ACTIVITY_CLEAR_TOP brings an existing home instance
 * forward and removes activities above it in the task, and then finishes this activity.
 */
package com.selvetec.ukrborg;

import android.content.Intent;
import android.view.View;

import com.selvetec.traker.home;

final class HomeClickListener implements View.OnClickListener {
    final agent_ub_main activity;

    HomeClickListener(agent_ub_main activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final Intent intent = new Intent(activity.getApplicationContext(), home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
