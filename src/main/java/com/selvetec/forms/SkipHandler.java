package com.selvetec.forms;

/**
 * Skips a question that is not required: opens the question after it without saving an answer.
 */
final class SkipHandler implements Runnable {
	final survey_question activity;
	final Question question;

	SkipHandler(survey_question activity, Question question) {
		this.activity = activity;
		this.question = question;
	}

	@Override
	public final void run() {
		activity.openQuestion(question.id);
	}
}
