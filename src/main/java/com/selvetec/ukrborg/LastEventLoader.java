/*
 * Background task that reads the newest row of the tasks_ub_log event table and, if that event is
 * from an earlier day, inserts closing events. It then hands the resulting status and task id to
 * the agent screen that started it. doInBackground does the database work off the UI thread.
 * onPostExecute stores the JobState in that screen's session or checkState field, logs a status
 * change, and redraws the screen where it has a refresh method.
 */
package com.selvetec.ukrborg;

import android.content.Context;
import android.os.AsyncTask;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.gps_timer;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class LastEventLoader extends AsyncTask {
	
	/**
	 * Holds the context passed to the constructor. onPostExecute checks its concrete type to
	 * decide which activity to update.
	 */
	private Context context;
	
	public LastEventLoader(Context applicationContext) {
		this.context=applicationContext;
	}

	/**
	 * Always returns a JobState, even on failure. Any Throwable is logged, and the state built so
	 * far is returned.
	 */
	private JobState loadLastEvent() {
		JobState r = new JobState();
		try {
			
			// The newest event comes back as one string, "epochSeconds;code;value", so a single
			// query yields all three fields. Anything that does not split into exactly three parts
			// skips the closing step; an empty trailing value splits into two parts and is skipped
			// too.
			String text = AppUtils.queryString(AppUtils.tradeDbHelper,"SELECT strftime('%s', eventTime)||';'||eventCode||';'||eventValue FROM tasks_ub_log ORDER BY id DESC LIMIT 1");
			if (text!=null && text.split(";").length==3) {
				
				long ts = Long.parseLong(text.split(";")[0]);
				int status = Integer.parseInt(text.split(";")[1]);
				
				SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd");
				String current_date = ft.format(new Date( System.currentTimeMillis()));
				
				// Seconds are multiplied by 1000 for Date. Both dates are formatted in the
				// device's default time zone, so the comparison is by local calendar day.
				String ts_date = ft.format(new Date( ts*1000));
				
			    // Only codes 0, 2 and 3 dated on an earlier day trigger closing. Any other code,
			    // or an event dated today, leaves the log unchanged.
			    if ((status == 0 || status == 2 || status == 3) && !current_date.contentEquals(ts_date)) {
			    	
			    	String weekday = "Агент, день "+ts_date+" не закрыт: "+current_date;
			    	gps_timer.logAsync(weekday,0);
			    	// Closing events are stamped 20:59:59 on the event's own day and converted by
			    	// SQLite datetime(...,'utc') from local time to UTC. This dates them on that
			    	// day rather than today.
			    	String tt = ts_date+" 20:59:59";

			    	// For code 2, the task id in the value field is closed with a code 3 event
			    	// before the code 1 event is written. The order matters because later reads
			    	// take the highest id.
			    	if (status==2) {
			    		int task = Integer.parseInt(text.split(";")[2]);
						
			    		//закрыть задание в базе
			    		AppUtils.tradeDbHelper.getWritableDatabase().execSQL(
			    				"INSERT INTO tasks_ub_log (eventTime,eventCode,eventValue) VALUES (datetime('"
			    						+tt+"','utc'),"+Integer.toString(3)+","+Integer.toString(task)+");"
			    		);

						// закрыть день
			    		AppUtils.tradeDbHelper.getWritableDatabase().execSQL(
			    				"INSERT INTO tasks_ub_log (eventTime,eventCode,eventValue) VALUES (datetime('"
			    						+tt+"','utc'),"+Integer.toString(1)+",0);"
			    		);
					}
			    	
			    	
					// Codes 0 and 3 only need the code 1 event.
					if (status==0 || status==3) {
		    		AppUtils.tradeDbHelper.getWritableDatabase().execSQL(
			    				"INSERT INTO tasks_ub_log (eventTime,eventCode,eventValue) VALUES (datetime('"
			    						+tt+"','utc'),"+Integer.toString(1)+",0);"
			    		);
				}
			    	
			    }				
				
				
				
			}
			
			// This is read after any inserts, so the status reflects the closing events just
			// written. With an empty log, the JobState keeps the status it was created with.
			Integer lastStatus = AppUtils.queryInt(AppUtils.tradeDbHelper,"SELECT eventCode FROM tasks_ub_log ORDER BY id DESC LIMIT 1");
			if (lastStatus!=null) r.setStatus(lastStatus);
			
			// The task id is read only when the latest code is 2; otherwise it stays at its
			// initial value.
			if (r.getStatus()==2) {
				Integer lastTask = AppUtils.queryInt(AppUtils.tradeDbHelper,"SELECT eventValue FROM tasks_ub_log ORDER BY id DESC LIMIT 1");
				if (lastTask!=null) r.setTaskId(lastTask);
			}
		} catch (Throwable t) {
			gps_timer.logAsync("Ош.AsyncUpdateLastEvent:"+t.getLocalizedMessage(),0);
		}
			return r;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return loadLastEvent();
	}

	@Override
	protected final void onPostExecute(Object param) {
		JobState result=(JobState)param;
		super.onPostExecute(result);
		
		// Each supported screen receives the new state. A change from its previous non-null state
		// is logged first. Only agent_ub_main and agent_ub_job are also told to redraw.
		if (this.context instanceof agent_ub_main) {
			if (((agent_ub_main)this.context).session!=null && ((agent_ub_main)this.context).session.getStatus()!=result.getStatus())
				gps_timer.logAsync("Агент, статус "+Integer.toString(result.getStatus())+" : "+Integer.toString(result.getTaskId()),0);
			
			((agent_ub_main)this.context).session=result;
			((agent_ub_main)this.context).rebuildTiles();
			
		}
		if (this.context instanceof agent_ub_plan) {
			if (((agent_ub_plan)this.context).session!=null && ((agent_ub_plan)this.context).session.getStatus()!=result.getStatus())
				gps_timer.logAsync("Агент, статус "+Integer.toString(result.getStatus())+" : "+Integer.toString(result.getTaskId()),0);
			
			((agent_ub_plan)this.context).session=result;
		}
		if (this.context instanceof agent_ub_job) {
			if (((agent_ub_job)this.context).checkState!=null && ((agent_ub_job)this.context).checkState.getStatus()!=result.getStatus())
				gps_timer.logAsync("Агент, статус "+Integer.toString(result.getStatus())+" : "+Integer.toString(result.getTaskId()),0);
			
			((agent_ub_job)this.context).checkState=result;
			((agent_ub_job)this.context).refreshButtons();
		} 
		if (this.context instanceof agent_ub_search) {
			if (((agent_ub_search)this.context).session!=null && ((agent_ub_search)this.context).session.getStatus()!=result.getStatus())
				gps_timer.logAsync("Агент, статус "+Integer.toString(result.getStatus())+" : "+Integer.toString(result.getTaskId()),0);
				
			((agent_ub_search)this.context).session=result;
		} 
		
	}

}
