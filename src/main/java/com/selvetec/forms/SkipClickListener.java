package com.selvetec.forms;

import android.view.View;

/**
 * "Skip" button: hands over to the SkipHandler.
 */
final class SkipClickListener implements View.OnClickListener {
	final survey_question activity;
	final SkipHandler handler;

	SkipClickListener(survey_question activity, SkipHandler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public final void onClick(View v) {
		handler.run();
	}
}
