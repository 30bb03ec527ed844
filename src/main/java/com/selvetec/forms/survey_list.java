package com.selvetec.forms;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

/**
 * Lists the enabled surveys (form) with their category. A tap opens the survey in
 * survey_question; a survey begun and not finished (for the trade point in the extra tt_cod, when
 * given) is continued instead of started again.
 */
public class survey_list extends Activity {
	String ttCode;

	/**
	 * Opens the form: with the result of an unfinished earlier pass when there is one.
	 */
	final void openForm(int formId) {
		Intent intent = new Intent(survey_list.this, survey_question.class);
		intent.putExtra("form_id", formId);
		int[] result = ttCode != null
				? AppUtils.queryIntRow(AppUtils.tradeDbHelper, "SELECT id FROM form_result WHERE form_id=" + Integer.toString(formId)
						+ " AND end IS NULL AND tt_code=" + android.database.DatabaseUtils.sqlEscapeString(ttCode) + " ORDER BY id DESC LIMIT 1")
				: AppUtils.queryIntRow(AppUtils.tradeDbHelper, "SELECT id FROM form_result WHERE form_id=" + Integer.toString(formId)
						+ " AND end IS NULL ORDER BY id DESC LIMIT 1");
		if (result != null && result.length > 0 && result[0] > 0)
			intent.putExtra("result_id", result[0]);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.survey_list);
		ttCode = getIntent().getStringExtra("tt_cod");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ListView listView = (ListView) findViewById(R.id.listViewSurveys);
		Cursor cursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT f.id AS _id, f.name AS name,"
				+ " IFNULL(c.name,'') AS category"
				+ " FROM form AS f LEFT JOIN form_category AS c ON c.id=f.category_id"
				+ " WHERE f.enabled=1 AND (c.id IS NULL OR c.enabled=1)"
				+ " ORDER BY c.position, c.name, f.position, f.name", null);
		startManagingCursor(cursor);
		findViewById(R.id.textViewSurveyEmpty).setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
		listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] {"name", "category"}, new int[] {android.R.id.text1, android.R.id.text2}));
		listView.setOnItemClickListener(new SurveyClickListener(this));
	}
}
