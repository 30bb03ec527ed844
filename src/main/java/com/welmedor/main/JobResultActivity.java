package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.DateTimePicker;

import java.text.SimpleDateFormat;

/**
 * Result of one task item (a DOCUMENT_TASK_INFO row). Started by TaskRowClickListener with the
 * extras GUID, Name, Comment, GUID_TYPE (the answer kind, DOCUMENT_TASK_INFO_TYPE_TYPE),
 * VALUE (the current result A04), A02 (the question whose answers CATALOG_ANSWER lists) and
 * PERSON. The answer kind decides the control: a list of answers, done / not done, a date,
 * a number or a text. FilterSaveListener writes the result to A04 and broadcasts "refresh_jobs".
 */
public class JobResultActivity extends Activity {

	static final String TYPE_LIST = "FDDC6586-FC43-4DE2-9F8A-0F1EFDCE4B31";		//ВыбратьЗначениеИзСписка
	static final String TYPE_DATE = "23D6533F-F121-4939-9A40-27257371AC26";		//ВвестиДату
	static final String TYPE_NUMBER = "19661470-75A6-4EB4-BE94-44924664B3D1";	//ВвестиЧисло
	static final String TYPE_DONE = "B65C3F4C-6CBE-4675-9685-9F3C62BE199E";		//ИсполненоНеисполнено

	final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

	Spinner statusSpinner;
	EditText valueEdit;
	String guid;

	// Shows a date/time picker for the value field; the result goes to DateTimeSetListener
	final void refreshList(EditText field) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DateTimePicker picker = new DateTimePicker(this);
		picker.reset();
		if (field.getTag() instanceof Long) {
			picker.setDateTime(((Long) field.getTag()).longValue());
		}
		builder.setView(picker);
		builder.setTitle(R.string.job_result_date);
		builder.setPositiveButton(android.R.string.ok, new DateTimeSetListener(this, picker, field));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_result);

		guid = getIntent().getStringExtra("GUID");
		String typeGuid = getIntent().getStringExtra("GUID_TYPE");
		String value = getIntent().getStringExtra("VALUE");
		String question = getIntent().getStringExtra("A02");

		TextView titleView = (TextView) findViewById(R.id.job_result_title);
		titleView.setText(getIntent().getStringExtra("Name"));

		String info = getIntent().getStringExtra("Comment");
		if (info == null) info = "";
		String person = getIntent().getStringExtra("PERSON");
		if (person != null && person.length() > 0)
			info += (info.length() > 0 ? "\n" : "") + getString(R.string.job_result_person) + ": " + person;
		TextView infoView = (TextView) findViewById(R.id.job_result_info);
		infoView.setText(info);

		statusSpinner = (Spinner) findViewById(R.id.job_result_status);
		valueEdit = (EditText) findViewById(R.id.job_result_value);

		if (TYPE_LIST.equalsIgnoreCase(typeGuid)) {
			// answers of the item's question
			String where = (question == null || question.length() == 0) ? null
					: "A01=" + DatabaseUtils.sqlEscapeString(question);
			CatalogAdapter adapter = AppUtils2.createTableAdapter(this, "CATALOG_ANSWER", "GUID", "Name", where);
			statusSpinner.setAdapter(adapter);
			if (value != null) statusSpinner.setSelection(adapter.indexOfGuid(value));
			valueEdit.setVisibility(View.GONE);
		} else if (TYPE_DONE.equalsIgnoreCase(typeGuid)) {
			String[] items = new String[] { getString(R.string.job_result_done), getString(R.string.job_result_not_done) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			statusSpinner.setAdapter(adapter);
			if (items[1].equals(value)) statusSpinner.setSelection(1);
			valueEdit.setVisibility(View.GONE);
		} else {
			statusSpinner.setVisibility(View.GONE);
			if (value != null) valueEdit.setText(value);
			if (TYPE_DATE.equalsIgnoreCase(typeGuid)) {
				valueEdit.setFocusable(false);
				valueEdit.setOnClickListener(new RefreshListener(this));
			} else if (TYPE_NUMBER.equalsIgnoreCase(typeGuid)) {
				valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
		}

		((Button) findViewById(R.id.job_result_save)).setOnClickListener(new FilterSaveListener(this));
		((Button) findViewById(R.id.job_result_close)).setOnClickListener(new CloseListener(this));
	}
}
