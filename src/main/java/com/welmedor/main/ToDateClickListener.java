/*
 * Opens FilterActivity's date-time dialog for toDateField; it is the end-date counterpart of the
 * start-date button.
 */
package com.welmedor.main;

import android.view.View;

final class ToDateClickListener implements View.OnClickListener {
    final FilterActivity activity;

    ToDateClickListener(FilterActivity filterActivity) {
        this.activity = filterActivity;
    }

    @Override
    public final void onClick(View v) {
        FilterActivity.showDateTimeDialog(activity, activity.toDateField);
    }
}
