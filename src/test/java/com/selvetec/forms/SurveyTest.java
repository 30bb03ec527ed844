package com.selvetec.forms;

import static com.selvetec.sync.TradeTestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvetec.sync.FormSyncTask;
import com.selvetec.traker.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.TradeServerStandIn;

/** A survey is picked in the list, answered question by question, finished and uploaded with SyncForms. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
	private TradeServerStandIn server;

	@Before
	public void setUp() throws Exception {
		server = new TradeServerStandIn();
		fresh(server.host());
		sql("INSERT INTO form_category (id,name,parent_id,enabled,position) VALUES (1,'Audit',0,1,1)");
		sql("INSERT INTO form (id,name,category_id,enabled,position) VALUES (1,'Shelf check',1,1,1)");
		sql("INSERT INTO form_section (id,name,form_id,enabled,position) VALUES (1,'Shelf',1,1,1)");
		sql("INSERT INTO form_block (id,name,section_id,enabled,position) VALUES (1,'Main',1,1,1)");
		sql("INSERT INTO form_question (id,question,block_id,answer_type,required,enabled,position) VALUES (11,'Is the shelf full?',1,0,1,1,1)");
		sql("INSERT INTO form_question (id,question,block_id,answer_type,required,enabled,position) VALUES (12,'Remarks',1,1,0,1,2)");
		sql("INSERT INTO form_question (id,question,block_id,answer_type,required,enabled,position) VALUES (13,'Where?',1,2,1,1,3)");
		sql("INSERT INTO form_question (id,question,block_id,answer_type,required,enabled,position) VALUES (14,'What is missing?',1,3,1,1,4)");
		sql("INSERT INTO form_question_answer (id,answer,question_id,answer_subtype,position) VALUES (31,'Entrance',13,0,1)");
		sql("INSERT INTO form_question_answer (id,answer,question_id,answer_subtype,position) VALUES (32,'Elsewhere',13,1,2)");
		sql("INSERT INTO form_question_answer (id,answer,question_id,answer_subtype,position) VALUES (41,'Tea',14,0,1)");
		sql("INSERT INTO form_question_answer (id,answer,question_id,answer_subtype,position) VALUES (42,'Nothing else',14,3,2)");
	}

	@After
	public void tearDown() {
		server.close();
	}

	private static survey_question open(Intent intent) {
		return Robolectric.buildActivity(survey_question.class, intent).setup().get();
	}

	private static Intent answer(survey_question screen) {
		screen.findViewById(R.id.buttonAddAnswer).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static RadioButton option(survey_question screen, String id) {
		RadioGroup group = (RadioGroup) screen.findViewById(R.id.linearLayoutQuestion).findViewWithTag("RADIOGROUP");
		for (int i = 0; i < group.getChildCount(); i++)
			if (id.equals(group.getChildAt(i).getTag(R.integer.tag1)))
				return (RadioButton) group.getChildAt(i);
		throw new AssertionError("no option " + id);
	}

	@Test
	public void aDateAnswerKeepsItsCalendarMonth() {
		sql("UPDATE form_question SET answer_type=6 WHERE id=11");
		survey_question q = open(new Intent().putExtra("form_id", 1));
		((DatePicker) q.findViewById(R.id.linearLayoutQuestion).findViewWithTag("DATEPICKER")).updateDate(2026, 11, 22);
		answer(q);
		assertEquals("11|2026-12-22;", rows("SELECT question_id,answer_comment FROM form_result_log"));
	}

	@Test
	public void aSavedDateAnswerReopensOnItsMonth() {
		sql("UPDATE form_question SET answer_type=6 WHERE id=11");
		survey_question q = open(new Intent().putExtra("form_id", 1));
		((DatePicker) q.findViewById(R.id.linearLayoutQuestion).findViewWithTag("DATEPICKER")).updateDate(2026, 11, 22);
		answer(q);
		int resultId = Integer.parseInt(rows("SELECT result_id FROM form_result_log").replace(";", ""));
		survey_question again = open(new Intent().putExtra("form_id", 1).putExtra("result_id", resultId));
		DatePicker picker = (DatePicker) again.findViewById(R.id.linearLayoutQuestion).findViewWithTag("DATEPICKER");
		assertEquals(2026, picker.getYear());
		assertEquals(11, picker.getMonth());
		assertEquals(22, picker.getDayOfMonth());
		answer(again);
		assertEquals("11|2026-12-22;", rows("SELECT question_id,answer_comment FROM form_result_log"));
	}

	@Test
	public void surveyIsAnsweredFinishedAndUploaded() throws Exception {
		survey_list list = Robolectric.buildActivity(survey_list.class, new Intent().putExtra("tt_cod", "TT7")).setup().get();
		ListView forms = (ListView) list.findViewById(R.id.listViewSurveys);
		assertEquals(1, forms.getCount());
		forms.performItemClick(forms.getChildAt(0), 0, forms.getItemIdAtPosition(0));
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(1, started.getIntExtra("form_id", 0));

		// yes/no: nothing chosen is refused, "yes" goes on to the next question
		survey_question q1 = open(started);
		LinearLayout area = (LinearLayout) q1.findViewById(R.id.linearLayoutQuestion);
		assertEquals(View.GONE, q1.findViewById(R.id.buttonSkipQuestion).getVisibility());
		assertNull(answer(q1));
		((RadioButton) area.findViewWithTag(q1.getString(R.string.yes))).setChecked(true);
		Intent next = answer(q1);
		assertTrue(q1.isFinishing());
		assertEquals(11, next.getIntExtra("question_id", 0));

		// a question that is not required can be skipped
		survey_question q2 = open(next);
		assertEquals(View.VISIBLE, q2.findViewById(R.id.buttonSkipQuestion).getVisibility());
		q2.findViewById(R.id.buttonSkipQuestion).performClick();
		next = shadowOf(q2).getNextStartedActivity();
		assertEquals(12, next.getIntExtra("question_id", 0));

		// single choice: the option with subtype 1 shows its comment field and needs a comment
		survey_question q3 = open(next);
		EditText comment = (EditText) q3.findViewById(R.id.linearLayoutQuestion).findViewWithTag("EDITTEXT");
		assertEquals(View.GONE, comment.getVisibility());
		option(q3, "32").setChecked(true);
		assertEquals(View.VISIBLE, comment.getVisibility());
		assertNull(answer(q3));
		comment.setText("near the door");
		next = answer(q3);

		// multiple choice: an option of subtype 3 ends the survey
		survey_question q4 = open(next);
		LinearLayout boxes = (LinearLayout) q4.findViewById(R.id.linearLayoutQuestion);
		((CheckBox) boxes.findViewWithTag(41)).setChecked(true);
		((CheckBox) boxes.findViewWithTag(42)).setChecked(true);
		assertNull(answer(q4));
		assertTrue(q4.isFinishing());

		assertEquals("11|1|null;13|32|near the door;14|41|null;14|42|null;",
				rows("SELECT question_id,answer_id,answer_comment FROM form_result_log ORDER BY question_id,answer_id"));
		assertEquals("1|1|0;", rows("SELECT form_id,end IS NOT NULL,upload IS NOT NULL FROM form_result"));

		// SyncForms uploads the finished result and replaces the definitions with the server's
		server.setForms(new JSONObject()
				.put("cats", new JSONArray().put(new JSONObject().put("id", 5).put("name", "Promo").put("enabled", 1)))
				.put("forms", new JSONArray().put(new JSONObject().put("id", 2).put("name", "Promo check").put("category_id", 5).put("enabled", 1))));
		finish(new FormSyncTask(q4, false).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR));
		JSONObject sent = server.getReceived("SyncForms").get(0);
		assertEquals(1, sent.getInt("form_id"));
		assertEquals(4, sent.getJSONArray("answers").length());
		assertEquals("near the door", sent.getJSONArray("answers").getJSONObject(1).getString("answer_comment"));
		assertEquals("1;", rows("SELECT upload IS NOT NULL FROM form_result"));
		assertEquals("2|Promo check|5;", rows("SELECT id,name,category_id FROM form"));
		assertEquals("5|Promo;", rows("SELECT id,name FROM form_category"));
	}
}
