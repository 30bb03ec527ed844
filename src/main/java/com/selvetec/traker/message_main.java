package com.selvetec.traker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

// Список сообщений (trade_message): входящие (mtype=1) и исходящие (mtype=0)
public class message_main extends Activity {
	private ListView messageList;

	// Диалог ввода нового сообщения
	static void refresh(message_main activity) {
		EditText messageInput = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.new_message)).setView(messageInput)
				.setPositiveButton(android.R.string.ok, new AddMessageClickListener(activity, messageInput))
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	// Заполняем список сообщений
	public final void refreshMessages(Context context) {
		try {
			// column 3 = mtype (icon), column 4 = is_process (grey icon), see MailIconBinder
			Cursor cursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(
					"SELECT fid AS _id, strftime('%d/%m %H:%M',mdate) AS name, message, mtype, is_process, author FROM trade_message ORDER BY mdate DESC LIMIT 100;", null);
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.contact_entry_v2019, cursor,
					new String[] { "author", "message", "name", "mtype" },
					new int[] { R.id.contactEntryInfo, R.id.contactEntryText, R.id.contactEntryName, R.id.imageView1 }, 0x2);
			adapter.setViewBinder(new MailIconBinder());
			ListAdapter oldAdapter = messageList.getAdapter();
			messageList.setAdapter(adapter);
			if (oldAdapter instanceof SimpleCursorAdapter) {
				((SimpleCursorAdapter) oldAdapter).changeCursor(null);
			}
		} catch (Exception e) {
			gps_timer.logAsync("Ош.refreshMessages: " + e.getMessage(), 0);
		}
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_main);

		findViewById(R.id.imageView1).setOnClickListener(new MessageBackClickListener(this));
		findViewById(R.id.imageAddMessage).setOnClickListener(new MessageRefreshListener(this));
		findViewById(R.id.imageSyncTask).setOnClickListener(new MessageSendClickListener(this));

		messageList = (ListView) findViewById(R.id.messageList);
		messageList.setOnItemClickListener(new MessageItemClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshMessages(this);
	}
}
