package com.selvetec.forms;

import android.view.View;

/**
 * "Answer" button: saves the answer and opens the next question.
 */
final class AddAnswerClickListener implements View.OnClickListener {
	final survey_question activity;
	final Question question;

	AddAnswerClickListener(survey_question activity, Question question) {
		this.activity = activity;
		this.question = question;
	}

	@Override
	public final void onClick(View v) {
		activity.saveAnswer(question);
	}
}
