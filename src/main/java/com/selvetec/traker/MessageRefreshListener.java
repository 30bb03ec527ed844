/*
 * Reloads the message screen on click by handing its activity to message_main.refresh.
 */
package com.selvetec.traker;

import android.view.View;

final class MessageRefreshListener implements View.OnClickListener {
    final message_main activity;

    MessageRefreshListener(message_main message_mainVar) {
        this.activity = message_mainVar;
    }

    public final void onClick(View v) {
        message_main.refresh(this.activity);
    }
}
