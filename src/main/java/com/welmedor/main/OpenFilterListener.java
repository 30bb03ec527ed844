/*
 * Opens FilterActivity from the clients and routes screen and passes that screen's tab id as
 * tabId. This screen is not finished, so it stays below the filter.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class OpenFilterListener implements View.OnClickListener {
    final ClientsAndRoutesActivity activity;

    OpenFilterListener(ClientsAndRoutesActivity clientsAndRoutesActivity) {
        this.activity = clientsAndRoutesActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent openFilterIntent = new Intent(activity, FilterActivity.class);
        openFilterIntent.putExtra("tabId", StringIds2.clientsAndRoutesTab);
        activity.startActivity(openFilterIntent);
    }
}
