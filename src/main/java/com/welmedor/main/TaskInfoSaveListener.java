/*
 * Dialog button handler that inserts a new DOCUMENT_TASK_INFO row for the current task from the
 * dialog's fields. The type and person spinners supply GUIDs for A01 and A10, the comment goes to
 * A02, and the priority box goes to A03 as 1 or 0. It then starts a fresh TaskTableLoader so the
 * table shows the new row.
 */
package com.welmedor.main;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.welmedor.custom.SpinnerItem;

final class TaskInfoSaveListener implements DialogInterface.OnClickListener
{
	final TaskSecondaryActivity taskActivity;
	private final Spinner typeSpinner;
	private final EditText commentField;
	private final CheckBox priorityBox;
	private final Spinner personSpinner;
	
	TaskInfoSaveListener(TaskSecondaryActivity activity, Spinner spinner, EditText text, CheckBox box, Spinner spinner1)
	{
		taskActivity  = activity;
		typeSpinner   = spinner;
		commentField  = text;
		priorityBox   = box;
		personSpinner = spinner1;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		ContentValues cv = new ContentValues();
		cv.put("GUID", AppUtils2.generateGuid("DOCUMENT_TASK_INFO"));
	    cv.put("DocID", taskActivity.taskGuid);
	    // Both spinners must hold SpinnerItem entries with a selection; a null selection throws
	    // here, before anything is inserted.
	    cv.put("A01", ((SpinnerItem)typeSpinner.getSelectedItem()).getGuid());
	    cv.put("A02", commentField.getText().toString());
	    cv.put("A03", priorityBox.isChecked()? 1:0);
	    cv.put("A10", ((SpinnerItem)personSpinner.getSelectedItem()).getGuid());
	    
	    AppUtils2.dbHelper.getWritableDatabase().insert("DOCUMENT_TASK_INFO", null, cv);
		
	    // Uses the thread pool so the reload does not queue behind other serially run AsyncTasks.
	    new TaskTableLoader(taskActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
	}
}
