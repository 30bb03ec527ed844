/*
 * Returns to the journal: starts JournalActivity with CLEAR_TOP and then finishes an activity.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Открыть журнал
 */
final class OpenJournalClickListener implements View.OnClickListener {
    final AboutActivity activity;

    OpenJournalClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity.getApplicationContext(), JournalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);

        // The activity finished here is the clicked view's context cast to Activity, not the
        // stored activity field.
        Activity atv = (Activity) v.getContext();
        atv.finish();
    }
}
