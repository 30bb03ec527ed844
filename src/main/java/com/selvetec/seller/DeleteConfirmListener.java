/*
 * Confirms the deletion of one monitoring row. It removes the monitoring_goods record with the
 * row's GUID, then broadcasts a refresh_tab intent carrying the monitoring tab id so the table can
 * reload.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.content.Intent;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

final class DeleteConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    /**
     * Used only to reach the loader's activity, which sends the broadcast.
     */
    final RowLongClickListener parent;
    private final String guid;

    DeleteConfirmListener(RowLongClickListener rowLongClickListener, String guid)
    {
        
        super();
        parent = rowLongClickListener;
        this.guid = guid;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        android.database.sqlite.SQLiteDatabase db = AppUtils.tradeDbHelper.getWritableDatabase();
        String deleteQuery = "DELETE FROM monitoring_goods WHERE GUID=?";
        // The GUID is bound as a parameter, so quotes in it need no escaping; if no rows match,
        // the refresh broadcast is still sent.
        db.execSQL(deleteQuery, new Object[] { guid });
        Intent intent = new Intent("refresh_tab");
        intent.putExtra("tabId", R.string.monitoring);
        parent.loader.sellerTable.sendBroadcast(intent);
    }
}
