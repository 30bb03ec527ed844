/*
 * Opens JournalActivity from the seller screen with the extras "is_library" and "is_safe" both set
 * to true. The current activity stays open beneath it.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.view.View;

import com.welmedor.main.JournalActivity;

final class JournalClickListener implements View.OnClickListener {

	final seller_main activity;

	JournalClickListener(seller_main activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View paramView) {
		Intent intent = new Intent(activity.getApplicationContext(), JournalActivity.class);
		intent.putExtra("is_library", true);
		intent.putExtra("is_safe", true);
		activity.startActivity(intent);
	}
}
