/*
 * Loads up to the 1000 newest log rows on a background thread and appends them to the log
 * activity's text view. onPreExecute writes a header and shows a spinner dialog. loadLog then
 * hands the text over in ten-row portions through onProgressUpdate, and onPostExecute appends the
 * rest and dismisses the dialog. The activity's logView and progressDialog fields are shared with
 * these callbacks and are set in onPreExecute.
 */
package com.welmedor.main;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.TextView;

final class LogLoadTask extends AsyncTask<Object, Object, Object>
{
	final LogActivity activity;
	
	private LogLoadTask( LogActivity logActivity ) {
		super();
		activity = logActivity;
	}
	
	LogLoadTask( LogActivity logActivity, byte marker ) {
		this( logActivity );
	}
	
	private String loadLog()
	{
		String out = "";
		// Kept outside the try so that finally can close it after a failure too.
		Cursor c = null;
		try {
			// time(pTime) gives only the time of day. Ordering by fid descending puts the newest
			// entry first.
			c = AppUtils2.dbHelper.getReadableDatabase().rawQuery( "SELECT time(pTime), pText FROM sean_log ORDER BY fid DESC LIMIT 1000;", null );
			if ( c != null && c.getCount() > 0 ) {
				for ( c.moveToFirst(); c.getCount() > c.getPosition(); c.moveToNext() ) {
					// hand the text over in portions of ten lines
					if ( c.getPosition() % 10 == 0 ) {
						publishProgress( new String[] { out } );
						out = "";
					}
					out += c.getString( 0 ) + " " + c.getString( 1 ) + "\n";
				}
			}
		}
		catch ( Throwable e ) {
			// Any failure is logged, and the text gathered since the last portion is still
			// returned.
			AppUtils2.sendLogInBackground( "Ош.лога:" + e.getLocalizedMessage(), activity );
		}
		finally {
			if ( c != null )
				c.close();
		}
		return out;
	}
	
	@Override
	protected final Object doInBackground( Object... args )
	{
		return loadLog();
	}
	
	@Override
	protected final void onPostExecute( Object result )
	{
		// Holds only the rows after the last published portion, or an empty string.
		String out = (String) result;
		super.onPostExecute( out );
		
		try {
			// Exceptions from dismiss are ignored, so the remaining text is still appended.
			if ( activity.progressDialog != null )
				activity.progressDialog.dismiss();
		}
		catch ( Exception e ) {
		}
		
		activity.logView.append( out );
	}
	
	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		
		String versionName = AppUtils2.getAppVersionName( activity );
		// logView must be assigned here, before doInBackground can publish, because
		// onProgressUpdate appends to it.
		activity.logView = (TextView) activity.findViewById( IdRes.logText );
		activity.logView.setText( "IMEI: " + AppUtils2.imei + "\n" );
		activity.logView.append( "Версия: " + versionName + "\n" );
		activity.logView.append( "\n" );

		activity.progressDialog = new ProgressDialog( activity );
		activity.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		activity.progressDialog.setMessage( activity.getString( StringRes.loading ) );
		activity.progressDialog.setCancelable( true );
		activity.progressDialog.show();
	}
	
	@Override
	protected final void onProgressUpdate( Object... values )
	{
		// The cast holds because publishProgress received a String[], which Java passes as the
		// varargs array itself.
		String[] out = (String[]) values;
		super.onProgressUpdate( out );
		activity.logView.append( out[0] );
	}
}
