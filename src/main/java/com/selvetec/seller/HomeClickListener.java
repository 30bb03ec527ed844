/*
 * Returns to the home activity: launches it with a fixed intent flag value, then finishes this
 * activity so it leaves the back stack.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.view.View;

import com.selvetec.traker.home;

final class HomeClickListener implements View.OnClickListener {

	final seller_main activity;

	HomeClickListener(seller_main activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View paramView) {
		Intent intent = new Intent(activity.getApplicationContext(), home.class);
		intent.setFlags(67108864);
		activity.startActivity(intent);
		activity.finish();
	}
}
