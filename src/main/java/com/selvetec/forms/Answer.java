package com.selvetec.forms;

/**
 * One answer: an option of a question (form_question_answer) or a saved answer (form_result_log),
 * where text holds the comment or the value typed in.
 */
final class Answer {
	int id;
	int subtype;
	String text;
}
