/*
 * Shows one survey question per screen, builds its input widgets from the form tables, and stores
 * the answer in form_result_log. onCreate reads formId, questionId, resultId and taskId from the
 * intent, picks the question, creates a form_result row if none exists yet, and calls
 * showQuestion. showQuestion tags each widget with a fixed string or id, and saveAnswer finds it
 * again by that tag, so the tags in both methods must match. After a save, openQuestion starts a
 * fresh instance of this activity that moves past the answered question, or finishSurvey closes
 * the survey when there is no next question or a closing answer was chosen.
 */
package com.selvetec.forms;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selvetec.seller.TradeDb;
import com.selvetec.seller.model.Reservation;
import com.selvetec.traker.AppUtils;
import com.welmedor.custom.DateTimePicker;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;

import java.text.SimpleDateFormat;

public class survey_question extends Activity {
	/**
	 * Id of the form whose enabled questions are walked in onCreate; it is forwarded to every
	 * following screen.
	 */
	private int formId;
	/**
	 * Id of the question answered last, not the one on screen: onCreate shows the row that follows
	 * it in the ordered question list, and 0 means the first question.
	 */
	private int questionId;
	/**
	 * The form_result row that all answers are logged under; 0 until onCreate finds or inserts
	 * one.
	 */
	int resultId;
	/**
	 * Only used on the first screen to find or create a result bound to a task; openQuestion does
	 * not forward it, so later screens rely on result_id instead.
	 */
	private int taskId;
	
	/**
	 * Stamps the result's end time and closes the screen, but only when both ids are positive;
	 * otherwise it shows an error. In both cases the activity finishes.
	 */
	final void finishSurvey(){
		if (formId>0 && resultId>0){
			AppUtils.showMessage(survey_question.this, getString(R.string.survey_finished), true);	
			
			AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE form_result SET end=datetime('now')" +
					" WHERE id="+Integer.toString(resultId));

			gps_timer.logAsync("Конец анкетирования", 0);
		} else {
			AppUtils.showMessage(survey_question.this, getString(R.string.trade_error), true);	
		}
		this.finish();
	}
	
	/**
	 * The id passed in is the question just answered; the new instance starts its lookup from it
	 * and shows the next question. This instance is finished, so only one question screen stays on
	 * the back stack.
	 */
	final void openQuestion(int questionId){
		Intent newFormIntent = new Intent(survey_question.this, survey_question.class);
		newFormIntent.putExtra("form_id", formId);
		newFormIntent.putExtra("question_id", questionId);
		newFormIntent.putExtra("result_id", resultId);
		startActivity(newFormIntent);
		this.finish();
	}
	
	/**
	 * Rebuilds the question area from scratch, because onCreate calls it once per screen. The
	 * question text comes first, then the widgets for its answer type filled with any answers
	 * already logged, then the optional description.
	 */
	private void showQuestion(Question question){
		LinearLayout questionLayout = (LinearLayout)findViewById(R.id.linearLayoutQuestion);
		questionLayout.removeAllViews();
		
		// Stays empty when no result exists yet, so every restore check below sees length 0 and
		// leaves the widgets blank.
		Answer[] answers = new Answer[0];
		if (resultId>0)
			answers = loadAnswers(resultId, question.id);
		
		// Only optional questions (required == 0) can be skipped.
		Button skipButton = (Button)findViewById(R.id.buttonSkipQuestion);
		if (question.required==0)
			skipButton.setVisibility(View.VISIBLE);
		else
			skipButton.setVisibility(View.GONE);
		
		
		// question
		TextView questionLabel = new TextView(survey_question.this);
		questionLabel.setText(question.text);
		questionLabel.setTextColor(0xFF000000);
		questionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		questionLayout.addView(questionLabel);
		
        // ответы на вопрос
		if (question.answerType == 0){
			// да / нет
			RadioGroup rGroup = new RadioGroup(survey_question.this); 
			// The Yes and No buttons are tagged with their own label strings, which lets
			// saveAnswer find them again by tag.
			RadioButton rButtonYes = new RadioButton(survey_question.this);
			RadioButton rButtonNo = new RadioButton(survey_question.this);
			rButtonYes.setText(getString(R.string.yes));
			rButtonNo.setText(getString(R.string.no));
			rButtonYes.setTextColor(0xFF000000);
			rButtonNo.setTextColor(0xFF000000);
			rButtonYes.setTag(getString(R.string.yes));
			rButtonNo.setTag(getString(R.string.no));
			rGroup.addView(rButtonYes);
			rGroup.addView(rButtonNo);
			questionLayout.addView(rGroup);
	
			// saveAnswer stores Yes as answer_id 1 and No as 0, so the first logged row picks
			// which button is restored.
			if (answers.length>0 && answers[0].id==1)
				rButtonYes.setChecked(true);
			else if (answers.length>0 && answers[0].id==0)
				rButtonNo.setChecked(true);
			
		} else if (question.answerType==1 || question.answerType==4){
			// текст (1) или число (4)
			EditText commentText = new EditText(survey_question.this);
			// Text (1) and number (4) share one tagged field; type 1 is a five-line box, while
			// type 4 takes signed decimals.
			commentText.setTag("EDITTEXT");
			if (question.answerType==1){
				commentText.setLines(5);														
				commentText.setGravity(Gravity.TOP);
			} else { 
				commentText.setInputType(InputType.TYPE_CLASS_NUMBER | 
										 InputType.TYPE_NUMBER_FLAG_SIGNED |
										 InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			if (answers.length>0 && answers[0].text!=null)
				commentText.setText(answers[0].text);
			questionLayout.addView(commentText);

		} else if (question.answerType==5){
			TimePicker timePicker = new TimePicker(survey_question.this);
			timePicker.setTag("TIMEPICKER");
			timePicker.setIs24HourView(true);
			// установить сохраненное значение
			if (answers.length>0 && answers[0].text!=null){
				// The value is read back in the "HH:MM" form that saveAnswer writes. For example,
				// "09:05" gives hour 9 and minute 5; a value of any other shape is ignored.
				String[] time = answers[0].text.split(":");
				if (time.length==2)
				try {
					timePicker.setCurrentHour(Integer.parseInt(time[0]));
					timePicker.setCurrentMinute(Integer.parseInt(time[1]));
				} catch (Exception e) { /*nop*/ }
			}
			questionLayout.addView(timePicker);
		
		} else if (question.answerType==6){
			DatePicker datePicker = new DatePicker(survey_question.this);
			datePicker.setTag("DATEPICKER");
			// установить сохраненное значение
			if (answers.length>0 && answers[0].text!=null){
				// The month part is stored one-based, so it is reduced by one for updateDate.
				// For example, March is stored as "03".
				String[] date = answers[0].text.split("-");
				if (date.length==3)
				try {
					datePicker.updateDate(Integer.parseInt(date[0]), 
										  Integer.parseInt(date[1]) - 1,
										  Integer.parseInt(date[2]));
				} catch (Exception e) { /*nop*/ }
			}
			questionLayout.addView(datePicker);
			
		} else if (question.answerType==7){
			DateTimePicker datetimePicker = new DateTimePicker(survey_question.this);
			datetimePicker.setTag("DATETIMEPICKER");
			// The picker is reset first, so it has a defined value even when no answer is stored
			// or the stored text fails to parse.
			datetimePicker.reset();
			// установить сохраненное значение
			if (answers.length>0 && answers[0].text!=null){
				// This is the same pattern that saveAnswer uses to write type 7 answers, so stored
				// values parse back.
				SimpleDateFormat SQLDF = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
				try {
					// A value that fails to parse leaves the picker as reset() set it.
					datetimePicker.setDateTime(SQLDF.parse(answers[0].text).getTime());
				} catch (Exception e) { /*nop*/ }
			}
			questionLayout.addView(datetimePicker);

		} else if (question.answerType==2){
			// один вариант из списка
			EditText commentText = new EditText(survey_question.this);
			commentText.setTag("EDITTEXT");
			commentText.setLines(3);														
			commentText.setGravity(Gravity.TOP);
			commentText.setVisibility(View.GONE);
			
			RadioGroup rGroup = new RadioGroup(survey_question.this); 
			rGroup.setTag("RADIOGROUP");
			// Single choice: one radio button for each predefined answer. A shared comment field
			// starts hidden.
			RadioButton[] rButtons = new RadioButton[question.answers.length];
			for (int i=0; i<question.answers.length; i++){
				rButtons[i] = new RadioButton(survey_question.this);
				// The answer id and subtype are stored as strings under two tag keys, and
				// saveAnswer parses them back to decide on the comment and on finishing.
				rButtons[i].setTag(R.integer.tag1, Integer.toString(question.answers[i].id));
				rButtons[i].setTag(R.integer.tag2, Integer.toString(question.answers[i].subtype));
				rButtons[i].setText(question.answers[i].text);
				rButtons[i].setTextColor(0xFF000000);
				rGroup.addView(rButtons[i]);
	
				// The restored choice is checked before the group listener is attached below, so
				// that listener is not called for it.
				if (answers.length>0 && answers[0].id == question.answers[i].id)
					rButtons[i].setChecked(true);
			}
			
			// The listener receives the shared comment field.
			rGroup.setOnCheckedChangeListener(new RadioCheckListener(survey_question.this, commentText));
			
			questionLayout.addView(rGroup);
			questionLayout.addView(commentText);
			
			// The stored comment is restored even when its field stays hidden.
			if (answers.length>0 && answers[0].text!=null)
				commentText.setText(answers[0].text);
		
		} else if (question.answerType==3){
			
            // создаем вопросы-чекбоксы для всех возможных ответов 
			CheckBox[] checkBox = new CheckBox[question.answers.length];
			// Multiple choice. Each checkbox is tagged with its answer id as an Integer, and
			// saveAnswer looks it up with that same Integer.
			for (int i=0; i<question.answers.length; i++){
				checkBox[i] = new CheckBox(survey_question.this);
				checkBox[i].setTag(question.answers[i].id);
				checkBox[i].setText(question.answers[i].text);
				checkBox[i].setTextColor(0xFF000000);
				// Each checkbox gets a listener that holds the whole layout and question.
				checkBox[i].setOnCheckedChangeListener(new CheckBoxListener(survey_question.this, questionLayout, question));
				questionLayout.addView(checkBox[i]);

				// подтипы 1 и 2 - ответ с комментарием
				if (question.answers[i].subtype == 1 ||
					question.answers[i].subtype == 2) {
					// Subtypes 1 and 2 get a hidden comment field tagged "EDITTEXT" plus the
					// answer id, so each option has its own field. For example, answer 12 uses
					// "EDITTEXT12".
					EditText commentText = new EditText(survey_question.this);
					commentText.setTag("EDITTEXT" + Integer.toString(question.answers[i].id));
					commentText.setVisibility(View.GONE);														
					commentText.setLines(5);														
					commentText.setGravity(Gravity.TOP);
					questionLayout.addView(commentText);
					
					// если комметарий уже заполнен, покажем его
					if (answers.length>0)
						for (Answer answer: answers)
							if (answer.id == question.answers[i].id && answer.text!=null)
								commentText.setText(answer.text);
				}
				
			}
			
			// отметить ответы, которые уже есть 
			if (answers.length>0){
				// Restoring runs after every box and comment field is in the layout. setChecked
				// calls each box's listener, because those listeners were attached above.
				for (int i=0; i<question.answers.length; i++)
					for (Answer answer: answers)
						if (answer.id == question.answers[i].id)
							checkBox[i].setChecked(true);
			}

		}
		
		// The description is added last, below the answer widgets, and is prefixed with an
		// asterisk.
		if (question.description!=null && question.description.length()>0){
			TextView descriptionView = new TextView(survey_question.this);
			descriptionView.setText("* "+question.description);
			descriptionView.setTextColor(0xFF000000);
			descriptionView.setTypeface(null, Typeface.ITALIC);
			questionLayout.addView(descriptionView);
		}
		

	}

	// сохранить ответ на вопрос и перейти к следующему (или завершить анкету)
	void saveAnswer(Question question){
		// Becomes true when a chosen option has subtype 3, which closes the survey instead of
		// moving on.
		boolean finish = false;
		// Stays 1 only for a Yes answer; value-type answers use 0 and keep their data in the
		// comment.
		int answerId = 1;
		LinearLayout questionLayout = (LinearLayout)findViewById(R.id.linearLayoutQuestion);
		String comment = null;
		
		if (question.answerType==0){
			RadioButton rButtonYes = (RadioButton)questionLayout.findViewWithTag(getString(R.string.yes));
			RadioButton rButtonNo = (RadioButton)questionLayout.findViewWithTag(getString(R.string.no));
			// A yes/no question with nothing chosen blocks saving and shows an error.
			if (!rButtonYes.isChecked() && !rButtonNo.isChecked()){
				AppUtils.showMessage(survey_question.this,
						getString(R.string.trade_error) + "!\r\nВыберите ответ!", true);
				return;
			}
			if (!rButtonYes.isChecked())
				answerId = 0;
			
		} else if (question.answerType==1 || question.answerType==4){
			// Blank or whitespace-only input is refused. Otherwise the trimmed text is stored.
			EditText commentText = (EditText)questionLayout.findViewWithTag("EDITTEXT");
			if (commentText.getText().toString().trim().length()==0){
				AppUtils.showMessage(survey_question.this,
						getString(R.string.trade_error) + "!\r\nВведите данные!", true);
				return;
			}
			comment = commentText.getText().toString().trim();
			answerId = 0;
			
		} else if (question.answerType==5){
			TimePicker timePicker = (TimePicker)questionLayout.findViewWithTag("TIMEPICKER");
			// The value is zero-padded to "HH:MM" so showQuestion can split it back on ':'. For
			// example, 7:30 becomes "07:30".
			comment = String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			answerId = 0;
			
		} else if (question.answerType==6){
			DatePicker datePicker = (DatePicker)questionLayout.findViewWithTag("DATEPICKER");
			// getMonth is zero-based, so 1 is added before storing. December, index 11, is written
			// as "12".
			comment = String.format("%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
					datePicker.getDayOfMonth());
			answerId = 0;
			
		} else if (question.answerType==7){
			DateTimePicker datetimePicker = (DateTimePicker)questionLayout.findViewWithTag("DATETIMEPICKER");
			// Written with the same pattern that showQuestion parses for type 7.
			comment = (String)DateFormat.format("yyyy-MM-dd kk:mm:ss", datetimePicker.getTimeInMillis());
			answerId = 0;
			
		} else if (question.answerType==2){
			RadioGroup rGroup = (RadioGroup)questionLayout.findViewWithTag("RADIOGROUP");
			// -1 means no radio button in the group is checked.
			if (rGroup.getCheckedRadioButtonId()==-1){
				AppUtils.showMessage(survey_question.this,
						getString(R.string.trade_error) + "!\r\nВыберите вариант!", true);
				return;
			}
			// The checked button's view id is read from the group, and its tags give the answer id
			// and subtype.
			RadioButton checkedButton = (RadioButton)questionLayout.findViewById(rGroup.getCheckedRadioButtonId());
			answerId = Integer.parseInt(checkedButton.getTag(R.integer.tag1).toString());
			int subtype = Integer.parseInt(checkedButton.getTag(R.integer.tag2).toString());
			// Only subtypes 1 and 2 carry a comment. Subtype 1 refuses a blank comment, and
			// subtype 2 accepts an empty one.
			if (subtype!=1 && subtype!=2){
				comment = null;
			} else {
				EditText commentText = (EditText)questionLayout.findViewWithTag("EDITTEXT");
				// подтип 1 - комментарий обязателен
				if (commentText.getText().toString().trim().length()==0 && subtype==1){
					AppUtils.showMessage(survey_question.this,
							getString(R.string.trade_error) + "!\r\nВведите текст!", true);
					return;
				}
				// The comment is stored trimmed.
				comment = commentText.getText().toString().trim();
			}
			// подтип 3 - завершает анкету
			if (subtype==3)
				finish = true;
			
		} else if (question.answerType==3){
			// Each checked box is validated first. A subtype 1 box with an empty comment stops the
			// save before anything is deleted.
			int checkedCount = 0;
			for (int i=0; i<question.answers.length; i++){
				if (((CheckBox)questionLayout.findViewWithTag(question.answers[i].id)).isChecked()){
					if (question.answers[i].subtype==1 &&
							((EditText)questionLayout.findViewWithTag("EDITTEXT" + Integer.toString(question.answers[i].id)))
							.getText().toString().trim().length()==0){
						AppUtils.showMessage(survey_question.this,
								getString(R.string.trade_error) + "!\r\nВведите коментарий!", true);
						return;
					}
					if (question.answers[i].subtype==3)
						finish = true;
					checkedCount++;
				}
			}
			// At least one box must be checked.
			if (checkedCount==0){
				AppUtils.showMessage(survey_question.this,
						getString(R.string.trade_error) + "!\r\nВыберите вариант!", true);
				return;
			}
			
			// Deleting the old rows for this question first turns a re-answer into a replacement,
			// not an addition.
			AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM form_result_log" +
					" WHERE result_id="+Integer.toString(resultId) +
					" AND question_id="+Integer.toString(question.id));
			
			// One log row is written for each checked box, with its comment when the subtype has
			// one.
			for (int i=0; i<question.answers.length; i++){
				if (((CheckBox)questionLayout.findViewWithTag(question.answers[i].id)).isChecked()){
					ContentValues cv = new ContentValues();
					cv.put("result_id", resultId);
					cv.put("question_id", question.id);
					cv.put("answer_id", question.answers[i].id);
					if (question.answers[i].subtype==1 || question.answers[i].subtype==2)
						cv.put("answer_comment",
								((EditText)questionLayout.findViewWithTag("EDITTEXT" + Integer.toString(question.answers[i].id)))
								.getText().toString().trim());
					if (question.answers[i].subtype==3)
						finish = true;
					// Each successful insert clears upload and end on the result row, so a changed
					// answer leaves the result without an end time until finishSurvey sets it
					// again.
					if (AppUtils.tradeDbHelper.getWritableDatabase().insert("form_result_log", null, cv)>0)
						AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE form_result" +
								" SET upload=NULL,end=NULL" +
								" WHERE id="+Integer.toString(resultId));
				}
			}
			
			// Multiple choice returns here because it has already written its own rows; the shared
			// insert below handles the single-row types.
			if (finish)
				finishSurvey();
			else
				openQuestion(question.id);
			return;
			
		} else {
			// Unknown answer types still log a row, with answer_id 0 and no comment.
			answerId = 0;
		}
		
		// Delete-then-insert keeps exactly one row per question for the single-answer types.
		AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM form_result_log" +
				" WHERE result_id="+Integer.toString(resultId) +
				" AND question_id="+Integer.toString(question.id));
		
		ContentValues cv = new ContentValues();
		cv.put("result_id", resultId);
		cv.put("question_id", question.id);
		cv.put("answer_id", answerId);
		if (comment!=null)
			cv.put("answer_comment", comment);
		// insert returns -1 on failure, so the result row is reset only when a log row was really
		// added.
		if (AppUtils.tradeDbHelper.getWritableDatabase().insert("form_result_log", null, cv)>0)
			AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE form_result" +
					" SET upload=NULL,end=NULL" +
					" WHERE id="+Integer.toString(resultId));
		
		if (finish)
			finishSurvey();
		else
			openQuestion(question.id);
	}

	/**
	 * Returns every logged row for the question in cursor order. The array is empty when there are
	 * no rows or the query throws, and the error is passed to gps_timer.logAsync.
	 */
	private Answer[] loadAnswers(int resultId, int questionId){
		Cursor cursor = null; Answer[] answers = new Answer[0];
		try {
	        cursor = AppUtils.tradeDbHelper.getReadableDatabase()
        		.rawQuery("SELECT answer_id, answer_comment" + 
        				  " FROM form_result_log" +
        				  " WHERE result_id="+Integer.toString(resultId) +
        				  " AND question_id="+Integer.toString(questionId), 
        				  null);
			
			if (cursor != null && cursor.getCount()>0){
				answers = new Answer[cursor.getCount()];
				cursor.moveToFirst();
				for (int i=0; i<cursor.getCount(); i++){
					answers[i] = new Answer();
					answers[i].id = cursor.getInt(0);
					answers[i].text = cursor.getString(1);
					cursor.moveToNext();
				}
			}
		} catch (Exception e){
			gps_timer.logAsync("Ош.getAnswersByResult: "+e.getLocalizedMessage(), 0);
		}
		// The cursor is closed after the try block, so it is closed whether or not reading
		// succeeded.
		if (cursor != null && !cursor.isClosed()) 
			cursor.close();
		
		return answers;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.survay_question);
		
		View imageViewClose = findViewById(R.id.imageView1);
		imageViewClose.setOnClickListener(new ImageClickListener(survey_question.this));
		
		TextView pageName = (TextView)findViewById(R.id.pageName);

		
		// All ids default to 0 when an extra is missing. For example, a first launch with only
		// form_id shows the first question.
		formId = getIntent().getIntExtra("form_id", 0);
		questionId = getIntent().getIntExtra("question_id", 0);
		resultId = getIntent().getIntExtra("result_id", 0);
		taskId = getIntent().getIntExtra("task_id", 0);
		// Taken from the result's end column (0 when NULL); a nonzero value means the survey was
		// completed.
		int finished = 0;
		

        // если к нам зашли по taskId, фокусируем внимание на анкете 
        // (ищем ее результат в БД или создаем новый)
		if (taskId > 0 && resultId == 0){
			// Opened from a task: reuse that task's existing result, if any. A finished result
			// keeps questionId 0 and restarts at the first question, while an unfinished one
			// resumes after the question logged last.
			int[] idResultIdFinished = AppUtils.queryIntRow(AppUtils.tradeDbHelper,
					  "SELECT id, IFNULL(end,0)" +
					  " FROM form_result" +
					  " WHERE task_id="+Integer.toString(taskId)+
					  " LIMIT 1");
			if (idResultIdFinished.length>0){
				resultId = idResultIdFinished[0]; 
				finished = idResultIdFinished[1];
			}
			// если не передан конкретный вопрос, открываем последний введенный
			if (questionId == 0 && resultId>0 && finished==0){
				// последний вопрос, на который был дан ответ
				Integer lastQuestionId = AppUtils.queryInt(AppUtils.tradeDbHelper, 
						"SELECT question_id" + 
						  " FROM form_result_log" +
						  " WHERE result_id="+Integer.toString(resultId) +
						  " ORDER BY id DESC LIMIT 1");
				// The last logged question becomes the starting point, so the screen opens on the
				// question after it, not on that question itself.
				if (lastQuestionId!=null && lastQuestionId>0) {
					questionId = lastQuestionId; 
				}
			}
		}
		
		
		// подгружаем вопрос
		boolean set = questionId==0;
		// id stays 0 unless a following question is found, and that 0 is how the code below
		// detects the end of the form.
		Question question = new Question();
		// Only questions whose form, section, block and the question itself are all enabled are
		// listed, ordered by position and then name at each level; this order defines which
		// question is next.
		Cursor cursor = AppUtils.tradeDbHelper.getReadableDatabase()
			.rawQuery("SELECT q.id AS id," +
					  " q.question AS question," +
					  " q.answer_type AS answer_type," +
					  " q.answer_count AS answer_count," +
					  " q.description AS description," +
					  " q.comment AS comment," +
					  " b.name AS block_name," +
					  " s.name AS section_name," +
					  " q.required AS required" +
					  " FROM form_question AS q" +
					  " LEFT JOIN form_block AS b ON b.id=q.block_id" +
					  " LEFT JOIN form_section AS s ON s.id=b.section_id" +
					  " LEFT JOIN form AS f ON f.id=s.form_id" +
					  " WHERE f.id="+Integer.toString(formId) +
					  " AND f.enabled=1" +
					  " AND s.enabled=1" +
					  " AND b.enabled=1" +
					  " AND q.enabled=1" +
					  " ORDER BY s.position, s.name, b.position, b.name, q.position, q.question", null);
		
		if (cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			for (int i=0; i<cursor.getCount(); i++){

				// The counter is rewritten on each row until the loop breaks, so it shows the
				// loaded question's position. For example, with questionId matching row 3 of 10,
				// it reads "4 / 10"; if there is no next row, it ends at "10 / 10".
				pageName.setText(Integer.toString(i+1) + " / " + Integer.toString(cursor.getCount()));

				// если дошли до нужной страницы, переходим на нее (next)
				if (set){
					// The row is loaded once the flag is set, either from the start (questionId 0)
					// or by matching questionId on the row before.
					question.id = cursor.getInt(0);
					question.text = cursor.getString(1);
					question.answerType = cursor.getInt(2);
					question.answerCount = cursor.getInt(3);
					question.description = cursor.getString(4);
					question.comment = cursor.getString(5);
					question.blockName = cursor.getString(6);
					question.sectionName = cursor.getString(7);
					question.required = cursor.getInt(8);
					
					// подгрузим варианты ответов, если есть
					if (question.answerType==2
							|| question.answerType==3){
						// Only choice types (2 and 3) load their options, in position order.
						Cursor answerCursor = AppUtils.tradeDbHelper.getReadableDatabase()
								.rawQuery("SELECT id, answer, answer_subtype" +
										  " FROM form_question_answer" +
										  " WHERE question_id="+Integer.toString(question.id) +
										  " ORDER BY position", null);
						if (answerCursor!=null && answerCursor.getCount()>0){
							question.answers = new Answer[answerCursor.getCount()];
							answerCursor.moveToFirst();
							for (int j=0; j<answerCursor.getCount(); j++){
								Answer answer = new Answer();
								answer.id = answerCursor.getInt(0);
								answer.text = answerCursor.getString(1);
								answer.subtype = answerCursor.getInt(2);
								question.answers[j] = answer;
								answerCursor.moveToNext();
							}
						} else {
							// An empty array keeps the widget loops in showQuestion and saveAnswer
							// from running over null.
							question.answers = new Answer[0];
						}
						if (answerCursor != null && !answerCursor.isClosed())
							answerCursor.close();
					}
					// Only one question is loaded per screen.
					break;
				} else if (cursor.getInt(0) == questionId){
					set = true;
				}
				cursor.moveToNext();
			}
		}
		if (cursor != null && !cursor.isClosed()) 
			cursor.close();

		// если подгрузить вопрос не удалось
		if (question.id==0){
			// Reached when the answered question was the last one, or when the form has no enabled
			// questions.
			finishSurvey();
		} else {
	        // A new result row is created only once there is a question to show.
	        if (resultId == 0){
	        	// определить координаты 
	    		double[] coord = AppUtils.getCachedLocation(200, 900);
	    		// Falls back from the cached location to the last known one, then to 0,0, so the
	    		// insert always has coordinates.
	    		if (coord==null)
	    			coord = AppUtils.getLastLocation(survey_question.this);
	    		if (coord==null)
	    			coord = new double[]{0,0};
	    		// создать результат в БД
	     		ContentValues cv = new ContentValues();
	    		cv.put("form_id", formId);
	    		cv.put("task_id", taskId);
	    		cv.put("longitude", coord[0]);
	    		cv.put("latitude", coord[1]);

	    		// если посетили магазин - сохраним это
	    		Reservation lastVisit = TradeDb.getLastVisit();
	    		// The last visit's offer name is stored as tt_code only when isExpired returns
	    		// true.
	    		if (lastVisit!=null && lastVisit.isExpired())
	    			cv.put("tt_code", lastVisit.offer.name);
	    		
	    		// The new row id becomes resultId, which showQuestion and saveAnswer then use, and
	    		// it is also passed to the next screen.
	    		resultId = (int)AppUtils.tradeDbHelper.getWritableDatabase().insert("form_result", null, cv);
	            // проставить время начала анкетирования в БД
	    		AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE form_result" +
	    				" SET begin=datetime('now')" +
	    				" WHERE id="+Integer.toString(resultId));
	
	        }			
	        
			// вывести вопрос на экран
			showQuestion(question);
		}
		
		// обрабатываем кнопку "Ответить"
		Button addAnswerButton = (Button)findViewById(R.id.buttonAddAnswer);
		// The Answer and Skip listeners get the loaded question, even when its id is 0 and the
		// screen is already finishing.
		addAnswerButton.setOnClickListener(new AddAnswerClickListener(survey_question.this, question));

		SkipHandler skipHandler = new SkipHandler(survey_question.this, question);

		// обрабатываем кнопку "Пропустить"
		Button skipQuestionButton = (Button)findViewById(R.id.buttonSkipQuestion);
		// The Skip button goes through a SkipHandler built for this question. showQuestion leaves
		// the button visible only for optional questions.
		skipQuestionButton.setOnClickListener(new SkipClickListener(survey_question.this, skipHandler));
		
	}
	

	
	/**
	 * No items are added here. Returning true still lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isProcessed = false;
		switch (item.getItemId()) {
		// Only the item whose id equals R.string.close is handled; it closes the screen and
		// reports the event as consumed.
		case R.string.close: {
				finish();
				isProcessed = true;
				break;
		    }
		}
		return isProcessed;
	}


	/**
	 * No extra work on resume; the screen is rebuilt only in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

}
