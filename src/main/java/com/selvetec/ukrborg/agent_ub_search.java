/*
 * Live search over the local trade database. onCreate attaches SearchTextWatcher to the input and
 * reads is_debt from the intent. searchDebts looks up debtors in tasks_ub_debt, and searchTasks
 * looks up tasks joined with their debt, type, status and priority. Each one either binds a
 * StatusImageAdapter with its click listener or shows a not-found line. showTaskActions builds the
 * view/work menu for one task from the shared JobState, and each onResume starts LastEventLoader.
 */
package com.selvetec.ukrborg;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

public class agent_ub_search extends Activity {
	
	private EditText inputText = null;
	ListView resultList = null;
	TextView resultText = null;
	/**
	 * Set from the is_debt extra, which agent_ub_main adds only for the debt search; otherwise it
	 * is false.
	 */
	boolean isDebt = false;
	public JobState session;
	
	static void showTaskActions(agent_ub_search activity, int taskId, int debtId, String userDebtId, String debtor,
			String typeTitle, String window, String info, String comment, String employeeComment,
			String priorityTitle, String statusTitle, String userTaskId, int type, int status) {
		// Uses the same status rule as agent_ub_plan's menu. The chosen index goes to
		// JobDetailsDialogListener together with every field of the task.
		String[] allItems = new String[] { activity.getString(R.string.view), activity.getString(R.string.work_with_job) };
		// Only viewing is offered on status 1, or on status 2 for a task other than the current one
		String[] items = activity.session.getStatus()!=1 && (activity.session.getStatus()!=2 || activity.session.getTaskId()==taskId) ? allItems
				: new String[] { activity.getString(R.string.view) };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.dialog_select));
		builder.setIcon(R.drawable.file_edit);
		builder.setItems(items, new JobDetailsDialogListener(activity, taskId, window, debtor, typeTitle,
				info, comment, statusTitle, priorityTitle, userDebtId, userTaskId, employeeComment, debtId, type, status));
		builder.show();
	}
	
	/**
	 * Matches on debtor_top against the upper-cased input, with single quotes doubled so the text
	 * stays inside the SQL string literal.
	 */
	static void searchDebts(agent_ub_search activity, String text) {
		// For numeric input parseInt normalises the number, so 007 matches user_debt_id 7 as well
		// as names containing 007.
		String condition = "debtor_top LIKE '%" + text.toUpperCase().replaceAll("'", "''") + "%'";
		// A numeric input also matches the debt id
		String sql = "SELECT id as _id, 1 as priority, user_debt_id, debtor FROM tasks_ub_debt WHERE "
				+ (AppUtils.isNumeric(text) ? condition+" OR user_debt_id="+Integer.toString(Integer.parseInt(text)) : condition)
				+ " ORDER BY debtor";
		Cursor cur = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(sql, null);
		
		if ((cur!=null)&&(cur.getCount() > 0)) {
			activity.resultText.setVisibility(View.GONE);
			cur.moveToFirst();
			activity.startManagingCursor(cur);
			
			// A constant 1 is selected as priority, so debt rows fill the same image column that
			// task rows fill with their real priority.
			String[] from = new String[] { "debtor", "user_debt_id", "priority" };
			int[] to = new int[] { R.id.contactEntryName, R.id.contactEntryText, R.id.imageView1 };
			
			StatusImageAdapter adapter = new StatusImageAdapter(activity, activity, R.layout.contact_entry_v2, cur, from, to);
			activity.resultList.setAdapter(adapter);
			activity.resultList.setOnItemClickListener(new ShowJobConfirmListener(activity));
		} else {
			// With no rows, the list is cleared and the message quotes the raw input, not the
			// upper-cased form.
			activity.resultList.setAdapter(null);
			activity.resultText.setVisibility(View.VISIBLE);
			if (cur!=null) cur.close();
			activity.resultText.setText(activity.getString(R.string.not_found)+" \""+text+"\"");
		}
	}
	
	/**
	 * Uses the same matching as searchDebts but on the joined debt row. The select list and
	 * ordering are those of agent_ub_plan's day query, without the date filter.
	 */
	static void searchTasks(agent_ub_search activity, String text) {
		String condition = "d.debtor_top LIKE '%" + text.toUpperCase().replaceAll("'", "''") + "%'";
		// A numeric input also matches the debt id
		String sql = "SELECT t.id as _id, t.priority as priority, 'id'||d.user_debt_id as user_debt_id, d.debtor as debtor, d.id as debt_id, y.title as type_title, strftime('%H:%M',t.begin)||'-'||strftime('%H:%M',t.end) as window, t.info as info, t.comment as comment, t.employee_comment as employee_comment, p.title as priority_title, s.title as status_title, 'id'||t.user_task_id as user_task_id, t.type as type, t.status as status FROM tasks_ub AS t LEFT JOIN tasks_ub_debt AS d ON t.debt_id=d.id LEFT JOIN tasks_ub_type AS y ON t.type=y.id LEFT JOIN tasks_ub_status AS s ON t.status=s.id LEFT JOIN tasks_ub_priority AS p ON t.priority=p.id WHERE "
				+ (AppUtils.isNumeric(text) ? condition+" OR d.user_debt_id="+Integer.toString(Integer.parseInt(text)) : condition)
				+ " ORDER BY t.begin, t.end, d.debtor ASC";
		Cursor cur = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(sql, null);
		
		if ((cur!=null)&&(cur.getCount() > 0)) {
			activity.resultText.setVisibility(View.GONE);
			cur.moveToFirst();
			activity.startManagingCursor(cur);
			
			String[] from = new String[] { "type_title", "debtor", "window", "user_debt_id", "priority" };
			int[] to = new int[] { R.id.planEntryName, R.id.planEntryText, R.id.planEntryTime, R.id.planEntryOther, R.id.imageViewPriority };
			
			// Tasks use the plan_entry layout with SearchItemClickListener, while debts use
			// contact_entry_v2 with ShowJobConfirmListener.
			StatusImageAdapter adapter = new StatusImageAdapter(activity, activity, R.layout.plan_entry, cur, from, to);
			activity.resultList.setAdapter(adapter);
			activity.resultList.setOnItemClickListener(new SearchItemClickListener(activity));
		} else {
			activity.resultList.setAdapter(null);
			activity.resultText.setVisibility(View.VISIBLE);
			if (cur!=null) cur.close();
			activity.resultText.setText(activity.getString(R.string.not_found)+" \""+text+"\"");
		}
	}
	
	@Override
	public void onCreate(Bundle ic) {
		super.onCreate(ic);
		setContentView(R.layout.ub_search);
		
		resultText = (TextView)findViewById(R.id.textViewResult);
		inputText = (EditText)findViewById(R.id.editTextInputText);
		resultList = (ListView)findViewById(R.id.searchListExt);
		
		// No search runs until the text changes, so the list starts empty.
		inputText.addTextChangedListener(new SearchTextWatcher(this));
		
		isDebt = getIntent().getBooleanExtra("is_debt", false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
    	(new LastEventLoader(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Boolean[0]);
	}
	
}
