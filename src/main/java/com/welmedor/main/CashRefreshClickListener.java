/*
 * Opens the date-time dialog for the activity's date field through the static showDateTimeDialog
 * on every click.
 */
package com.welmedor.main;

import android.view.View;

/**
 * Смена даты
 */
final class CashRefreshClickListener implements View.OnClickListener {
    final CashActivity activity;

    CashRefreshClickListener(CashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CashActivity.showDateTimeDialog(this.activity, this.activity.dateEdit);
    }
}
