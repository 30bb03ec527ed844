/*
 * Loads the data for a seller_zayavka trade-point screen off the main thread and hands it to the
 * screen's controls. loadTradeData runs in doInBackground, fills this object's arrays and lists,
 * and reports stages through publishProgress. onProgressUpdate turns each stage number into UI
 * changes on the main thread. When they occur, the stages come in this order: work types and trade
 * nets (0), addresses (1), the net selection listener (2), points near the current position (3)
 * and the saved client's selection (4). onPreExecute shows a cancelable spinner dialog, and
 * onPostExecute dismisses it and sets the final screen state.
 */
package com.selvetec.seller;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;

import com.selvetec.seller.model.Reservation;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs_trade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** внутр. класс для загрузки данных */
final class TradeDataLoadTask extends AsyncTask {
	private ProgressDialog progressDialog = null;
	Context context;
	/**
	 * Each array starts as a one-element placeholder, so an empty-array check only succeeds once
	 * loading has replaced it with an empty or null result.
	 */
	private String[] tradeTypes = {"нет"}, ttNames = {"нет"}, netNames = {"нет"};
	/**
	 * savedTtCod and savedAddress stay null unless the clientCod lookup finds a row;
	 * additionalInfo starts as a bold header and gains text as details are found.
	 */
	private String clientCod, savedTtCod = null, savedAddress = null, additionalInfo; 
	private List foundNetCods = new ArrayList(), foundNetNames = new ArrayList();
	final seller_zayavka zayavka;

	/**
	 * hasPhoto is reset here and is set to true only by stage 3 when nearby points were found;
	 * onPostExecute uses it to colour the toggle.
	 */
	public TradeDataLoadTask(seller_zayavka sellerZayavka, Context c, String cod) {
		super();
		this.zayavka = sellerZayavka;
		context = c;
		clientCod = cod;
		additionalInfo = "<b>" + context.getString(R.string.additional_information) + ":</b><br>";
		zayavka.hasPhoto = false;
	}

	/**
	 * Always returns null. Failures in the first block and in the radius scan are logged and
	 * swallowed, so the later steps still run with whatever the fields hold.
	 */
	private String loadTradeData() {
		int slot = -1;
		try {
			// zayavka.state is scaled by 60 * 1000 before it is passed, so for example a state of
			// 3 passes 180000.
			zayavka.coordinates = AppUtils.getLastLocation(context, zayavka.state * 60 * 1000);
			final Reservation lv = TradeDb.getLastVisit();
			// slot stays -1 unless a last visit exists and isExpired returns true; its slot then
			// drives the lookups below, and it becomes visitData only if none is set.
			if (lv != null && lv.isExpired()){
				slot = lv.slot;
				if (zayavka.visitData == null)
					zayavka.visitData = lv;
			}
			tradeTypes = seller_zayavka.getWorkTypes(slot);
			ttNames = TradeDb.getTradeNetList(context, slot);
			if ((ttNames == null || ttNames.length == 0) && slot > 0)
				TradeDb.stopTradeVisit(slot, "Принудительный выход из ТТ;");
			publishProgress(new Integer[]{0});
			if (ttNames.length > 0){
				netNames = TradeDb.getClientAddresses(context, ttNames[0], slot);
				publishProgress(new Integer[]{1});
			}
			publishProgress(new Integer[]{2});
		}catch (Exception e) {
			gps_timer.logAsync("Ош. doInBackg: " + e.getLocalizedMessage(), 0);
		}
		//ищем клиентов/тт
        if(zayavka.coordinates != null && !prefs_trade.isManualSelectTt(context) && home.serverIndex != 26 && home.serverIndex != 36) {
        	Cursor cursor = null;
			try{
				cursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT tradenet_cod,adress_full,longitude,latitude,radius FROM clients_tt WHERE radius>0", null);
				if (cursor != null && cursor.getCount() > 0){
					cursor.moveToFirst();
					for (int i=0; i<cursor.getCount(); i++){
						// A row matches when the distance from the current coordinates to its
						// stored point is below its radius column; only rows with radius>0 are
						// read.
						double distance = AppUtils.distance(zayavka.coordinates[0], zayavka.coordinates[1], cursor.getDouble(2), cursor.getDouble(3));
						if (distance < cursor.getDouble(4)){
							gps_timer.logAsync("ТТ " + cursor.getString(1) + " за " + Integer.toString((int) distance) + "м", 0);
							// Empty addresses are skipped and each code is added once, so
							// foundNetNames can be longer than foundNetCods; stage 3 acts only
							// when both are non-empty.
							if (cursor.getString(1).length() > 0)
								foundNetNames.add(cursor.getString(1));
							if (!foundNetCods.contains(cursor.getString(0)) && cursor.getString(0).length() > 0)
								foundNetCods.add(cursor.getString(0));
						}
						cursor.moveToNext();
					}
				}
				gps_timer.logAsync("ТТ/Net найдено: " + Integer.toString(foundNetNames.size()) + "/" + Integer.toString(foundNetCods.size()), 0);
				publishProgress(new Integer[]{3});
			}catch (Exception e) {
				gps_timer.logAsync("Ош. getTTZayavka: " + e.getLocalizedMessage(), 0);
			}
			if (cursor != null)
				cursor.close();
		}
		//доп. информация по ТТ
    	if (zayavka.visitData != null){
    		Cursor cursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT otdel,times_dost,comment FROM clients_tt WHERE fid=" + Integer.toString(zayavka.visitData.offer.code), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isNull(0))
                	additionalInfo = additionalInfo + cursor.getString(0) + "<br>"; 
                if (!cursor.isNull(1))
                	additionalInfo += cursor.getString(1);
                if (!cursor.isNull(2))
                	additionalInfo += cursor.getString(2);
            }
            if (cursor != null) cursor.close();
            // For names starting with $LoanWF the 7-character prefix is cut off and the rest is
            // appended, e.g. $LoanWF123 adds 123.
            if (zayavka.visitData.offer.name.startsWith("$LoanWF"))
            	additionalInfo += " " + zayavka.visitData.offer.name.substring(7);
    	}
		// The saved client's trade net code and address are looked up so that stage 4 can
		// preselect them; stage 4 is sent only when a row exists.
		if (clientCod != null){
			String query = "SELECT tradenet_cod, adress_full FROM clients_tt WHERE cod=?";
			Cursor cursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(query, new String[]{clientCod});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				if (!cursor.isNull(0))
					savedTtCod = cursor.getString(0);
				if (!cursor.isNull(1))
					savedAddress = cursor.getString(1);
				publishProgress(new Integer[]{4});
                // Stage 4 is published twice, half a second apart, so the selection is applied a
                // second time after the first update.
                try{Thread.sleep(500);}catch(Exception ig){}
				publishProgress(new Integer[]{4});
			}
			if (cursor != null) cursor.close();
		}
		return null;
	}
	@Override
	protected final Object doInBackground(Object... params) {
		return loadTradeData(); //in background thread
	}
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((String) result);
		try{
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}catch(Exception ign){}
		// With no addresses from either the net lookup or the radius scan, the user is told to run
		// a data exchange and the screen closes.
		if ((netNames == null || netNames.length == 0) && (foundNetNames == null || foundNetNames.size() == 0)){
			AppUtils.showMessage(context, zayavka.getString(R.string.make_action)+ ": " + zayavka.getString(R.string.trade_data_exchange).toLowerCase() +
					", " + zayavka.getString(R.string.trade_data_exchange_clients_desc).toLowerCase(), true);
			zayavka.finish();
			return;
		}
		// The header is the label plus 12 markup characters (<b> and :</b><br>), so this test
		// needs at least 2 characters of added detail before the info view is shown.
		if (additionalInfo.length() > zayavka.getString(R.string.additional_information).length() + 13){
			zayavka.ttAdditionalInfo.setText(Html.fromHtml(additionalInfo));
			zayavka.ttAdditionalInfo.setVisibility(View.VISIBLE);
		}
		if (home.tradeEnabled && home.serverIndex != 26 && home.serverIndex != 36 && home.serverIndex != 37 && zayavka.visitData != null)
			zayavka.imageViewMt.setVisibility(View.VISIBLE);
		// In automatic mode with no active visit, the original toggle background is kept in icon
		// and a missing position brings up the no-GPS dialog. The toggle turns red if no nearby
		// point was found, or green if stage 3 matched.
		if (zayavka.visitData == null && !prefs_trade.isManualSelectTt(context) && home.serverIndex != 26 && home.serverIndex != 36){
			zayavka.icon = zayavka.toggleButton.getBackground();
			if (zayavka.coordinates == null)
				AppUtils.showConfirmDialog(context, zayavka.getString(R.string.no_gps_position), zayavka.refuseClientListener, zayavka.transferListener, 0);
			if (!zayavka.hasPhoto)
				zayavka.toggleButton.setBackgroundResource(R.drawable.btn_toggle_bg_red);
			else
				zayavka.toggleButton.setBackgroundResource(R.drawable.btn_toggle_bg_green);
		}
		if (home.serverIndex == 0)
			seller_zayavka.toggleCompactMode(zayavka);
	}
	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getString(R.string.sean_wait));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new TradeDataCancelListener(this));
        progressDialog.show();
	}
	@Override
	protected final void onProgressUpdate(Object... params) {
		// Every publishProgress call here passes an Integer[] with one stage number, which is what
		// makes this cast and values[0] valid.
		Integer[] values = (Integer[]) params;
		super.onProgressUpdate(values);
		if (values[0] == 0){
			try{
				// With an active visit the selection controls and the GPS button are locked, and
				// the chronometer counts from the visit's startedAt instead of from now.
				if (zayavka.visitData != null){
					zayavka.spinnerTradenet.setClickable(false);
					zayavka.spinnerTt.setClickable(false);
					zayavka.spinnerType.setClickable(false);
                    zayavka.toggleButton.setChecked(true);
                    zayavka.chronometer.setOnChronometerTickListener(zayavka.tickListener);
                    zayavka.chronometer.setBase(zayavka.visitData.startedAt);
                    zayavka.chronometer.start();
                    zayavka.buttonGps.setClickable(false);
                    zayavka.buttonGps.setImageResource(R.drawable.sat_off);
					zayavka.buttonPhoto.setVisibility(View.VISIBLE);
					if (zayavka.visitData.status.code > 1 || home.serverIndex == 26)
						zayavka.buttonMonitoring.setVisibility(View.VISIBLE);
					if ((prefs_trade.useForms(zayavka) || prefs_trade.isFastVideo(zayavka)) && home.serverIndex != 26)
						zayavka.buttonForm.setVisibility(View.VISIBLE);
					if (zayavka.visitData.offer.name.startsWith("$LoanWF") && (home.serverIndex == 26 || home.serverIndex == 36))
						zayavka.loanLayout.setVisibility(View.VISIBLE);

                }else
                	zayavka.toggleButton.setChecked(false);
				if (tradeTypes != null){
					ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, tradeTypes);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					zayavka.spinnerType.setAdapter(adapter);
					if (tradeTypes.length == 1 && (tradeTypes[0].toLowerCase().contains("мониторинг") || home.serverIndex == 26))
						zayavka.buttonMonitoring.setVisibility(View.VISIBLE);
				}
				// Without trade nets the screen cannot be used: the dialog is dismissed, the task
				// is cancelled and the screen is finished before any net adapter is set.
				if (ttNames == null || ttNames.length == 0){
					AppUtils.showMessage(context, zayavka.getString(R.string.make_action) + ": " + zayavka.getString(R.string.trade_data_exchange).toLowerCase() +
							", " + zayavka.getString(R.string.trade_data_exchange_clients_desc).toLowerCase(), true);
					if (progressDialog != null)
						progressDialog.dismiss();
					cancel(true);
					zayavka.finish();
					return;
				}
				ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, ttNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				zayavka.spinnerTradenet.setAdapter(adapter);
			}catch (Exception e){
				gps_timer.logAsync("Ош.этап 0: " + e.getLocalizedMessage(), 0);
			}
		}
		if (values[0] == 1){
			try{
                if (netNames != null){
                	ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, netNames);
					adapter.setDropDownViewResource(R.layout.multi_spinner_dropdown_item);
					zayavka.spinnerTt.setAdapter(adapter);
                }
			}catch (Exception e){
				gps_timer.logAsync("Ош.этап 1: " + e.getLocalizedMessage(), 0);
			}
		}
		if (values[0] == 2){
			try{
				// The net selection listener is attached only here, after the adapters from stages
				// 0 and 1 are in place.
				zayavka.spinnerTradenet.setOnItemSelectedListener(new TradeSpinnerSelectedListener(this));
			}catch (Exception e){
				gps_timer.logAsync("Ош.этап 2: " + e.getLocalizedMessage(), 0);
			}
		}
		// Stage 3 swaps both spinners to the points found by the radius scan. ttNames and netNames
		// are replaced too, so stage 4 searches the found lists. The net listener is detached
		// before the swap and is not attached again here.
		if (values[0] == 3 && foundNetCods.size() > 0 && foundNetNames.size() > 0){
			zayavka.hasPhoto = true;
			try{
				ttNames = (String[]) foundNetCods.toArray(new String[foundNetCods.size()]);
				netNames = (String[]) foundNetNames.toArray(new String[foundNetNames.size()]);
				zayavka.spinnerTradenet.setOnItemSelectedListener(null);
				zayavka.spinnerTradenet.setAdapter(null);
				zayavka.spinnerTt.setAdapter(null);
				ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, foundNetCods.toArray(new String[foundNetCods.size()]));
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				zayavka.spinnerTradenet.setAdapter(adapter);
				adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, foundNetNames.toArray(new String[foundNetNames.size()]));
				adapter.setDropDownViewResource(R.layout.multi_spinner_dropdown_item);
				zayavka.spinnerTt.setAdapter(adapter);
			}catch (Exception e){
				gps_timer.logAsync("Ош.этап 3: " + e.getLocalizedMessage(), 0);
			}
		}
		if (values[0] == 4 && zayavka.visitData == null){
			try{
				int netPos = Arrays.asList(ttNames).indexOf(savedTtCod);
				if (netPos >= 0)
					zayavka.spinnerTradenet.setSelection(netPos);
				int addressPos = Arrays.asList(netNames).indexOf(savedAddress);
				if (addressPos >= 0)
					zayavka.spinnerTt.setSelection(addressPos);
				// The address is also looked up in the spinner's current adapter, which after
				// stage 3 holds the found names.
				int pos = ((ArrayAdapter) zayavka.spinnerTt.getAdapter()).getPosition(savedAddress);
				if (pos >= 0)
					zayavka.spinnerTt.setSelection(pos);
				//напоминалка
				if (netPos < 0 && addressPos < 0){
					String warn = zayavka.getString(R.string.make_action) + ": " + zayavka.getString(R.string.trade_data_exchange).toLowerCase() +
							", " + zayavka.getString(R.string.trade_data_exchange_clients_desc).toLowerCase();
					if (netNames.length > 0)
						warn = "Простите, нельзя выбрать [" + savedAddress + "], т.к. Вы находитесь в [" + netNames[0] + 
						   "]\n\nДля возможности работы со всеми ТТ перейдите в настройки и выберите 'Ручной выбор ТТ'";
					AppUtils.showMessage(warn, null, context);
				}
			}catch (Exception e){
				gps_timer.logAsync("Ош.этап 4: " + e.getLocalizedMessage(), 0);
			}
		}
	}
}
