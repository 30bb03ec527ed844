/*
 * Switches from clients and routes to the journal. It starts JournalActivity with CLEAR_TOP, which
 * closes activities above an existing journal in the task, and then finishes this activity.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class OpenJournalListener implements View.OnClickListener {
    final ClientsAndRoutesActivity activity;

    OpenJournalListener(ClientsAndRoutesActivity clientsAndRoutesActivity) {
        this.activity = clientsAndRoutesActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent openJournalIntent = new Intent(activity.getApplicationContext(), JournalActivity.class);
        openJournalIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(openJournalIntent);
        activity.finish();
    }
}
