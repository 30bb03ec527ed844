package com.welmedor.main;

import android.content.Intent;
import android.view.View;

/**
 * Открыть выбор контрагента
 */
final class OpenContractorClickListener implements View.OnClickListener {
    final CashActivity activity;

    OpenContractorClickListener(CashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent inFormIntent = new Intent(activity, ContractorActivity.class);
        activity.startActivityForResult(inFormIntent, 1);
    }
}
