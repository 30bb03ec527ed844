/*
 * Close button handler for the widget dialog, which finishes the activity on any click and does
 * nothing else.
 */
package com.selvetec.widgets;

import android.view.View;

final class WidgetDialogCloseListener implements View.OnClickListener {
    final widget_dialog_activity activity;

    WidgetDialogCloseListener(widget_dialog_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
