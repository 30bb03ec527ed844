package com.selvetec.forms;

import android.view.View;

/**
 * Close icon of the survey screen: leaves the survey where it is.
 */
final class ImageClickListener implements View.OnClickListener {
	final survey_question activity;

	ImageClickListener(survey_question activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
