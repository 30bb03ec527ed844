/*
 * Resets the clients and routes filter: it sets toggleTwo opposite to toggleOne, zeroes
 * FilterActivity's static date range and broadcasts a refresh.
 */
package com.welmedor.main;

import android.view.View;

final class ResetFilterListener implements View.OnClickListener {
    final ClientsAndRoutesActivity activity;

    ResetFilterListener(ClientsAndRoutesActivity clientsAndRoutesActivity) {
        this.activity = clientsAndRoutesActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleTwo.setChecked(!activity.toggleOne.isChecked());
        FilterActivity.filterDateFrom = 0;
        FilterActivity.filterDateTo = 0;
        // The refresh is sent after both dates are zeroed, so anything reloading on it reads the
        // cleared range.
        AppUtils2.sendRefreshBroadcasts(activity);
    }
}
