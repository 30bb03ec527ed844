/*
 * Handles the choice made in a task's action dialog on the plan screen, carrying every field of
 * the chosen row. Item 0 shows the task details through JobDialogs, and item 1 opens agent_ub_job
 * with the same fields as extras. Other indices do nothing.
 */
package com.selvetec.ukrborg;

import android.content.DialogInterface;
import android.content.Intent;

final class PlanItemActionListener implements DialogInterface.OnClickListener {
	private final String statusTitle;
	
	private final String comment;
	private final String typeTitle;
	  private final String window;
	  private final String priority;
	  private final String employeeComment;
	final agent_ub_plan plan;
	private final String userDebtId;
	  private final int type;
	  private final int status;
	  private final int debtId;
	private final int taskId;
	private final String debtor;
	private final String info;
	private final String userTaskId;
	
	/**
	 * All values are captured when the dialog is built, so the action uses the row as it was when
	 * tapped, whatever the cursor does afterwards.
	 */
	PlanItemActionListener(agent_ub_plan plan, int taskId, String window,String debtor, String typeTitle,	String info, String comment, 			String statusTitle, String priority, String userDebtId, String userTaskId,			String employeeComment, int debtId, int type, int status) {
		this.plan=plan;
		this.taskId=taskId;
		this.window=window;
		this.debtor=debtor;
		this.typeTitle=typeTitle;
		this.info=info;
		this.comment=comment;
		this.statusTitle=statusTitle;
		this.priority=priority;
		this.userDebtId=userDebtId;
		this.userTaskId=userTaskId;
		this.employeeComment=employeeComment;
		this.type=type;
		this.status=status;
		this.debtId=debtId;
	}

	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which==0) JobDialogs.showJobDetails(this.plan,this.taskId,this.window,this.debtor,this.typeTitle,	this.info, this.comment, 			this.statusTitle, this.priority, this.userDebtId, this.userTaskId,			this.employeeComment);
		if (which==1) {
			
			// The extra keys must match the names agent_ub_job.onCreate reads. There, missing
			// numbers default to 0, and a task id of 0 makes that screen offer a debt spinner
			// instead of a fixed debt.
			Intent intent = new Intent(plan.getApplicationContext(), agent_ub_job.class);
			intent.putExtra("task_id", this.taskId);
			intent.putExtra("debt_id",this.debtId);
			intent.putExtra("user_task_id", this.userTaskId);
			intent.putExtra("debtor", this.debtor);
			
			intent.putExtra("type", this.type);
			intent.putExtra("status", this.status);
			intent.putExtra("window", this.window);
			intent.putExtra("type_title", this.typeTitle);
			intent.putExtra("info", this.info);
			intent.putExtra("comment", this.comment);
			intent.putExtra("status_title", this.statusTitle);
			intent.putExtra("priority", this.priority);
			intent.putExtra("user_debt_id", this.userDebtId);
			intent.putExtra("employee_comment", this.employeeComment);
			
			plan.startActivity(intent);
			
		}
	}
}
