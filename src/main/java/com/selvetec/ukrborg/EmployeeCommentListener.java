/*
 * Saves the text typed into the comment dialog as the employee comment of the activity's current
 * task, both on the activity and in its tasks_ub row.
 */
package com.selvetec.ukrborg;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selvetec.traker.AppUtils;

final class EmployeeCommentListener implements DialogInterface.OnClickListener {
    final agent_ub_job activity;
    private final EditText commentInput;

    EmployeeCommentListener(final agent_ub_job _activity, final EditText _commentInput) {
        activity = _activity;
        commentInput = _commentInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int arg1) {
        String newEmployeeComment = commentInput.getText().toString();
        // Blank or whitespace-only input leaves the stored comment unchanged, but the dialog still
        // closes.
        if (newEmployeeComment.trim().length() > 0) {
            activity.employeeComment = newEmployeeComment;
            // Single quotes are doubled to fit the SQL string literal, e.g. it's becomes it''s.
            AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE tasks_ub SET employee_comment=\'" + newEmployeeComment.replaceAll("\'", "\'\'") + "\' WHERE id=" + Integer.toString(activity.taskId) + ";");
        }
        dialog.cancel();
    }
}
