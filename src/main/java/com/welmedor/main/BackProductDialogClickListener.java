/*
 * Opens a scan dialog on each click: it asks the shared activity to build a new dialog, stores it
 * in the activity's searchDialog field and then shows it.
 */
package com.welmedor.main;

import android.view.View;

/**
 * Создать и показать диалог
 */
final class BackProductDialogClickListener implements View.OnClickListener {
    final BackProductSecondaryActivity activity;

    BackProductDialogClickListener(BackProductSecondaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.searchDialog = activity.createScanDialog();
        activity.searchDialog.show();
    }
}
