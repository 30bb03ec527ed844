package com.selvetec.traker;

import android.content.DialogInterface;

/** Dialog click listener that ignores button presses. */
final class EmptyClickListener implements DialogInterface.OnClickListener {

	final etap_2_newopenmap activity;

	/**
	 * A button using this listener does only what the dialog itself does on a press.
	 */
	EmptyClickListener(etap_2_newopenmap activity) {
		this.activity = activity;
	}

	/** No-op. */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
