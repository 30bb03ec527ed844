/*
 * Starts the log activity from the tasks screen, building the intent with the application context
 * and launching it through the activity itself.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.view.View;

import com.selvetec.traker.log;

final class OpenLogClickListener
    implements android.view.View.OnClickListener
{

    final seller_tasks tasks;

    OpenLogClickListener(seller_tasks seller_tasks1)
    {
        
        super();
        tasks = seller_tasks1;
    }

    @Override
    public final void onClick(View v)
    {
        Intent intent = new Intent(tasks.getApplicationContext(), log.class);
        tasks.startActivity(intent);
    }
}
