/*
 * On dialog cancel, dismisses the sync task's progress dialog if present, then cancels the task.
 */
package com.selvetec.sync;

import android.content.DialogInterface;

final class MessageSyncCancelListener implements DialogInterface.OnCancelListener {
	final MessageSyncTask syncTask;

  MessageSyncCancelListener(MessageSyncTask syncTask) {
    this.syncTask = syncTask;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (this.syncTask.progressDialog != null) {
      this.syncTask.progressDialog.dismiss();
    }
    // Runs whether or not a progress dialog existed.
    this.syncTask.cancel(true);
  }
}
