/*
 * Handles the answer to the exit question. Negative cancels the dialog and stays on the screen.
 * Positive first saves the document with the activity's isPost flag and stays if the save returns
 * false. A successful save, or any other button, reopens the journal and finishes the activity.
 */
package com.welmedor.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Подтверждение диалога
 */
final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final ExitConfirmClickListener parentListener;

    ExitDialogClickListener(ExitConfirmClickListener parent) {
        this.parentListener = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // НЕТ
        if (which == AlertDialog.BUTTON_NEGATIVE) {
            dialog.cancel();
        } else {
            // ДА
            if (which == AlertDialog.BUTTON_POSITIVE) {
                // A false return cancels only the dialog and returns before the journal is opened,
                // so the screen stays open.
                if (!parentListener.activity.saveDocument(parentListener.activity.isPost)) {
                    dialog.cancel();
                    return;
                }
            }
            // если нет согласия, то просто ВЫХОД
            Intent intent = new Intent(parentListener.activity.getApplicationContext(), JournalActivity.class);
            // CLEAR_TOP brings back an existing journal instance and removes the activities above
            // it, instead of stacking a new journal.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            parentListener.activity.startActivity(intent);

            parentListener.activity.finish();
        }
    }
}
