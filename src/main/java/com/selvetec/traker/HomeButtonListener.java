/*
 * Home button handler: for server index 34 it opens the log screen on top of the current one;
 * otherwise it returns to the home screen and closes the current activity.
 */
package com.selvetec.traker;

import android.content.Intent;
import android.view.View;

final class HomeButtonListener implements View.OnClickListener {
    final etap_2 activity;

    HomeButtonListener(etap_2 a) {
	activity = a;
    }

    public final void onClick(View p1) {
        if (home.serverIndex == 34) {
            Intent launchActivity = new Intent(this.activity.getApplicationContext(), log.class);
            this.activity.startActivity(launchActivity);
        }
        else {
            Intent launchActivity = new Intent(this.activity.getApplicationContext(), home.class);
            // CLEAR_TOP brings an existing home instance in the task forward and removes the
            // activities above it, instead of stacking a new copy.
            launchActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(launchActivity);
            activity.finish();
        }
   }
}
