/*
 * Reloads an InTabActivity's table when a broadcast names its tab. The receiver compares the
 * broadcast's tab extra with the activity's tabId. It then takes the tab to load from the
 * activity's current intent, falling back to tabId, and starts a LoadTableTask for that tab.
 */
package com.welmedor.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

final class InTabTabReceiver extends BroadcastReceiver {
    final InTabActivity activity;

    InTabTabReceiver(InTabActivity inTabActivity) {
        this.activity = inTabActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A broadcast without a tab extra reads as 0, so it matches only when tabId is 0.
        if (intent.getIntExtra("tab", 0) == activity.tabId) {
            Intent potentiallyNewIntentAlso = activity.getIntent();
            if (potentiallyNewIntentAlso != null) {
                // The intent's tabId can differ from the one the broadcast matched, and this value
                // is the one that gets loaded.
                int newTabId = potentiallyNewIntentAlso.getIntExtra("tabId", activity.tabId);
                // On version 31 the contractor tab is only reloaded once a contractor filter is active
                if (newTabId != StringIds2.contractorFilteredTab || AppUtils2.getVersionCode(activity) != 31
                        || FilterActivity.filterContractorGuid != null && FilterActivity.filterEnabled) {
                    LoadTableTask loadTableTask = new LoadTableTask(activity, (byte) 0);
                    // The load runs on the thread pool, so it does not queue behind other
                    // AsyncTasks.
                    loadTableTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{newTabId});
                }
            }
        }
    }
}
