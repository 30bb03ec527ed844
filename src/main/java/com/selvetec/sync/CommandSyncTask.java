/*
 * Runs one background sync cycle in three guarded stages. It re-checks the stored SEAN key, posts
 * locally pending commands to the server's SyncCommands service, deletes the commands the server
 * lists as ready and stores the new ones it returns. It then uploads settings to every host in
 * AppUtils.serverUrls when the preference asks for it, and refreshes the internet-time offset.
 * Each stage catches its own exceptions, so a failure in one does not stop the next stage or the
 * final query. doInBackground returns the next unprocessed command row, and onPostExecute passes
 * that row to a CommandRunTask or, with no row, may refresh a widget.
 */
package com.selvetec.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.etap_2_service;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs;
import com.selvetec.traker.prefs_traker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Синхронизация команд с сервером и выгрузка настроек на сервер
 */
public final class CommandSyncTask extends AsyncTask {

	private Context context = null;

	/**
	 * Set from AppUtils.getServerHost on each cycle and used only to build the SyncCommands URL;
	 * the settings upload uses AppUtils.serverUrls instead.
	 */
	private String serverHost;

	public CommandSyncTask(Context context)
	{
		this.context = context;
	}

	protected final void onPreExecute()
	{
		super.onPreExecute();
	}

	/**
	 * Runs on the background thread and returns the row from the final query: fid, command_id,
	 * command and command_from of one command with is_process=0 that has a positive command_id or
	 * a non-null command_from.
	 */
	private String[] runSyncCycle()
	{
		// Проверка валидности ключа SEAN
		try
		{
			// Initialises AppUtils with this context before its key, database and host helpers are
			// used below.
			AppUtils.init(this.context);

			String seanKey = AppUtils.getSeanKey();
			// A null or empty key counts as a failed check, and so does a non-null result from
			// fetchKey; only a null result from fetchKey leads to the else branch, which stores
			// the key again.
			if (seanKey == null || seanKey.length() == 0 || AppUtils.fetchKey(this.context, seanKey, false) != null)
			{
				// Reads the newest sean_key row so the log shows when the key was last updated and
				// its failure count.
				final String sql = "SELECT strftime('%d.%m.%Y %H:%M',key_updated), key_fail_count FROM sean_key ORDER BY fid DESC LIMIT 1";
				String[] seanInfo = AppUtils.queryRow(AppUtils.dbHelper, sql);
				// Only a two-column row gives the detailed message; a null or differently sized
				// row falls back to the generic text.
				if (seanInfo != null && seanInfo.length == 2)
				{
					// Информация для проверки
					String seansMsg = "Сбой пров.лиц: " + (seanInfo[0] == null ? "*" : seanInfo[0]) + " / " + (seanInfo[1] == null ? "*" : seanInfo[1]);

					// The second logAsync argument is 0 normally and 2110 while the alternate
					// server is in use.
					gps_timer.logAsync(seansMsg, (!home.useAltServer) ? 0 : 2110);
				}
				else
				{
					final String doubleLog = "Сбой пров.лиц...";
					gps_timer.logAsync(doubleLog, (!home.useAltServer) ? 0 : 2110);
				}

				AppUtils.setSeanKey(null);
			}
			else
			{
				AppUtils.setSeanKey(seanKey);
			}

			// Получаем адрес сервера
			this.serverHost = AppUtils.getServerHost(this.context);

			JSONArray commands = new JSONArray();
			// Получаем данные по обрабатываемым запросам
			String sql1 = "SELECT fid, command_id, command FROM commands WHERE command_from IS NULL AND (is_process=1 OR command_id=0)";

			// Sends the state of commands with no command_from that are either in processing or
			// have command_id 0.
			SQLiteDatabase dbRead = AppUtils.dbHelper.getReadableDatabase();
			Cursor commandCursor = dbRead.rawQuery(sql1, null);
			if (commandCursor != null && commandCursor.getCount() > 0)
			{
				commandCursor.moveToFirst();
				for (int i = 0; i < commandCursor.getCount(); i++)
				{
					JSONObject row = new JSONObject();
					row.put("fid", commandCursor.getInt(0));
					row.put("command_id", commandCursor.getInt(1));
					row.put("command", commandCursor.getString(2));
					commands.put(row);

					commandCursor.moveToNext();
				}
			}
			if (commandCursor != null)
				commandCursor.close();

			// Wraps the array as one JSON object for the form field, for example
			// {"commands":[{"fid":3,"command_id":12,"command":"x"}]}, or {"commands":[]} when no
			// rows matched.
			final String commandsStr = new StringBuilder()
				.append("{")
				.append("\"commands\":")
				.append(commands.toString())
				.append("}")
				.toString();

			// Настраиваем параметры HTTP-клиента
			HttpParams params = new BasicHttpParams();
			// Allows 60 seconds for connecting and 60 seconds for socket reads.
			HttpConnectionParams.setConnectionTimeout(params, 60000);
			HttpConnectionParams.setSoTimeout(params, 60000);
			DefaultHttpClient httpClient = new DefaultHttpClient(params);
			HttpPost httpMethod = new HttpPost("http://" + this.serverHost + "/WebSky/service.php/SyncCommands");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The imei field carries gps_service.lastStatus, the same value that names the
			// uploaded settings file below.
			nameValuePairs.add(new BasicNameValuePair("imei", gps_service.lastStatus));
			nameValuePairs.add(new BasicNameValuePair("commands", commandsStr));
			httpMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			// Вызываем веб-сервис
			HttpResponse response = httpClient.execute(httpMethod);
			HttpEntity hEnt = response.getEntity();
			String responseStr = etap_2_service.readEntity(hEnt);

			// Only a body wrapped in braces is parsed; any other reply, such as an HTML error
			// page, is logged verbatim and nothing is deleted or inserted.
			if (responseStr.startsWith("{") && responseStr.endsWith("}"))
			{
				// Декодируем JSON:
				JSONObject json = new JSONObject(responseStr);
				// ready is a comma-separated fid list; it is cleaned by toIdList, which throws on
				// a non-numeric entry before any delete or insert runs.
				String ready = json.getString("ready");
				// Удаляем уже обработанные
				AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM commands WHERE fid IN (" + toIdList(ready) + ");");
				// Сохраняем новые команды
				JSONArray newCommands = new JSONArray(json.getString("commands"));
				for (int i = 0; i < newCommands.length(); i++)
				{
					JSONObject row = newCommands.getJSONObject(i);
					final int command_id = row.getInt("id");
					final String command = row.getString("command");

					// A command with semicolons becomes one row per part, all sharing the same
					// command_id; for example id 7 with "a;b" stores (7,'a') and (7,'b'), both
					// with is_process=0 so the final query can pick them.
					if (command.contains(";"))
					{
						final String[] otherCommands = command.split(";");
						for (final String c : otherCommands)
						{
							// Single quotes are doubled so each part stays inside its SQL string
							// literal.
							AppUtils.dbHelper.getWritableDatabase().execSQL(
								"INSERT INTO commands (command_id, command, is_process) " +
									"VALUES(" + Integer.toString(command_id) + ",'" + c.replaceAll("'", "''") + "',0);");
						}
					}
					else
					{
						AppUtils.dbHelper.getWritableDatabase().execSQL(
							"INSERT INTO commands (command_id, command, is_process) " +
								"VALUES(" + Integer.toString(command_id) + ",'" + command.replaceAll("'", "''") + "',0);");
					}
				}
				// Журнализируем
				if (newCommands.length() > 0)
				{
					// The count is the number of server commands, not the number of rows after
					// splitting.
					gps_timer.logAsync("Получ.команды: " + Integer.toString(newCommands.length()), 0);
				}
			}
			else
			{
				gps_timer.logAsync("Ош.неуд.команд: " + responseStr, 0);
			}
		} catch (Exception e)
		{
			// Any failure in this stage is logged, and the settings upload still runs.
			gps_timer.logAsync("Ош.синхр.команд: " + e.getLocalizedMessage(), 0);
		}

		// Загружаем настройки на сервер, если нужно
		if (prefs.getNeedUploadSettings(this.context))
		{
			if (!home.useAltServer)
			{
				gps_timer.logAsync("Нужно выгрузить настройки", 0);
			}

			try
			{
				// Получаем настройки
				String jsonSettings = AppUtils.getSettingsJson(this.context);
				if (jsonSettings != null)
				{
					// Настраиваем параметры HTTP-клиента
					HttpParams params = new BasicHttpParams();
					// Settings uploads use shorter timeouts of 10 seconds each.
					HttpConnectionParams.setConnectionTimeout(params, 10000);
					HttpConnectionParams.setSoTimeout(params, 10000);
					DefaultHttpClient httpClient = new DefaultHttpClient(params);
					// Флаг неудачной отправки (сохраняется как NEED_UPLOAD_SETTINGS)
					boolean isNotSent = false;
					// Перебираем все хосты
					for (final String host : AppUtils.serverUrls)
					{
						// Файл настроек отдельный для каждого устройства
						HttpPost httpMethod = new HttpPost(host + "android/files/update.php");
						// Полученные настройки
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						// The file name includes gps_service.lastStatus, so each device writes its
						// own settings file on every host.
						nameValuePairs.add(new BasicNameValuePair("file", "preferences/android_selvetec_" + gps_service.lastStatus + ".xml"));
						nameValuePairs.add(new BasicNameValuePair("data", jsonSettings));
						httpMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

						// Вызываем веб-сервис
						try
						{
							// Each host has its own try, so one unreachable host does not skip the
							// remaining hosts.
							HttpResponse response = httpClient.execute(httpMethod);
							HttpEntity hEnt = response.getEntity();
							String responseStr = etap_2_service.readEntity(hEnt);
							if (!home.useAltServer)
							{
								// The reply is logged with anything shaped like an HTML tag
								// removed.
								final String status = "Сервер: " + responseStr.replaceAll("\\<.*?>", "");
								gps_timer.logAsync(status, 0);
							}
						} catch (Exception e)
						{
							if (!home.useAltServer)
							{
								final String netError = "Ош.выгрузки " + host + ": " + e.getMessage();
								gps_timer.logAsync(netError, 0);
							}
							// One failing host is enough to save NEED_UPLOAD_SETTINGS as true
							// after the loop; if every host succeeds it is saved as false.
							isNotSent = true;
						}
					}
					// Сохраняем информацию
					AppUtils.setBooleanPref(this.context, "NEED_UPLOAD_SETTINGS", isNotSent);
				}
			} catch (Exception e)
			{
				// An exception thrown outside the per-host try skips the preference write, so
				// NEED_UPLOAD_SETTINGS keeps its old value.
				gps_timer.logAsync("Ош.выгр.настроек: " + e.getLocalizedMessage(), 0);
			}
		}
		else
		{
			if (!home.useAltServer)
			{
				gps_timer.logAsync("Настройки не менялись", 0);
			}
		}

		// Получаем время и смещение относительно elapsedRealtime
		try
		{
			// Only a positive timestamp is used; zero or a negative value leaves lastStamp
			// unchanged.
			long timestamp = AppUtils.getInternetTime(this.context);
			if (timestamp > 0)
			{
				SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss dd/MM/yy");
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				final String status = "В инт. " + format.format(timestamp);
				gps_timer.logAsync(status, 0);
				// Stores internet time minus elapsedRealtime, so elapsedRealtime() + lastStamp
				// gives internet time; for example 1,000,000 ms read at an elapsed time of 400,000
				// ms stores 600,000.
				gps_service.lastStamp = timestamp - SystemClock.elapsedRealtime();
			}
		} catch (Exception e)
		{
		}

		// Выбираем следующую необработанную команду
		final String sqlNextCommand = "SELECT fid, command_id, command, command_from FROM commands WHERE is_process=0 AND (command_id>0 OR command_from IS NOT NULL) LIMIT 1";

		// This query runs outside every try block, so it happens even after all three stages fail.
		return AppUtils.queryRow(AppUtils.dbHelper, sqlNextCommand);
	}

	/**
	 * Rebuilds the server's id list for the IN clause: blank parts are skipped and each part is
	 * reparsed as a long, so " 4, ,17," becomes "4,17", while a non-numeric part throws
	 * NumberFormatException.
	 */
	private static String toIdList(String ids)
	{
		StringBuilder sb = new StringBuilder();
		for (String part : ids.split(","))
		{
			String t = part.trim();
			if (t.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(',');
			sb.append(Long.parseLong(t));
		}
		return sb.toString();
	}

	protected final Object doInBackground(Object... obj)
	{
		return runSyncCycle();
	}

	// Действия при завершении задачи
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute((String[]) result);

		// Если ответ содержит какие-то данные
		String[] nextCommand = (String[]) result;
		// Only a full four-column row starts CommandRunTask, with the arguments command,
		// command_from, command_id and fid; parseInt expects the first two columns to be numeric.
		if (nextCommand != null && nextCommand.length == 4)
		{
			// Запускаем соответствующий обработчик
			(new CommandRunTask(context, nextCommand[2], nextCommand[3],
				Integer.parseInt(nextCommand[1]), Integer.parseInt(nextCommand[0])
			)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);

		} else
		{
			// Запускаем задачу обновления виджета
			if (AppUtils.isServiceRunning(this.context, gps_service.class) && prefs_traker.isWidgetMileage(this.context))
			{
				(new LastDistanceTask(this.context, false)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
			else
			{
				// Обновление виджета запуска/остановки
				if (AppUtils.hasStartStopWidget(context))
				{
					// This explicit broadcast to startstop_widget only happens when the
					// mileage-widget path above was not taken.
					context.sendBroadcast(new Intent("com.selvetec.traker.ACTION_STARTSTOP_WIDGET").setClass(context, com.selvetec.widgets.startstop_widget.class));
				}
			}
		}
	}


}
