package com.selvetec.traker;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * AsyncTask that connects to the service, refreshes the selected tracked
 * object and then loads its route, parking stops and mileage before
 * disconnecting. Every step is logged through gps_timer.
 *
 * Errors collected along the way are shown in a single dialog; on success
 * the map viewport is fitted to the bounds returned with the route.
 */
final class RouteSyncTask extends AsyncTask {

	final etap_2_newopenmap activity;

	// Geographic bounds of the freshly downloaded route.
	// Initialised out-of-range (666) and overwritten inside doInBackground.
	private double[] routeBounds = new double[] { 666, 0, 666, 0 };

	private RouteSyncTask(etap_2_newopenmap activity) {
		this.activity = activity;
	}

	/**
	 * The byte argument is ignored. It only makes this constructor distinct from the private one.
	 */
	RouteSyncTask(etap_2_newopenmap activity, byte unused) {
		this(activity);
	}

	@Override
	protected final Object doInBackground(final Object... args) {
		// Runs off the UI thread. Screen updates go only through publishProgress and
		// onPostExecute.
		return this.runSync();
	}

	/**
	 * Drives the request pipeline, using the request variant chosen by the
	 * server setting. Failures inside each step are appended to the returned
	 * string, separated by newlines, so the caller can show a single dialog
	 * with everything that went wrong.
	 */
	private String runSync() {
		// Mark the service as busy while the requests run.
		etap_2_service.connecting = true;

		Context context = this.activity.getApplicationContext();
		String error = "";
		String result = error;
		String serviceResult;
		String resultLabel;
		boolean connected = false;
		int serviceMode = 0;

		try {
			// Mode 1 and mode 2 select the HTTP calls with flag false or true. Any other value
			// selects the default calls. One mode is used for every step, so a run never mixes
			// variants.
			serviceMode = prefs.getServerApi(context);
			switch (serviceMode) {
			case 1:
				serviceResult = etap_2_service.connectToServerHttp(context, false);
				result = serviceResult;
				break;
			case 2:
				serviceResult = etap_2_service.connectToServerHttp(context, true);
				result = serviceResult;
				break;
			default:
				serviceResult = etap_2_service.connectToServer(context);
				result = serviceResult;
				break;
			}
			// If the connection fails, the task returns at once. No refresh, route or disconnect
			// is attempted, and the connect response itself becomes the result.
			if (!serviceResult.contentEquals("ok")) {
				String msg = "[К] Ошибка подключения: " + serviceResult;
				context = this.activity.getApplicationContext();
				gps_timer.logAsync(msg, 96);
				// Cleared here because the early return skips the reset at the end.
				etap_2_service.connecting = false;
				return result;
			}
			connected = true;
			resultLabel = "[К] Подключено: " + serviceResult;
			context = this.activity.getApplicationContext();
			gps_timer.logAsync(resultLabel, 2097);
			this.publishProgress(new String[] { this.activity.getString(R.string.control_servive_detale) });
			switch (serviceMode) {
			case 1: {
				serviceResult = etap_2_service.fetchAllObjInfo(
						etap_2_newopenmap.objectId, this.activity.getApplicationContext(), false);
				break;
			}
			case 2: {
				serviceResult = etap_2_service.fetchAllObjInfo(
						etap_2_newopenmap.objectId, this.activity.getApplicationContext(), true);
				break;
			}
			default: {
				long objId = etap_2_newopenmap.objectId;
				serviceResult = etap_2_service.getAllObjInfo(objId,
						this.activity.getApplicationContext());
				break;
			}
			}
			// A failed refresh is recorded but does not stop the route download.
			if (!serviceResult.contentEquals("ok")) {
				resultLabel = "[К] Ош.обн. ID "
						+ Long.toString(etap_2_newopenmap.objectId) + ": "
						+ serviceResult;
				context = this.activity.getApplicationContext();
				gps_timer.logAsync(resultLabel, 98);
				// Each failure appends "\n" plus its message, so collected errors read like
				// "\nerr1\nerr2".
				error = new StringBuilder(String.valueOf(error)).append("\n")
						.append(serviceResult).toString();
			} else {
				resultLabel = "[К] Успешно обн. ID "
						+ Long.toString(etap_2_newopenmap.objectId);
				context = this.activity.getApplicationContext();
				gps_timer.logAsync(resultLabel, 2099);
			}

			// Transferência da rota.
			this
					.publishProgress(new String[] { this.activity
							.getString(R.string.sean_wait_transferring) });
			switch (serviceMode) {
			case 1: {
				serviceResult = etap_2_newopenmap.fetchRoute(this.activity, false);
				break;
			}
			case 2: {
				serviceResult = etap_2_newopenmap.fetchRoute(this.activity, true);
				break;
			}
			default: {
				serviceResult = this.activity.requestRoute();
				break;
			}
			}
			// startsWith is used because a successful route reply carries the bounds after "ok".
			// The other steps require exactly "ok".
			if (!serviceResult.startsWith("ok")) {
				resultLabel = "[К] Ошибка маршрута: " + serviceResult;
				context = this.activity.getApplicationContext();
				gps_timer.logAsync(resultLabel, 100);
				error = new StringBuilder(String.valueOf(error)).append("\n")
						.append(serviceResult).toString();
			} else {
				// Resposta "ok" seguida das quatro coordenadas dos limites da rota.
				try {
					// A reply such as "ok 1 2 3 4" splits into five tokens, and tokens 1 to 4 fill
					// routeBounds in order. A parse failure is only logged and is not added to the
					// errors.
					String[] array = serviceResult.split(" ");
					this.routeBounds[0] = Double.parseDouble(array[1]);
					this.routeBounds[1] = Double.parseDouble(array[2]);
					this.routeBounds[2] = Double.parseDouble(array[3]);
					this.routeBounds[3] = Double.parseDouble(array[4]);
				} catch (Exception ex) {
					resultLabel = "[К] Ош.экст.маршрута: "
							+ ex.getLocalizedMessage();
					context = this.activity.getApplicationContext();
					gps_timer.logAsync(resultLabel, 0);
				}
				resultLabel = "[К] Маршрут готов: " + serviceResult;
				context = this.activity.getApplicationContext();
				gps_timer.logAsync(resultLabel, 2101);
				this.publishProgress(new String[] { this.activity
						.getString(R.string.sean_wait_transferring)
						+ " "
						+ this.activity.getString(
								R.string.dialog_report_parking).toLowerCase() });

				// Transferência de dados de estacionamentos.
				switch (serviceMode) {
				case 1: {
					serviceResult = etap_2_newopenmap.fetchReport(this.activity, false);
					break;
				}
				case 2: {
					serviceResult = etap_2_newopenmap.fetchReport(this.activity, true);
					break;
				}
				default: {
					serviceResult = this.activity.requestReport();
					break;
				}
				}
				// A parking failure is recorded, but mileage is still requested and the "ready"
				// line below is logged anyway.
				if (!serviceResult.contentEquals("ok")) {
					resultLabel = "[К] Ошибка стоянок: " + serviceResult;
					context = this.activity.getApplicationContext();
					gps_timer.logAsync(resultLabel, 102);
					error = new StringBuilder(String.valueOf(error)).append("\n")
							.append(serviceResult).toString();
				}
				resultLabel = "[К] Стоянки готовы: " + serviceResult;
				context = this.activity.getApplicationContext();
				gps_timer.logAsync(resultLabel, 2103);
				this
						.publishProgress(new String[] { this.activity
								.getString(R.string.sean_wait_transferring)
								+ " "
								+ this.activity.getString(
										R.string.dialog_report_probeg)
										.toLowerCase() });

				// Transferência da quilometragem.
				etap_2_service.reportValue = "";
				switch (serviceMode) {
				case 1: {
					long objId = etap_2_newopenmap.objectId;
					context = this.activity.getApplicationContext();
					serviceResult = etap_2_service.fetchReport(objId, this.activity.fromDate,
							this.activity.toDate, false);
					break;
				}
				case 2: {
					long objId = etap_2_newopenmap.objectId;
					context = this.activity.getApplicationContext();
					serviceResult = etap_2_service.fetchReport(objId, this.activity.fromDate,
							this.activity.toDate, true);
					break;
				}
				default: {
					long objId = etap_2_newopenmap.objectId;
					context = this.activity.getApplicationContext();
					serviceResult = etap_2_service.getReport(objId, this.activity.fromDate,
							this.activity.toDate);
					break;
				}
				}
				if (!serviceResult.contentEquals("ok")) {
					resultLabel = "[К] Ошибка пробега: " + serviceResult;
					context = this.activity.getApplicationContext();
					gps_timer.logAsync(resultLabel, 0);
					error = new StringBuilder(String.valueOf(error)).append("\n")
							.append(serviceResult).toString();
				}
				resultLabel = "[К] пробег готов: " + serviceResult;
				context = this.activity.getApplicationContext();
				gps_timer.logAsync(resultLabel, 0);
			}

			// Desconexão do serviço.
			this.publishProgress(new String[] { this.activity
					.getString(R.string.sean_wait) });
			// Disconnect runs whether or not the route succeeded. Parking and mileage are
			// requested only after a successful route.
			connected = false;
			serviceResult = etap_2_service.disconnectVia(serviceMode);
			if (!serviceResult.contentEquals("ok")) {
				resultLabel = "[К] Ошибка отключения: " + serviceResult;
				context = this.activity.getApplicationContext();
				gps_timer.logAsync(resultLabel, 104);
				// A disconnect failure becomes the last line of the collected errors.
				result = new StringBuilder(String.valueOf(error)).append("\n")
						.append(serviceResult).toString();
			} else {
				result = error;
			}
			resultLabel = "[К] Отключено: " + serviceResult;
			// Keeps the collected errors if logging below fails.
			error = result;
			context = this.activity.getApplicationContext();
			gps_timer.logAsync(resultLabel, 2105);
		} catch (Exception ex) {
			resultLabel = "[SOAP] Ош.O-марш: " + ex.getLocalizedMessage();
			context = this.activity.getApplicationContext();
			gps_timer.logAsync(resultLabel, 179);
			// An exception skips every remaining step; an open session is still disconnected.
			// Its message is appended to the errors collected so far.
			result = new StringBuilder(String.valueOf(error)).append("\n")
					.append(ex.getLocalizedMessage()).toString();
			if (connected) {
				try {
					etap_2_service.disconnectVia(serviceMode);
				} catch (Exception ignored) {
				}
			}
		}
		// Reached after normal completion and after any caught exception.
		etap_2_service.connecting = false;
		return result;
	}

	@Override
	protected final void onPostExecute(Object arg) {
		// runSync always returns a String, so this cast holds.
		String result = (String) arg;
		super.onPostExecute(result);
		// Dismiss the progress dialog started in onPreExecute.
		try {
			// Exceptions are ignored so the result is still handled if dismissing fails.
			if (this.activity.progressDialog != null
					&& this.activity.progressDialog.isShowing()) {
				this.activity.progressDialog.dismiss();
			}
		} catch (Exception ex) {
		}
		// If something failed, show one summary dialog; otherwise fit the map
		// viewport to the route bounds.
		if (result.length() > 0) {
			// Any non-empty text shows one dialog and skips the zoom. An empty result means every
			// step returned "ok".
			AppUtils.showMessage(result, this.activity
					.getString(R.string.dialog_route), this.activity);
		} else {
			this.activity.zoomToBounds(this.routeBounds);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Non-cancelable spinner shown while the task runs.
		this.activity.progressDialog = new ProgressDialog(this.activity);
		this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.activity.progressDialog.setMessage(this.activity
				.getString(R.string.sean_wait_connecting));
		// Cannot be dismissed by the user. Only onPostExecute dismisses it.
		this.activity.progressDialog.setCancelable(false);

		this.activity.progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(Object... arg) {
		String[] values = (String[]) arg;
		super.onProgressUpdate(values);
		// Only one String element is ever published, hence values[0].
		// Null messages are ignored.
		if ((this.activity.progressDialog != null) && (values[0] != null)) {
			this.activity.progressDialog.setMessage(values[0]);
		}
	}
}
