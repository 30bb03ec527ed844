package com.selvetec.forms;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a survey in the list opens it (the row id is the form id).
 */
final class SurveyClickListener implements AdapterView.OnItemClickListener {
	final survey_list activity;

	SurveyClickListener(survey_list activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.openForm((int) id);
	}
}
