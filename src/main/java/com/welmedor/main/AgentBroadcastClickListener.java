/*
 * Sends a broadcast with a fixed action to one explicitly named receiver class in another package
 * when the button is clicked; nothing is returned or awaited.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

/**
 * Слушатель по клику на кнопку броадкаста агенту трекера
 * @see VisitControlActivity
 */
final class AgentBroadcastClickListener implements View.OnClickListener {

	final VisitControlActivity activity;

	AgentBroadcastClickListener(VisitControlActivity vcac) {
		activity = vcac;
	}

	public void onClick(View v) {
		Intent intent = new Intent("com.selvetec.GOTO_AGENT");

		intent.setClassName("com.selvetec.traker", "com.selvetec.seller.seller_mt_receiver");

		activity.sendBroadcast(intent);
	}
}
