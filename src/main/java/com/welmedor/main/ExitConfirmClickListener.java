/*
 * Shows a confirmation dialog on click and sends its answers to an ExitDialogClickListener, which
 * reaches the activity through this listener's activity field.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.view.View;

/**
 * Показать диалог подтверждения выхода
 */
final class ExitConfirmClickListener implements View.OnClickListener {
    final CashActivity activity;

    ExitConfirmClickListener(CashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DialogInterface.OnClickListener listener = new ExitDialogClickListener(this);
        AppUtils2.showConfirmDialog(v.getContext(), listener);
    }
}
