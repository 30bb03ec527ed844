/*
 * Closes the report screen on a view click by calling finish on the ReportActivity passed at
 * construction.
 */
package com.welmedor.main;

import android.view.View;

final class FinishClickListener implements View.OnClickListener
{
    FinishClickListener(ReportActivity activity)
    {
        this.activity = activity;
    }

    final ReportActivity activity;

    public final void onClick(View view)
    {
        this.activity.finish();
    }
}
