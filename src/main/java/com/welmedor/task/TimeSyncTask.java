/*
 * Fetches server time in milliseconds on a background thread, logs it formatted in UTC and stores
 * it as AppUtils2.serverTimeOffset; onPostExecute does nothing.
 */
package com.welmedor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.welmedor.main.AppUtils2;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

// получает серверное время и сохраняет его смещение относительно elapsedRealtime
public final class TimeSyncTask extends AsyncTask<Object, Object, Object>
{
	private Context context;

	public TimeSyncTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected final Object doInBackground(Object... param)
	{
		long serverMillis = AppUtils2.getNistTime(context);
		// Zero or negative means failure, so the previous offset is left unchanged.
		if (serverMillis > 0L)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd/MM/yy");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			AppUtils2.sendLogInBackground("В инт. " + sdf.format(Long.valueOf(serverMillis)), context);
			// Example: server time 1000000 with elapsedRealtime 400000 gives offset 600000, so
			// adding elapsedRealtime later yields the current server time.
			AppUtils2.serverTimeOffset = serverMillis - SystemClock.elapsedRealtime();
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object param)
	{
	}
}
