package com.selvetec.traker;

import android.view.Gravity;
import android.widget.Toast;

import java.util.TimerTask;

/**
 * Timer step of etap_2 (every 500 ms while etap_2_service talks to the server): on the main thread
 * it shows the service's progress text; once the service is no longer connecting (or has not started
 * within 5 s) it stops the timer, refreshes the lists from the database and shows the service's last message, if any.
 */
final class RefreshTask extends TimerTask {
	final etap_2 activity;
	/** The service was seen connecting; until then (at most 10 ticks) the task waits for it to start. */
	private boolean seenConnecting = false;
	private int idleTicks = 0;

	RefreshTask(etap_2 activity) {
		this.activity = activity;
	}

	RefreshTask(etap_2 activity, byte b) {
		this(activity);
	}

	@Override
	public final void run() {
		if (this.activity.handler == null)
			return;
		this.activity.handler.post(new Runnable() {
			public void run() {
				update();
			}
		});
	}

	private void update() {
		try {
			if (etap_2_service.connecting) {
				seenConnecting = true;
				String status = etap_2_service.statusMessage;
				if (status != null && status.length() > 0) {
					if (this.activity.hintToast == null) {
						this.activity.hintToast = Toast.makeText(this.activity, status, Toast.LENGTH_SHORT);
						this.activity.hintToast.setGravity(Gravity.CENTER, 0, 0);
					} else {
						this.activity.hintToast.setText(status);
					}
					this.activity.hintToast.show();
				}
				return;
			}
			if (!seenConnecting && ++idleTicks <= 10)
				return;
			if (this.activity.timer != null) {
				this.activity.timer.cancel();
				this.activity.timer = null;
			}
			if (this.activity.hintToast != null) {
				this.activity.hintToast.cancel();
				this.activity.hintToast = null;
			}
			this.activity.refreshLists();
			String message = etap_2_service.lastMessage;
			if (message != null && message.length() > 0 && !this.activity.isFinishing())
				etap_2.showAlert(this.activity, message);
		} catch (Exception e) {
			gps_service.sendLog("Ош.обновления списка: " + e.getLocalizedMessage(), 0);
		}
	}
}
