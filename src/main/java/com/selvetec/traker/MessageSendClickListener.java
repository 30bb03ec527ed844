/*
 * Starts a MessageSyncTask for the message screen on click; running it on the thread pool executor
 * lets it run alongside other async tasks instead of queuing behind them.
 */
package com.selvetec.traker;

import android.os.AsyncTask;
import android.view.View;

import com.selvetec.sync.MessageSyncTask;

final class MessageSendClickListener implements View.OnClickListener {
    final message_main activity;

    MessageSendClickListener(message_main message_mainVar) {
        this.activity = message_mainVar;
    }

    public final void onClick(View v) {
        new MessageSyncTask(this.activity, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
}
