/*
 * Returns from the message screen to home on click, with FLAG_ACTIVITY_CLEAR_TOP (67108864) so an
 * existing home comes forward, then finishes the message screen.
 */
package com.selvetec.traker;

import android.content.Intent;
import android.view.View;

final class MessageBackClickListener implements View.OnClickListener {
    final message_main activity;

    MessageBackClickListener(message_main message_mainVar) {
        this.activity = message_mainVar;
    }

    public final void onClick(View v) {
        Intent intent = new Intent(this.activity.getApplicationContext(), home.class);
        intent.setFlags(67108864);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
