/*
 * Opens the store page for the first package in the launcher's target list when the install button
 * of the launcher's prompt is pressed. If no activity can open the market URI, it only logs a
 * warning.
 */
package com.welmedor.scanner;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

final class InstallClickListener implements DialogInterface.OnClickListener {
  
  final ScanLauncher launcher;

  InstallClickListener(ScanLauncher launcher) {
    this.launcher = launcher;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
    // Only the first entry is used; with the default list this is
    // "com.google.zxing.client.android".
    String packageName = (String) launcher.targetPackages.get(0);
    Uri uri = Uri.parse("market://details?id=" + packageName);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    try {
      launcher.activity.startActivity(intent);
    } catch (ActivityNotFoundException ignored) {
      Log.w(ScanLauncher.TAG, "Google Play is not installed; cannot install " + packageName);
    }
  }
  
}
