/*
 * Confirm button of the report date dialog. It reads both DatePickers into the activity's fromDate
 * and toDate fields, starts a ReportTask for the activity's reportId with those two dates, and
 * then cancels the dialog.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.DatePicker;

import java.util.Date;

final class ConfirmDatesClickListener
        implements DialogInterface.OnClickListener
{
    private final DatePicker endPicker;
    final ReportActivity activity;
    private final DatePicker startPicker;

    ConfirmDatesClickListener(ReportActivity activity, DatePicker startPicker, DatePicker endPicker)
    {
        this.activity = activity;
        this.startPicker = startPicker;
        this.endPicker = endPicker;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // The activity keeps the chosen range in its own fields as well as passing it to the task.
        this.activity.fromDate = AppUtils2.getDateFromPicker(this.startPicker);
        this.activity.toDate = AppUtils2.getDateFromPicker(this.endPicker);
        // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        new ReportTask(this.activity, this.activity.reportId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Date[]{this.activity.fromDate, this.activity.toDate});
        dialog.cancel();
    }
}
