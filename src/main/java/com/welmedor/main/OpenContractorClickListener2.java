package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class OpenContractorClickListener2 implements View.OnClickListener
{
    final BackProductPrimaryActivity activity;

    OpenContractorClickListener2(BackProductPrimaryActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        Intent intent = new Intent(this.activity, ContractorActivity.class);
        // Request code 1 identifies this result when the contractor screen returns.
        this.activity.startActivityForResult(intent, 1);
    }
}
