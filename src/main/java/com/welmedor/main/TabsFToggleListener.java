package com.welmedor.main;

import android.view.View;

import java.util.Calendar;

/**
 * Second toggle of the routes tab: the mirror of ResetFilterListener. It limits the route list
 * to today's points (from 00:00 to 23:59:59) and refreshes the lists.
 */
final class TabsFToggleListener implements View.OnClickListener {
    final ClientsAndRoutesActivity activity;

    TabsFToggleListener(ClientsAndRoutesActivity clientsAndRoutesActivity) {
        this.activity = clientsAndRoutesActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleOne.setChecked(!activity.toggleTwo.isChecked());
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        FilterActivity.filterEnabled = true;
        FilterActivity.filterDateFrom = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        FilterActivity.filterDateTo = day.getTimeInMillis() - 1000;
        AppUtils2.sendRefreshBroadcasts(activity);
    }
}
