package com.welmedor.main;

import android.content.DialogInterface;

/**
 * Choice shown when a new trade point has no coordinates: 0 retries (the screen is built again
 * and reads the location anew), 1 goes on without coordinates, 2 cancels the request.
 */
final class SaveOptionListener implements DialogInterface.OnClickListener {
	final NewTtActivity activity;

	SaveOptionListener(NewTtActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) activity.recreate();
		else if (which == 2) activity.finish();
		else dialog.dismiss();
	}
}
