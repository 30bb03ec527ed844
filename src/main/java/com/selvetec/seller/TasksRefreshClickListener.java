/*
 * Opens the date dialog on the tasks screen through the static seller_tasks.showDateDialog.
 */
package com.selvetec.seller;

import android.view.View;

final class TasksRefreshClickListener
    implements android.view.View.OnClickListener
{

    final seller_tasks tasks;

    TasksRefreshClickListener(seller_tasks seller_tasks1)
    {
        
        super();
        tasks = seller_tasks1;
    }

    @Override
    public final void onClick(View v)
    {
        seller_tasks.showDateDialog(tasks);
    }
}
