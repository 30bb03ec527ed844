package com.selvetec.sync;

import android.content.DialogInterface;

final class SyncCancelListener4 implements DialogInterface.OnCancelListener {
	final MessageSyncTask syncTask;

  SyncCancelListener4(MessageSyncTask syncTask) {
    this.syncTask = syncTask;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (this.syncTask.progressDialog != null) {
      this.syncTask.progressDialog.dismiss();
    }
    this.syncTask.cancel(true);
  }
}
