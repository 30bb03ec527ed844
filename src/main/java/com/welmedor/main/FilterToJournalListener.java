/*
 * Returns from the filter screen to the journal. It starts JournalActivity with CLEAR_TOP, which
 * closes any activities stacked above an existing journal, and then finishes the clicked view's
 * activity.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class FilterToJournalListener implements View.OnClickListener {
    final FilterActivity activity;

    FilterToJournalListener(FilterActivity filterActivity) {
        this.activity = filterActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity.getApplicationContext(), JournalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        ((Activity) v.getContext()).finish();
    }
}
