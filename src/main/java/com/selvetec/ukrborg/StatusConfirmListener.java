/*
 * The check-out confirmation writes the status chosen in the dialog's spinner to the current task,
 * logs event code 3 in tasks_ub_log, shows a confirmation and finishes the activity.
 */
package com.selvetec.ukrborg;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.selvetec.other.NamedItem;
import com.selvetec.traker.R;
import com.selvetec.traker.AppUtils;

final class StatusConfirmListener implements DialogInterface.OnClickListener {
    final agent_ub_job activity;
    private final Spinner statusSpinner;

    StatusConfirmListener(final agent_ub_job _activity, final Spinner _statusSpinner) {
        activity = _activity;
        statusSpinner = _statusSpinner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int arg1) {
        // The selected item's code goes into the SQL unquoted, so it must be a number.
        String newResult = ((NamedItem) statusSpinner.getSelectedItem()).getCode();

        AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE tasks_ub SET status="
                + newResult + " WHERE id=" + Integer.toString(activity.taskId) + ";");
        // Only negative ids, which CheckButtonListener gives to tasks created on the device, also
        // get their end time set to the current local time.
        if (activity.taskId < 0)
            AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE tasks_ub SET end=datetime(\'now\',\'localtime\') WHERE id=" + Integer.toString(activity.taskId) + ";");
        AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT INTO tasks_ub_log (eventTime,eventCode,eventValue) VALUES (datetime(\'now\'),"
                + Integer.toString(3) + "," + Integer.toString(activity.taskId) + ");");


        AppUtils.showMessage(activity.getApplicationContext(), activity.getString(R.string.check_out)+" - "+activity.getString(android.R.string.ok), true);
        activity.finish();

        dialog.cancel();
    }
}
