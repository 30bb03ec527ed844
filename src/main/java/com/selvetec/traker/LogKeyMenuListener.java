/*
 * Opens the log activity's options panel on click by passing a synthetic MENU key-up event.
 */
package com.selvetec.traker;

import android.view.KeyEvent;
import android.view.View;

final class LogKeyMenuListener implements View.OnClickListener {
    final log activity;

    LogKeyMenuListener(log logVar) {
        this.activity = logVar;
    }

    public final void onClick(View v) {
        // Panel 0 is FEATURE_OPTIONS_PANEL and key code 82 is KEYCODE_MENU.
        this.activity.getWindow().openPanel(0, new KeyEvent(KeyEvent.ACTION_UP, 82));
    }
}
