/*
 * Dialog confirm handler that stores the text from a message field as a new trade_message row. The
 * row carries the current local time and the best available device coordinates, and the owning
 * message_main screen then reloads its list.
 */
package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

final class AddMessageClickListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final EditText messageInput;

    AddMessageClickListener(Context context, EditText messageInput) {
        this.context = context;
        this.messageInput = messageInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // Location falls back in order: cached fix, then last known fix, then 0,0, so the
            // insert always gets two numbers.
            double[] coords = AppUtils.getCachedLocation(200, 900);
            if (coords == null) coords = AppUtils.getLastKnownLocation(context);
            if (coords == null) coords = new double[]{0,0};

            SQLiteDatabase db_trade = AppUtils.tradeDbHelper.getWritableDatabase();
            // Single quotes in the text are doubled to keep the SQL literal closed; coords[0] goes
            // to longitude, coords[1] to latitude, and mtype and is_process are both 0.
            db_trade.execSQL("INSERT INTO trade_message (mtype, mdate, message, is_process, longitude, latitude) VALUES(0," +
                    "datetime('now','localtime'),'" + messageInput.getText().toString().replaceAll("'", "''") + "',0," + Double.toString(coords[0]) + "," + Double.toString(coords[1]) + ");");
            ((message_main) context).refreshMessages(context);
        } catch (Exception e) {
            // Any failure, including the cast to message_main when the context is another type, is
            // only logged, so no row is added and the dialog still closes.
            String errtxt = "Ош.showAddMessageDialog: " + e.getMessage();
            gps_timer.logAsync(errtxt, 0);
        }
    }
}
