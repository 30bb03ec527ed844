/*
 * Activity that lists trade tasks from the trade database, filtered live by a search box, and
 * handles the photo and video results returned to it. refreshMessageList builds the query, binds
 * up to 100 rows to the list through a cursor adapter and then releases the previous cursor.
 * onResume calls it, so the list is reread each time the screen comes back. mediaUri is kept in
 * the saved-instance bundle across recreation, and theTaskId links a returned capture to a task
 * row.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.selvetec.sync.PhotoSaveTask;
import com.selvetec.sync.TradeTaskSync;

import java.io.File;

// Список задач (заданий) торговли
public class task_main extends Activity {
	private ListView taskList;
	EditText searchEdit;
	int theTaskId = 0; // ID текущего задания
	/**
	 * Content URI of the photo or video being captured; it is saved in onSaveInstanceState and
	 * restored in onCreate so that it survives recreation of the activity.
	 */
	Uri mediaUri;

	// Диалог с текстом сообщения
	static void showTaskDialog(task_main activity, String message, String title) {
		// CRLF pairs are turned into <br> so line breaks survive HTML parsing.
		Spanned text = Html.fromHtml(message.replaceAll("\r\n", "<br>"));
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
				.setPositiveButton(android.R.string.ok, new CancelDialogClickListener())
				.setNegativeButton(R.string.plan_loading, new UploadAllClickListener(activity)).create();
		dialog.show();
		// The message view exists only after show(), so phone numbers are linkified at this point.
		Linkify.addLinks((TextView) dialog.findViewById(android.R.id.message), Linkify.PHONE_NUMBERS);
	}

	// Заполняем список Заданий
	public final void refreshMessageList(Context context, String filter) {
		try {

			// полное REFRESH списка
			String slist = "SELECT task_id AS _id, (user_name||' ['||strftime('%d/%m %H:%M',create_date)||']') AS name,"
					                                           + " substr(message,1,64) AS message, is_send, IFNULL(finish_date,0) AS is_ready,"
					                                           + " priority, form_id, strftime('%d/%m %H:%M',term_date) AS target, tt_id FROM trade_task ";

			// A null or blank filter lists every task. Otherwise the text is matched as a
			// substring of message, code or description, with single quotes doubled to keep the
			// SQL literal intact. In both cases rows are sorted by priority, then by latest due
			// date, and capped at 100.
			if (filter == null || filter.trim().length() <= 0) {
				slist += "ORDER BY priority DESC, term_date DESC LIMIT 100;";
			} else {
				slist += "WHERE message LIKE '%" + filter.replaceAll("'", "''") + "%' ";
				slist += "OR code LIKE '%" + filter.replaceAll("'", "''") + "%' ";
				slist += "OR description LIKE '%" + filter.replaceAll("'", "''") + "%' ";
				slist += "ORDER BY priority DESC, term_date DESC LIMIT 100;";
			}

			Cursor cursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(slist,null);
			ListAdapter oldAdapter = taskList.getAdapter();
			// On an empty result the list gets no adapter and the unused cursor is closed here,
			// because no adapter takes it over.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

// Засыпаем записи из базы в список MessageList
				SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.contact_entry_v2019, cursor,
						                                             new String[] { "message", "name", "target", "is_send" },
						                                             new int[] { R.id.contactEntryInfo, R.id.contactEntryText, R.id.contactEntryName, R.id.imageView1 },
						                                             0x2);
				// is_send is bound to an image view, which the default binder would treat as an
				// image resource or URI, so binding is handed to MailCursorViewBinder.
				adapter.setViewBinder(new MailCursorViewBinder());

// Заполняем список Заданий
				taskList.setAdapter(adapter);
			} else {
				taskList.setAdapter(null);
				if (cursor != null) {
					cursor.close();
				}
			}
			// changeCursor(null) closes the old adapter's cursor, and it runs only after the new
			// adapter is in place.
			if (oldAdapter instanceof SimpleCursorAdapter) {
				((SimpleCursorAdapter) oldAdapter).changeCursor(null);
			}
		} catch (Exception e) {
			gps_timer.logAsync("Ош.refreshMessageListUI: " + e.getMessage(),0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		gps_timer.logAsync("Конец съемки из задачи [" + Integer.toString(requestCode) + ", " + Integer.toString(resultCode) + "]",0);

// Данные текущего задания
		String ttcode = null;
		String tt_id = null;
		// The current task's tt_code and good_id are read into ttcode and tt_id. With no current
		// task or no matching row, both stay null and are passed on as null.
		if (theTaskId > 0) {
			String[] sar = AppUtils.queryRow(AppUtils.tradeDbHelper,"SELECT tt_code, good_id FROM trade_task WHERE task_id="
					                                    + Integer.toString(theTaskId) + " LIMIT 1");
			if (sar != null && sar.length == 2) {
				ttcode = sar[0];
				tt_id = sar[1];
			}
		}

		// Request 1337 is handled as a photo and 200 as a video. Cancelled results and other codes
		// are only logged above.
		if (requestCode == 1337 && resultCode == Activity.RESULT_OK) {
			gps_timer.logAsync("Удачное фото",0);
			// With photo comments enabled, the comment dialog takes over. Otherwise the photo is
			// saved at once on the shared thread pool, together with the task's codes.
			if (prefs_trade.isPhotoComments(this)) {
				AppUtils.showPhotoComment(this,mediaUri,ttcode,tt_id,Integer.valueOf(theTaskId));
			} else {
				PhotoSaveTask task = new PhotoSaveTask(this);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,AppUtils.getPhotoPath(mediaUri,this),null,tt_id,ttcode,theTaskId);
			}
		} else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			// A URI returned in data replaces mediaUri; otherwise the URI kept from before the
			// capture is used.
			if (data != null && data.getData() != null) {
				mediaUri = data.getData();
			}
			File videoFile = AppUtils.getVideoFile(mediaUri,this);
			if (videoFile != null) {
				gps_timer.logAsync("Удачное видео " + videoFile.getName(),0);
				if (prefs_trade.isPhotoComments(this)) {
					AppUtils.showVideoComment(this,videoFile);
				} else {
					AppUtils.saveVideo(this,videoFile,getString(R.string.video));
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);

// Заголовок окна
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.task_main);
		if (b != null) mediaUri = b.getParcelable("mediaUri");

// События нажатия на кнопки бара формы
		findViewById(R.id.imageView1).setOnClickListener(new FinishClickListener(this));
		findViewById(R.id.imageSyncTask).setOnClickListener(new StartSyncClickListener(this));
		findViewById(R.id.imageView_searchIcon).setOnClickListener(new ClearTextClickListener(this));

// Фильтр поиска в списке Заданий
		searchEdit = ((EditText) findViewById(R.id.editTextSearchText));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));

// Список Заданий
		taskList = (ListView) findViewById(R.id.taskList);
		taskList.setOnItemClickListener(new ItemActionDialogListener(this));

		AppUtils.clearNotification(this,11);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_tasks_main,menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem i) {
		boolean b = false;
		switch (i.getItemId()) {
			// Only the refresh item is handled: it runs a task sync on the thread pool and reports
			// the item as consumed, while any other item returns false.
			case R.string.menu_refresh:
				TradeTaskSync tts = new TradeTaskSync(this,true);
				tts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				b = true;
		}
		return b;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mediaUri", mediaUri);
	}

	// Перечитываем список
	@Override
	protected void onResume() {
		super.onResume();
		// The search box's current text is applied again, so the filter still holds when the user
		// returns to the screen.
		refreshMessageList(this,searchEdit.getText().toString());
	}
}
