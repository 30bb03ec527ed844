/*
 * Click handler for the action choices offered for one task in the search screen. It holds a
 * snapshot of that task's values taken at construction, so later moves of the list cursor do not
 * change what it shows or sends. Choice 0 opens the read-only details dialog through
 * JobDialogs.showJobDetails. Choice 1 starts agent_ub_job with every value as an intent extra. Any
 * other index does nothing.
 */
package com.selvetec.ukrborg;

import android.content.DialogInterface;
import android.content.Intent;

final class JobDetailsDialogListener implements DialogInterface.OnClickListener {
	/**
	 * Search activity, used both as the dialog context and to start the job screen.
	 */
	final agent_ub_search activity;
	private final int taskId;
	private final String window;
	private final String debtor;
	private final String typeTitle;
	private final String info;
	private final String comment;
	private final String statusTitle;
	private final String priorityTitle;
	/**
	 * Display ids as loaded by the caller's query, which prefixes them with 'id'; they are shown
	 * and passed on as strings, never parsed.
	 */
	private final String userDebtId;
	private final String userTaskId;
	private final String employeeComment;
	/**
	 * Numeric ids and codes go only into the intent; the details dialog shows the matching titles
	 * instead.
	 */
	private final int debtId;
	private final int type;
	private final int status;
	
	
	JobDetailsDialogListener(final agent_ub_search parentActivity,
            final int taskId,
            final String winTitle,
            final String debtorTitle,
            final String taskType,
            final String taskInfo,
            final String taskComment,
            final String statusTitle,
            final String priorityTitle,
            final String userDebtID,
            final String userTaskID,
            final String employeeComment,
            final int debtID,
            final int type,
            final int status) {
		this.activity = parentActivity;
		this.taskId = taskId;
		this.window = winTitle;
		this.debtor = debtorTitle;
		this.typeTitle = taskType;
		this.info = taskInfo;
		this.comment = taskComment;
		this.statusTitle = statusTitle;
		this.priorityTitle = priorityTitle;
		this.userDebtId = userDebtID;
		this.userTaskId = userTaskID;
		this.employeeComment = employeeComment;
		this.debtId = debtID;
		this.type = type;
		this.status = status;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Index 0 needs no database access, because every shown value is already held in this
		// object.
		if (which==0) {
            JobDialogs.showJobDetails(this.activity,
                    this.taskId,
                    this.window,
                    this.debtor,
                    this.typeTitle,
                    this.info,
                    this.comment,
                    this.statusTitle,
                    this.priorityTitle,
                    this.userDebtId,
                    this.userTaskId,
                    this.employeeComment);
        }

        // The extra keys are the same ones openJobEdit fills from the database, so agent_ub_job
        // gets the same set either way; "priority" carries the priority title, not the numeric
        // priority.
        if (which==1) {
            Intent intent = new Intent(this.activity.getApplicationContext(), agent_ub_job.class);

            intent.putExtra("task_id",this.taskId);
            intent.putExtra("debt_id",this.debtId);
            intent.putExtra("user_task_id", this.userTaskId);
            intent.putExtra("debtor",this.debtor);
            intent.putExtra("type",this.type);
            intent.putExtra("status",this.status);
            intent.putExtra("window",this.window);  
            intent.putExtra("type_title",this.typeTitle);
            intent.putExtra("info",this.info);  
            intent.putExtra("comment",this.comment);  
            intent.putExtra("status_title",this.statusTitle);  
            intent.putExtra("priority",this.priorityTitle);
            intent.putExtra("user_debt_id",this.userDebtId);
            intent.putExtra("employee_comment",this.employeeComment);

            this.activity.startActivity(intent);
		}        
	}
}
