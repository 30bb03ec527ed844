package com.welmedor.main;

import android.content.Intent;
import android.os.Build;
import android.view.View;

/**
 * Save button of the fuel report: posts the document like the menu's post item, refreshes the
 * fuel tab and closes the screen. A refused save leaves the screen open.
 */
final class SaveClickListener implements View.OnClickListener {
	final FuelActivity activity;

	SaveClickListener(FuelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.saveDocument(1, false)) {
			Intent intent = new Intent("refresh_tab");
			intent.putExtra("tab", StringRes.fuel);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				intent.setPackage(activity.getPackageName());
			}
			activity.sendBroadcast(intent);
			activity.finish();
		}
	}
}
