/*
 * Static helpers for a single task: loading it and opening the job screen, showing its details,
 * and confirming before opening. openJobEdit runs one joined query by task id, copies the row into
 * intent extras and starts agent_ub_job. When no row is found and the main screen's session marks
 * that task as active, it writes a log row, reloads the last event and shows an error.
 * confirmOpenJob puts openJobEdit behind a confirmation dialog through OpenJobListener, and
 * JobDetailsDialogListener reuses showJobDetails and the same extra keys.
 */
package com.selvetec.ukrborg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvetec.traker.R;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.gps_timer;

public final class JobDialogs {
	
	/**
	 * Starts nothing when no task row matches; all failures end in a log line, not in an exception
	 * to the caller.
	 */
	public static void openJobEdit(Context context, int id) {
		// LEFT JOINs keep a task whose debt, type, status or priority row is missing, with nulls
		// in those columns. window is built as HH:MM-HH:MM, so begin 09:00:00 and end 11:30:00
		// give 09:00-11:30. The 'id' prefix turns user id 57 into id57, and SQLite concatenation
		// with NULL gives NULL.
		String query = "SELECT "+
				"t.id as id, t.priority as priority, "+
				"'id'||d.user_debt_id as user_debt_id, d.debtor as debtor, "+
				"d.id as debt_id, "+
				"y.title as type_title, "+
				"strftime('%H:%M',t.begin)||'-'||strftime('%H:%M',t.end) as window, "+
				"t.info as info, t.comment as comment, t.employee_comment as employee_comment, "+
				"p.title as priority_title, s.title as status_title, 'id'||t.user_task_id as user_task_id, "+
				"t.type as type, t.status as status "+
				"FROM tasks_ub AS t "+
				"LEFT JOIN tasks_ub_debt AS d ON t.debt_id=d.id "+
				"LEFT JOIN tasks_ub_type AS y ON t.type=y.id "+
				"LEFT JOIN tasks_ub_status AS s ON t.status=s.id "+
				"LEFT JOIN tasks_ub_priority AS p ON t.priority=p.id WHERE t.id="+Integer.toString(id);
		
		Cursor cursor = null;
		Intent intent = new Intent(context, agent_ub_job.class);
		
		try {
			cursor = AppUtils.tradeDbHelper
					.getReadableDatabase().rawQuery(query, null);
			// Only the first row is read.
			if(cursor!=null && cursor.getCount()>0) {
				cursor.moveToFirst();
				
				// Extra keys must match what agent_ub_job reads. Here "priority" carries the
				// priority title.
				intent.putExtra("task_id",id);
				intent.putExtra("debt_id",cursor.getInt(cursor.getColumnIndex("debt_id")));
				intent.putExtra("user_task_id", cursor.getString(cursor.getColumnIndex("user_task_id")));
				intent.putExtra("debtor",cursor.getString(cursor.getColumnIndex("debtor")));
				intent.putExtra("type",cursor.getInt(cursor.getColumnIndex("type")));
				intent.putExtra("status",cursor.getInt(cursor.getColumnIndex("status")));
				intent.putExtra("window",cursor.getString(cursor.getColumnIndex("window")));	
				intent.putExtra("type_title",cursor.getString(cursor.getColumnIndex("type_title")));
				intent.putExtra("info",cursor.getString(cursor.getColumnIndex("info")));	
				intent.putExtra("comment",cursor.getString(cursor.getColumnIndex("comment")));	
				intent.putExtra("status_title",cursor.getString(cursor.getColumnIndex("status_title")));	
				intent.putExtra("priority",cursor.getString(cursor.getColumnIndex("priority_title")));
				intent.putExtra("user_debt_id",cursor.getString(cursor.getColumnIndex("user_debt_id")));
				intent.putExtra("employee_comment",cursor.getString(cursor.getColumnIndex("employee_comment")));
				
				// Closed here because the return below skips the close at the end of the method.
				cursor.close();
				context.startActivity(intent);				
				return;
			} else { 
				// No row for this id. Only when the caller is the main screen, and its session has
				// this same task active at status 2, are a log row with event code 3 and the task
				// id written and an error shown.
				gps_timer.logAsync("startJobEdit: задача не найдена!",0);
				if (context instanceof agent_ub_main) {
                    JobState session = ((agent_ub_main)context).session;
				    if (session.getStatus()==2 && session.getTaskId()==id) {
						String sql = "INSERT INTO tasks_ub_log (eventTime,eventCode,eventValue) VALUES (datetime('now')," +
						Integer.toString(3)+","+Integer.toString(id)+");";
						AppUtils.tradeDbHelper.getWritableDatabase().execSQL(sql);					
						 // Runs on the thread pool executor so it does not queue behind other
						 // AsyncTasks on the default serial executor.
						 new LastEventLoader(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);					
						 AppUtils.showMessage(context.getString(R.string.job_error_job_close),context.getString(R.string.trade_error),context);
					}
				}
			}	
		} catch (Exception e) {
			// Any exception, including from the log insert, is only logged; the cursor is still
			// closed below.
			gps_timer.logAsync("Ош.getSpinnerAdapterByTable: "+ e.getLocalizedMessage(),0);
		}
		// Reached on the not-found and exception paths; the found path has already closed the
		// cursor and returned.
		if (cursor!=null) { cursor.close(); }
	}
	
	/**
	 * Builds a scrollable, read-only dialog from values the caller already holds; id is shown only
	 * beside userTaskID.
	 */
	public static void showJobDetails(Context context, int id, String winTitle, String debtor,
			String taskType, String taskInfo, String taskComment, String statusTitle, String priorityTitle,
			String userDebtID, String userTaskID, String employeeComment)
	{
		AlertDialog.Builder editdialog = new AlertDialog.Builder(context);
		
		editdialog.setTitle(context.getString(R.string.task));
		editdialog.setIcon(R.drawable.message);
		
		LinearLayout infolayout = new LinearLayout(context);
		
		infolayout.setOrientation(LinearLayout.VERTICAL);
		infolayout.setPadding(5, 5, 5, 5);
		
		// One-pixel green divider, added after the task and comment lines to separate them from
		// the status lines below.
		View tview = new View(context);
		tview.setBackgroundColor(Color.GREEN);
		tview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));

		TextView intervaltxt = new TextView(context);
		intervaltxt.setTypeface(null, Typeface.BOLD);
		intervaltxt.setText(context.getString(R.string.layout_main_interval)+": "+winTitle);
		infolayout.addView(intervaltxt);
		
		TextView clienttxt = new TextView(context);
		clienttxt.setText(context.getString(R.string.trade_clients)+": "+debtor);
		infolayout.addView(clienttxt);
		
		TextView typetxt = new TextView(context);
		// Type, task and comment pass through Html.fromHtml for the bold label, so any markup
		// inside those values is rendered too; the remaining lines are plain text.
		typetxt.setText(Html.fromHtml("<b>"+context.getString(R.string.type)+"</b>: "+taskType));
		infolayout.addView(typetxt);
		
		TextView tasktxt = new TextView(context);
		tasktxt.setText(Html.fromHtml("<b>"+context.getString(R.string.task)+"</b>: "+taskInfo));
		infolayout.addView(tasktxt);
		
		// The comment, user task and employee comment lines are left out when their value is null
		// or empty.
		if (taskComment!=null && taskComment.length()>0) {
			TextView commenttxt = new TextView(context);
			commenttxt.setText(Html.fromHtml("<b>"+context.getString(R.string.comment)+"</b>: "+taskComment));
			infolayout.addView(commenttxt);			
		}

		infolayout.addView(tview);
		
		TextView statustxt = new TextView(context);
		statustxt.setText(context.getString(R.string.status)+": "+statusTitle);
		infolayout.addView(statustxt);
		
		TextView prioritytxt = new TextView(context);
		prioritytxt.setText(context.getString(R.string.priority)+": "+priorityTitle);
		infolayout.addView(prioritytxt);
		
		TextView docstxt = new TextView(context);
		docstxt.setText(context.getString(R.string.business)+": "+userDebtID);
		infolayout.addView(docstxt);
		
		if (userTaskID!=null && userTaskID.length()>0) {
			TextView userTasktxt = new TextView(context);
			// For example, userTaskID id57 with id 12 shows as the task label followed by ": id57
			// (12)".
			userTasktxt.setText(context.getString(R.string.task)+": "+userTaskID+" ("+Integer.toString(id)+")");
			infolayout.addView(userTasktxt);			
		}
		
		if (employeeComment!=null && employeeComment.length()>0) {
			TextView employeeCommentText = new TextView(context);
			employeeCommentText.setText(context.getString(R.string.comment)+": "+employeeComment);
			infolayout.addView(employeeCommentText);			
		}
		
		// The ScrollView keeps long task or comment text reachable inside the dialog.
		ScrollView sv = new ScrollView(context);
        sv.addView(infolayout);
        
		editdialog.setView(sv);
		
		// The dialog's only button cancels it.
		editdialog.setNegativeButton(android.R.string.no, new CancelDialogListener());     
		
		editdialog.show();		
	}
	
	/**
	 * OpenJobListener calls openJobEdit with this task id when its button is pressed; null is
	 * passed as the other listener.
	 */
	public static void confirmOpenJob(Context context, int taskId) {
		DialogInterface.OnClickListener dListener = new OpenJobListener(context,taskId); 
		
		AppUtils.showConfirmDialog(context,
				context.getString(R.string.need_finish_alert),
				dListener,
				null,
				android.R.drawable.stat_notify_error);		
	}
}
