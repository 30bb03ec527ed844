package com.selvetec.forms;

/**
 * One survey question (form_question) with its block and section names and its answer options.
 */
final class Question {
	int id;
	int answerType;
	int answerCount;
	int required;
	String text;
	String description;
	String comment;
	String blockName;
	String sectionName;
	Answer[] answers = new Answer[0];
}
