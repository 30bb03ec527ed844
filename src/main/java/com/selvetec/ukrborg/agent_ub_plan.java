/*
 * Shows the tasks planned for one day. onCreate sets date to today as YYYY-MM-DD and calls
 * loadPlan, which queries tasks_ub with its debt, type, status and priority lookups and binds the
 * rows through PlanCursorAdapter with a PlanItemClickListener. showTaskActions builds the
 * view/work menu for one task from the shared JobState, and showDatePicker offers another day
 * through DatePickerListener. Each onResume starts LastEventLoader in the background.
 */
package com.selvetec.ukrborg;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public class agent_ub_plan extends Activity {
	
	/**
	 * Day to load, as zero-padded YYYY-MM-DD so it compares equal to strftime('%Y-%m-%d',
	 * t.begin); empty until onCreate fills it.
	 */
	String date = "";
	private ImageView daySelector = null;
	private TextView dateText = null;
	private ListView planList = null;
	public JobState session;
	
	final void loadPlan() {
		// A three-part date is also shown as DD.MM.YYYY in the heading. Any other shape leaves the
		// heading unchanged and puts the raw text in the not-found message.
		String[] temp = date.split("-");
		
		String normdate = date;
		
		if (temp.length==3) {
			normdate = temp[2]+"."+temp[1]+"."+temp[0];
			dateText.setText(getString(R.string.trade_need_to_visit)+" "+normdate);
		}
		
		// Columns are aliased to the names used by the adapter's from array. The row id becomes
		// _id, the column Android cursor adapters require.
		String sql = "SELECT t.id as _id, t.priority as priority, 'id'||d.user_debt_id as user_debt_id, d.debtor as debtor, d.id as debt_id, y.title as type_title, strftime('%H:%M',t.begin)||'-'||strftime('%H:%M',t.end) as window, t.info as info, t.comment as comment, t.employee_comment as employee_comment, p.title as priority_title, s.title as status_title, 'id'||t.user_task_id as user_task_id, t.type as type, t.status as status FROM tasks_ub AS t LEFT JOIN tasks_ub_debt AS d ON t.debt_id=d.id LEFT JOIN tasks_ub_type AS y ON t.type=y.id LEFT JOIN tasks_ub_status AS s ON t.status=s.id LEFT JOIN tasks_ub_priority AS p ON t.priority=p.id WHERE strftime('%Y-%m-%d',t.begin)='"+date+"'"+"ORDER BY t.begin, t.end, d.debtor ASC";
		Cursor cur = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(sql, null);
		
		// An empty result is retried once after a short pause
		if ((cur!=null)&&(cur.getCount() == 0)) {
			if ((cur!=null)&&(!cur.isClosed()))
				cur.close();
			// An interrupted pause is ignored, and the second result is used as it is, empty or
			// not.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) { }
			cur = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(sql, null);
		}

		if ((cur!=null)&&(cur.getCount() > 0)) {
			cur.moveToFirst();
			// startManagingCursor leaves closing the cursor to the activity lifecycle, which is
			// why it is not closed on this path.
			startManagingCursor(cur);
			
			String[] from = new String[] { "type_title", "debtor", "window", "user_debt_id", "priority" };
			int[] to = new int[] { R.id.planEntryName, R.id.planEntryText, R.id.planEntryTime, R.id.planEntryOther, R.id.imageViewPriority };
			
			PlanCursorAdapter adapter = new PlanCursorAdapter(this, this, cur, from, to);
			planList.setAdapter(adapter);
			
			planList.setOnItemClickListener(new PlanItemClickListener(this));
			
		} else {
			if ((cur!=null)&&(!cur.isClosed()))
				cur.close();
			// Clearing the adapter drops the previously shown day's rows before the message
			// appears.
			planList.setAdapter(null);
			AppUtils.showMessage(this,getString(R.string.trade_no_tasks_at)+" "+normdate,true);
		}
		
	}
	
	/**
	 * The picker opens on today's date, not on the loaded one; DatePickerListener receives the
	 * picker itself for the OK button.
	 */
	static void showDatePicker(agent_ub_plan activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.trade_export_date));
		builder.setIcon(android.R.drawable.ic_menu_month);
		
		Calendar c = Calendar.getInstance();
		DatePicker picker = new DatePicker(activity);
		picker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		builder.setView(picker);
		
		builder.setPositiveButton(android.R.string.ok, new DatePickerListener(activity, picker));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
	
	static void showTaskActions(agent_ub_plan activity, int taskId, int debtId, String userDebtId, String debtor,
			String typeTitle, String window, String info, String comment, String employeeComment,
			String priorityTitle, String statusTitle, String userTaskId, int type, int status) {
		// Trace: a status other than 1 and 2 gives both items; status 2 gives both only when
		// taskId equals the session task id; status 1 gives view only.
		String[] allItems = new String[] { activity.getString(R.string.view), activity.getString(R.string.work_with_job) };
		// Only viewing is offered on status 1, or on status 2 for a task other than the current one
		String[] items = activity.session.getStatus()!=1 && (activity.session.getStatus()!=2 || activity.session.getTaskId()==taskId) ? allItems
				: new String[] { activity.getString(R.string.view) };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.dialog_select));
		builder.setIcon(R.drawable.file_edit);
		builder.setItems(items, new PlanItemActionListener(activity, taskId, window, debtor, typeTitle, info,
				comment, statusTitle, priorityTitle, userDebtId, userTaskId, employeeComment, debtId, type, status));
		builder.show();
	}
	
	@Override
	public void onCreate(Bundle ic) {
		super.onCreate(ic);
		setContentView(R.layout.seller_plan);
		
		dateText = (TextView)findViewById(R.id.plan_date);
		planList = (ListView)findViewById(R.id.planListExt);
		
		// Calendar months start at 0, hence the +1, and DecimalFormat("00") pads, so month index 2
		// becomes 03 and matches the query format.
		if (date.length()==0) {
			final Calendar c = Calendar.getInstance();
			DecimalFormat df = new DecimalFormat("00");
			date = Integer.toString(c.get(Calendar.YEAR))+"-"+df.format(c.get(Calendar.MONTH) + 1)+"-"+df.format(c.get(Calendar.DAY_OF_MONTH));
		}
		
		// loadPlan runs before the day selector listener is attached, so the first load is always
		// today.
		loadPlan();
		
		daySelector = (ImageView)findViewById(R.id.imageView_daySelector);
		
		daySelector.setOnClickListener(new PlanRefreshListener(this));
		
		findViewById(R.id.imageAddMessage).setOnClickListener(new LogOpenListener(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
    	(new LastEventLoader(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Boolean[0]);
	}
    
}
