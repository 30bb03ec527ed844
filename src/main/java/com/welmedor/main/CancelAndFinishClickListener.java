/*
 * Dialog button handler for the report screen that cancels the dialog first and then finishes the
 * ReportActivity, closing both together.
 */
package com.welmedor.main;

import android.content.DialogInterface;

final class CancelAndFinishClickListener
        implements DialogInterface.OnClickListener
{
    CancelAndFinishClickListener(ReportActivity activity)
    {
        this.activity = activity;
    }

    final ReportActivity activity;

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        this.activity.finish();
    }
}
