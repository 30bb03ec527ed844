/*
 * On click, opens the job details through JobDialogs.showJobDetails. It passes the task id and the
 * activity's task fields, employee comment included, as they are at that moment.
 */
package com.selvetec.ukrborg;

import android.view.View;

final class ReportClickListener implements View.OnClickListener {
    final agent_ub_job activity;

    ReportClickListener(final agent_ub_job _activity) {
        super();
        activity = _activity;
    }

    @Override
    public final void onClick(View arg0) {
        JobDialogs.showJobDetails(activity, activity.taskId, activity.window, activity.debtor, activity.typeTitle, activity.info, activity.comment, activity.statusTitle, activity.priority, activity.userDebtId, activity.userTaskId, activity.employeeComment);
    }
}
