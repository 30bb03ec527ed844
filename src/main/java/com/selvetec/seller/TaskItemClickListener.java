/*
 * Handles a tap on a task list item. It moves the adapter's cursor to the tapped position, reads
 * the cod_clients_tt column and asks seller_tasks to show the actions for that client. The list's
 * adapter must be a StarCursorAdapter, or the cast fails.
 */
package com.selvetec.seller;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class TaskItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final seller_tasks tasks;
    
    TaskItemClickListener(seller_tasks seller_tasks1)
    {
        
        super();
        tasks = seller_tasks1;
    }

    @Override
    public final void onItemClick(AdapterView av, View v, int position, long id)
    {
        Cursor queryCursor = ((StarCursorAdapter)av.getAdapter()).getCursor();
        queryCursor.moveToPosition(position);
        seller_tasks seller_tasks1 = tasks;
        queryCursor.getInt(0);
        queryCursor.getInt(queryCursor.getColumnIndex("pStatus"));
        String clientCode = queryCursor.getString(queryCursor.getColumnIndex("cod_clients_tt"));
        seller_tasks.showTaskActions(seller_tasks1, clientCode);
    }
}
