package com.welmedor.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Открыть выбор контрагента
 */
final class OpenContractorClickListener implements View.OnClickListener {
    final Activity activity;

    OpenContractorClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent inFormIntent = new Intent(activity, ContractorActivity.class);
        // Request code 1 identifies the contractor pick when the result returns to the activity.
        activity.startActivityForResult(inFormIntent, 1);
    }
}
