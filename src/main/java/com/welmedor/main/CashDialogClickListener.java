/*
 * Handles the buttons of the cash screen's confirmation dialog. Positive saves the document with
 * the activity's isPost flag, broadcasts refresh_tab naming the cash tab and closes the screen.
 * Neutral closes without saving, and negative only cancels the dialog.
 */
package com.welmedor.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Подтверждение диалога
 */
final class CashDialogClickListener implements DialogInterface.OnClickListener {
    final CashActivity activity;

    CashDialogClickListener(CashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // The boolean returned by saveDocument is not checked here, so the broadcast and
            // finish run whatever it returns.
            activity.saveDocument(activity.isPost);
            Intent intent2 = new Intent("refresh_tab");
            intent2.putExtra("tab", StringIds2.cash_tab);
            activity.sendBroadcast(intent2);
            activity.finish();
        }

        if (which == AlertDialog.BUTTON_NEUTRAL) {
            activity.finish();
        }

        if (which == AlertDialog.BUTTON_NEGATIVE) {
            dialog.cancel();
        }
    }
}
