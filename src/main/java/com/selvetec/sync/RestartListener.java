/*
 * Restarts the app: starts the package's launch activity as the root of a new task, then ends the
 * process with exit code 0.
 */
package com.selvetec.sync;

import android.content.DialogInterface;
import android.content.Intent;

final class RestartListener implements DialogInterface.OnClickListener {
	final ActivityHost host;
	
	RestartListener(ActivityHost host) {
		this.host = host;
	}
	
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intent mStartActivity = Intent.makeRestartActivityTask(host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName()).getComponent());
        host.context.startActivity(mStartActivity);
        Runtime.getRuntime().exit(0);
    }

}
