/*
 * Runs one report exchange off the UI thread: connect, fetch, disconnect. The transport is chosen
 * by the server API setting: 1 and 2 use the HTTP calls with false and true, and any other value
 * uses the default connection and SOAP report. Report type 99 fetches object parameters instead of
 * a report. Progress and errors reach the UI only through the activity's noteText and statusText
 * fields, which RefreshUiRunnable polls. etap_2_service.connecting marks the exchange as busy and
 * is reset on the early returns and at the end.
 */
package com.selvetec.traker;

final class ConnectSyncRunnable implements Runnable {
	
	final etap_2_report activity;
	
	ConnectSyncRunnable(final etap_2_report act){
		this.activity = act;
	} // ConnectSyncRunnable()
	
	@Override
	public final void run() {
		
		// Declared outside the try so the catch can tell whether a session is open and disconnect
		// it through the same API.
		boolean connected = false;
		int api = 0;
		try {
			
			String result, reportResult, disconnectResult, noteText;
			
			// While this flag is set, DateTimeSetListener refuses to start another load.
			etap_2_service.connecting = true;
			
			activity.statusText = "";
			// A non-empty noteText makes RefreshUiRunnable show the spinner with this text;
			// emptying it later lets the spinner close.
			activity.noteText = activity.getApplicationContext().getString(R.string.sean_wait);
			
			api = prefs.getServerApi(activity.getApplicationContext());
			
			switch(api) {
			
				case 1: {
					result = etap_2_service.connectToServerHttp(activity.getApplicationContext(), false);
					break;
				} // case 1:					
				case 2: {
					result = etap_2_service.connectToServerHttp(activity.getApplicationContext(), true);
					break;
				} // case 2:
				default: {
					result = etap_2_service.connectToServer(activity.getApplicationContext());
					break;
				} // default					
			} // switch

			if(!result.contentEquals("ok")) {
				
				noteText = "[К] Оши. подключения (отчет): " + result;
				
				gps_timer.logAsync(noteText, 85);
				activity.statusText = result;
				activity.noteText = "";
				etap_2_service.connecting = false;
				
				return;
			} // if	
			
			connected = true;
			noteText = "[К] Подключено, отчеты: " + result;
			
			gps_timer.logAsync(noteText, 2086);
				
			switch(api) {
			
				case 1: {
					
					if(etap_2_report.reportType == 99)
						reportResult = activity.fetchObjParams(etap_2_report.reportId, false);
					else
						reportResult = activity.fetchReport(false);
					
					break;
				} // case 1:				
				case 2: {
					if(etap_2_report.reportType == 99)
						reportResult = activity.fetchObjParams(etap_2_report.reportId, true);
					else
						reportResult = activity.fetchReport(true);
					break;
				} // case 2:
				default: {
					if(etap_2_report.reportType == 99)
						reportResult = activity.fetchObjParams(etap_2_report.reportId, false);						
					else
						reportResult = activity.fetchSoapReport();
					break;
				} // default	
			} // switch
			
			// A failed report does not return here: flow continues to the logging and disconnect
			// below, so the session is still closed and statusText keeps the error unless
			// disconnect replaces it.
			if(!reportResult.contentEquals("ok")) {
				
				noteText = "[К] Ошибка отчета: " + reportResult;
				
				gps_timer.logAsync(noteText, 87);
				activity.statusText = reportResult;
				activity.noteText = "";
				
			} // if
			
			noteText = "[К] Отчет готов: " + reportResult;
			
			gps_timer.logAsync(noteText, 2088);

			// Cleared before disconnecting so that if disconnectVia throws, the catch does not try
			// a second disconnect.
			connected = false;
			disconnectResult = etap_2_service.disconnectVia(api);
		
			if(!disconnectResult.contentEquals("ok")) {
				noteText = "[К] Ошибка отключения: " + disconnectResult;
				gps_timer.logAsync(noteText, 89);
				activity.statusText = disconnectResult;
				activity.noteText = "";
				etap_2_service.connecting = false;
				return;
			} // if
			
			noteText = "[К] Отключено: " + disconnectResult;
			gps_timer.logAsync(noteText, 2090);
			
		} // try
		 
		
		catch(Exception e) {
			// Any exception ends the sequence, and its message becomes the status shown to the
			// user. An open session is still disconnected.
			activity.statusText = e.getLocalizedMessage();		     
			gps_service.sendLog("[SOAP] Ош.отчета: " + e.getLocalizedMessage(), 183);
			if(connected) {
				try {
					etap_2_service.disconnectVia(api);
				} catch(Exception ignored) { }
			} // if
		} // catch		               
		
		// Reached after normal completion and after the catch, so the spinner closes and the busy
		// flag drops in both cases.
		activity.noteText = "";
		etap_2_service.connecting = false;
	} // run()
	
} // class ConnectSyncRunnable
