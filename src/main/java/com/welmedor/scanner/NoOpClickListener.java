/*
 * Dialog button handler that does nothing, so pressing its button only lets the dialog close.
 */
package com.welmedor.scanner;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

  final ScanLauncher launcher; 

  NoOpClickListener(ScanLauncher launcher) {
    this.launcher = launcher;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
    return;
  }

}
