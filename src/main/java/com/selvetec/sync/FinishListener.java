package com.selvetec.sync;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishListener implements DialogInterface.OnClickListener {
	final ActivityHost host;
	
	FinishListener(ActivityHost host) {
		this.host = host;
	}
	
    /**
     * host.context must be an Activity instance, otherwise the cast throws.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    	((Activity) host.context).finish();
    }

}
