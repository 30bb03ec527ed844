package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class OpenContractorListener implements View.OnClickListener {
    final FilterActivity activity;

    OpenContractorListener(FilterActivity filterActivity) {
        this.activity = filterActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, ContractorActivity.class);
        // Request code 1 marks the contractor choice when its result comes back here.
        activity.startActivityForResult(intent, 1);
    }
}
