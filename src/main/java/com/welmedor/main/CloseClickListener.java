/*
 * Finishes the RouteActivity it was given whenever the attached view is clicked.
 */
package com.welmedor.main;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	final RouteActivity activity;
	
	CloseClickListener(RouteActivity aActivity) {
		activity = aActivity;
	}
	
	public final void onClick(View view) {
	 	//Завершаем это окошко
		activity.finish();
	}

}
