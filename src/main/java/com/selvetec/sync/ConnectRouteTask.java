/*
 * Runs a connect, refresh, fetch-route and disconnect exchange with the server off the UI thread,
 * showing each stage's text in a spinner dialog. The server API preference picks which
 * etap_2_service variant each stage calls. The static etap_2_service.connecting flag is raised at
 * the start and lowered on each normal return path. doInBackground returns null on success or an
 * error string, and it fills routeCoords from the route reply. onPostExecute then either reports
 * the error and clears fields on the host activity, or reinitialises or zooms the map.
 */
package com.selvetec.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.etap_2_map;
import com.selvetec.traker.etap_2_newopenmap;
import com.selvetec.traker.etap_2_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs;

public final class ConnectRouteTask extends AsyncTask<Object, String, Object> {
	private Context context;
	private int id = 0;
	private String login;
	private String password;

	ProgressDialog progressDialog;
	/**
	 * Written by doInBackground from a successful route reply and read by onPostExecute for
	 * zooming; it keeps these initial values when the route step fails.
	 */
	private double[] routeCoords = {666, 0, 666, 0};

	public ConnectRouteTask(Context context, int objectId, String login,	String password) {
		this.context = context;
	    this.id = objectId;
		this.login = login;
		this.password = password;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Value 1 selects the HTTP variants with false and 2 with true; any other value uses
		// connectToServer and getAllObjInfo for the first two stages.
		int type = prefs.getServerApi(context);
    	// Static flag shared with etap_2_service; each return path below clears it, but an
    	// exception thrown in between leaves it set.
    	etap_2_service.connecting = true;

    	String result;
		switch (type) {
		case 1:
			result = etap_2_service.connectToServerHttp(context, false); break;
		case 2:
			result = etap_2_service.connectToServerHttp(context, true); break;
		default:
			result = etap_2_service.connectToServer(context); break;
		}

		if (result.contentEquals("ok")) {
			gps_timer.logAsync("[К] Подключено: " + result, 0);

            publishProgress(context.getString(R.string.control_servive_detale));
			switch (type) {
			case 1:
				result = etap_2_service.fetchAllObjInfo(this.id, this.context, false); break;
			case 2:
				result = etap_2_service.fetchAllObjInfo(this.id, this.context, true); break;
			default:
				result = etap_2_service.getAllObjInfo(this.id, context); break;
			}
			// A failed object refresh is only logged, and the route request still goes ahead.
			if (!result.contentEquals("ok")) {
				gps_timer.logAsync("[К] Ош.обн. ID " + Long.toString(this.id) + ": " + result, 0);
			} else {
				gps_timer.logAsync("[К] Успешно обн. ID " + Long.toString(this.id), 0);
			}

            publishProgress(context.getString(R.string.sean_wait_transferring));
			switch (type) {
			case 1:
				result = etap_2_service.getRouteReport(this.context, false, this.id, login, password);
				break;
			case 2:
				result = etap_2_service.getRouteReport(this.context, true, this.id, login, password);
				break;
			default:
				result = etap_2_service.getRouteReport(this.context, true, this.id, login, password);
				break;
			}

			// A success reply is "ok" followed by four space-separated numbers, so "ok 1.5 2.5 3.5
			// 4.5" gives routeCoords {1.5, 2.5, 3.5, 4.5}. A reply with fewer tokens throws
			// ArrayIndexOutOfBoundsException.
			if (!result.startsWith("ok")) {
				gps_timer.logAsync("[К] Ошибка маршрута: " + result, 0);
				// On a route error it still disconnects and then returns the reply, which
				// onPostExecute shows as the error.
				etap_2_service.disconnectVia(type);
				etap_2_service.connecting = false;
				return result;
			} else {
				String[] routeCoordsArr = result.split(" ");
				routeCoords[0] = Double.parseDouble(routeCoordsArr[1]);
				routeCoords[1] = Double.parseDouble(routeCoordsArr[2]);
				routeCoords[2] = Double.parseDouble(routeCoordsArr[3]);
				routeCoords[3] = Double.parseDouble(routeCoordsArr[4]);

				gps_timer.logAsync("[К] Маршрут: " + result, 0);

	            publishProgress(context.getString(R.string.sean_wait));
				result = etap_2_service.disconnectVia(type);
				if(!result.contentEquals("ok")) {
					gps_timer.logAsync("[К] Ошибка отключения: " + result, 0);
				} else {
					gps_timer.logAsync("[К] Отключено: " + result, 0);
				}
				etap_2_service.connecting = false;
				// null tells onPostExecute the route succeeded; a disconnect error is only logged
				// and does not change this.
				return null;
			}
		} else {
			gps_timer.logAsync("[К] Ошибка подключения: " + result, 0);
			etap_2_service.connecting = false;
		}
		// Reached only when the connection fails, returning the connect reply as the error text.
		return result;
	}

	@Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (this.progressDialog != null && values[0] != null) {
	        this.progressDialog.setMessage(values[0]);
	    }
    }

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			// Any exception from dismissing is swallowed so the result handling below still runs.
			if(this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
        } catch (Exception e) {
    		;
    	}

		// A non-empty string means failure; the host activity's labels or date range are reset to
		// empty, depending on its type.
		if(result != null && ((String) result).length() > 0) { // ERROR
			AppUtils.showMessage((String) result, this.context.getString(R.string.dialog_route), context);
			if(this.context instanceof etap_2_map) {
				((etap_2_map)this.context).secondaryLabel = "";
				((etap_2_map)this.context).primaryLabel = "";
			}
			if(this.context instanceof etap_2_newopenmap) {
				((etap_2_newopenmap)this.context).fromDate = "";
				((etap_2_newopenmap)this.context).toDate = "";
			}
		}
		else {
			// On success etap_2_map is reset through its static init, while etap_2_newopenmap
			// zooms to the four values parsed into routeCoords.
			if(this.context instanceof etap_2_map) {
    			etap_2_map.init();
			}
			if(this.context instanceof etap_2_newopenmap) {
    			((etap_2_newopenmap)this.context).zoomToBounds(routeCoords);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Built here on the UI thread before doInBackground starts, so every publishProgress
		// message has a dialog to update; it cannot be cancelled by the user.
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(this.context.getString(R.string.sean_wait_connecting));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

}
