/*
 * Checks each update URL in order until checkUpdate returns a positive value. A result of 2 stores
 * that URL in home.updateUrl, posts notification 9 and logs it. Any other positive value logs that
 * no update is needed.
 */
package com.selvetec.traker;

final class UpdateCheckRunnable implements Runnable {
	
	final etap_2_service service;
	
	UpdateCheckRunnable(final etap_2_service serv){
		this.service = serv;
	} // UpdateCheckRunnable()
	
	@Override
	public final void run() {
		
		int result = 0;

		for(final String url : AppUtils.updateUrls) { // try all available update servers

			result = AppUtils.checkUpdate(url);
			
			if(result > 0) {
				
				if(result == 2) { // update available
					
					home.updateUrl = url;
					AppUtils.showNotification(service.getApplicationContext(), 9);
					final String noteText = "Внимание! Доступно обновление!" + url;
					
					gps_timer.logAsync(noteText, 0);
				} // if
				else { // update not needed
					
					final String noteText = "Обновление не требуется";
					gps_timer.logAsync(noteText, 0);
				} // else
				
				break;
			} // if
		} // for

		// Only 0 counts as failure: this covers an empty URL list or a last URL that returned 0. A
		// negative value from the last URL logs nothing.
		if(result == 0) {
			final String noteText = "Не удалось проверить обновления!";
			gps_timer.logAsync(noteText, 0);
		} // if
		
		// Paging starts for server index 2 whatever the update check returned.
		if(home.serverIndex == 2)				
			AppUtils.startPaging(service.getApplicationContext());

	} // run()
	
} // class UpdateCheckRunnable
