package com.welmedor.main;

import android.view.View;

final class FromDateClickListener implements View.OnClickListener {
    final FilterActivity activity;

    FromDateClickListener(FilterActivity filterActivity) {
        this.activity = filterActivity;
    }

    @Override
    public final void onClick(View v) {
        // Passes the start-date field to showDateTimeDialog; the end-date button passes its own field.
        FilterActivity.showDateTimeDialog(activity, activity.fromDateField);
    }
}
