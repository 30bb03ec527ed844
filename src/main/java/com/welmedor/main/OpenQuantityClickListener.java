/*
 * Opens the quantity entry screen for the cash amount. It passes the column name editCashSum, the
 * current text of the amount field and a units label as extras, and the result returns to the
 * activity under request code 2.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

/**
 * открыть диалог ввода количества
 */
final class OpenQuantityClickListener implements View.OnClickListener {
    final CashActivity activity;

    OpenQuantityClickListener(CashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent quantityIntent = new Intent(activity, QuantityActivity.class);

        // подготовить данные
        quantityIntent.putExtra("COLUMN_NAME", "editCashSum");
        quantityIntent.putExtra("COLUMN_VALUE", activity.amountEdit.getText().toString());
        quantityIntent.putExtra("COLUMN_UNITS", "грн.");

        activity.startActivityForResult(quantityIntent, 2);
    }
}
