package com.selvetec.forms;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * Multiple choice: shows the comment field of an option ("EDITTEXT" + answer id) while the option
 * is checked. Options without a comment have no such field.
 */
final class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
	final survey_question activity;
	final LinearLayout questionLayout;
	final Question question;

	CheckBoxListener(survey_question activity, LinearLayout questionLayout, Question question) {
		this.activity = activity;
		this.questionLayout = questionLayout;
		this.question = question;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		View commentText = questionLayout.findViewWithTag("EDITTEXT" + buttonView.getTag().toString());
		if (commentText != null)
			commentText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}
}
