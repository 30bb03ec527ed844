/*
 * Click handler for the message list. It marks the tapped message as processed in trade_message,
 * reloads the list and shows the row's text in a message dialog.
 */
package com.selvetec.traker;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

final class MessageItemClickListener implements AdapterView.OnItemClickListener {
    final message_main activity;

    MessageItemClickListener(message_main activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) parent.getAdapter();
        Cursor cursor = adapter.getCursor();
        // The cursor is moved to the tapped row so that column 0 gives its id; the update only
        // matches rows with mtype 1, so tapping other rows changes nothing in the table.
        cursor.moveToPosition(position);
        SQLiteDatabase db_trade = AppUtils.tradeDbHelper.getWritableDatabase();
        db_trade.execSQL("UPDATE trade_message SET is_process=1 WHERE mtype=1 AND fid=" + Integer.toString(cursor.getInt(0)) + ";");
        activity.refreshMessages(activity);
        TextView txtView = (TextView) view.findViewById(R.id.contactEntryText);
        // The displayed text is read from the clicked row view, not from the cursor.
        AppUtils.showMessage(txtView.getText().toString(), view.getContext().getString(R.string.home_sos), view.getContext());
    }
}
