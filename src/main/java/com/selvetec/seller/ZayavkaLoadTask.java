/*
 * Loads the lists for the order screen off the main thread and hands each to seller_zayavka_v2 as
 * soon as it is ready. onPreExecute shows a non-cancellable spinner. doInBackground reads the last
 * location, builds the trade-net, client and order-type adapters, then either restores an active
 * reservation or preselects the client passed in, reporting each step through publishProgress with
 * an integer code first. onProgressUpdate switches on that code to update the views on the UI
 * thread, and onPostExecute dismisses the spinner and either asks about the missing GPS position
 * or refreshes the toggle background.
 */
package com.selvetec.seller;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;

import com.selvetec.other.FilterableItemAdapter;
import com.selvetec.other.ItemAdapter;
import com.selvetec.other.LocationItem;
import com.selvetec.other.NamedItem;
import com.selvetec.seller.model.Reservation;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs_trade;

import java.util.ArrayList;
import java.util.List;

final class ZayavkaLoadTask extends AsyncTask<Object, Object, Object> {
	final seller_zayavka_v2 owner;
    /**
     * Index 0 is passed to distanceBetween as longitude and index 1 as latitude; the field is null
     * when no position was returned.
     */
    private double[] location;
    /**
     * The client to preselect; null or empty skips preselection.
     */
    private String clientCod;
    private ProgressDialog progressDialog;

	public ZayavkaLoadTask(seller_zayavka_v2 owner, String clientCod) {
		this.owner = owner;
		this.clientCod = clientCod;
	}

	// ================================================
	// Helpers
	// ================================================

	private FilterableItemAdapter loadNearbyClients(double[] location) {
		// Builds one LocationItem per client row whose isUser is not 1, in name then address
		// order, and moves clients inside their own radius of the current position to the front.
		List<LocationItem> clients = new ArrayList<LocationItem>();
		Cursor c = null;
		try {
			c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT cod, name, adress_full, longitude, latitude, radius, tradenet_cod FROM clients_tt WHERE isUser<>1 ORDER BY name, adress_full ASC", null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				int tCount = c.getCount();
				for (int i = 0; i < tCount; i++) {
					String name = c.getString(1);

					// Адрес не нулевой и не пустой
					if (!c.isNull(2) && c.getString(2).length() > 0) name += ", " + c.getString(2);

                    if (home.serverIndex == 26) name = c.getString(2);

					LocationItem item = null;
					// Координаты клиента не пустые
					if (location != null && c.getDouble(3) != 0 && c.getDouble(4) != 0) {
						// Рассчитываем расстояние до точки контакта
						float[] distanceResults = new float[1];
						Location.distanceBetween(location[1], location[0], c.getDouble(4), c.getDouble(3), distanceResults);
						// distanceBetween writes metres, so column 5 acts as a radius in metres; a
						// client exactly at the radius distance is not highlighted.
						if (c.getDouble(5) > distanceResults[0]) { // радиус больше чем расстояние
                            // Выделяем фоном зеленым, в радиусе контакта
                            item = new LocationItem(c.getString(0), name, 0xFF00FF00, c.getDouble(3), c.getDouble(4), c.getDouble(5), c.getString(6));
                        } else {
                            item = new LocationItem(c.getString(0), name, 0, c.getDouble(3), c.getDouble(4), c.getDouble(5), c.getString(6));
                        }
					} else {
						// Если координаты пустые, то не делаем окраску
						item = new LocationItem(c.getString(0), name, 0, c.getDouble(3), c.getDouble(4), c.getDouble(5), c.getString(6));
					}

					if (item.getColor() == 0xFF00FF00) {
						// Inserting at index 0 puts highlighted clients first but in reverse
						// order: with A then B both in range, the list starts with B, then A.
						clients.add(0, item);
					} else {
						clients.add(item);
					}
					c.moveToNext();
					// Reports progress at rows 0, 100, 200 and so on; with 250 rows, row 200 gives
					// 200*100/250 = 80, which code 6 shows as 80%.
					if (i % 100 == 0) publishProgress(6, Integer.toString((int) Math.round(0.0d + i * 100.0 / tCount)));
				}
			}
		} catch (Exception e) {
			// On failure the clients collected so far are still returned in the adapter.
			gps_timer.logAsync("Ош.getSpinnerTtAdapter: " + e.getLocalizedMessage(), 0);
		};
		if (c != null) c.close();

		return new FilterableItemAdapter(owner, clients.toArray(new LocationItem[clients.size()]));
	}

	// ================================================
	// AsyncTask methods
	// ================================================

	@Override
	protected Object doInBackground(Object... arg0) {
        // Read first so that loadNearbyClients can rank clients and onPostExecute can tell whether
        // a position was found.
        location = AppUtils.getLastLocation(owner, 180000);

		// Торговые сети
        ItemAdapter tradeNetAdapter = AppUtils.createTableAdapter(owner, "tradenet", "cod", "name", "isUser<>1");
        // Puts an "all" entry with an empty code at the top of the trade-net list.
        tradeNetAdapter.prependItem(new NamedItem("", owner.getString(R.string.all)));
        publishProgress(1, tradeNetAdapter);

        // Клиенты
        FilterableItemAdapter clientAdapter = loadNearbyClients(location);
        publishProgress(2, clientAdapter);

        // Типы заявок
        ItemAdapter typeAdapter = AppUtils.createTableAdapter(owner, "trade_type", "fid", "name", null);
        publishProgress(3, typeAdapter);

        // Предыдущая заявка
        Reservation lastReservation = TradeDb.getLastVisit();
        if (lastReservation != null && lastReservation.isExpired()) {
            // Assigned before code 4 is published, because that branch of onProgressUpdate reads
            // owner.order.
            owner.order = lastReservation;
            publishProgress(4, lastReservation);
        } else if (clientCod != null && clientCod.length() > 0) {
            // Single quotes in clientCod are doubled to keep the SQL literal intact, and the
            // trade-net code found is passed along with the client code as the code-5 arguments.
            String tradenet_cod = AppUtils.queryString(AppUtils.tradeDbHelper, "SELECT tradenet_cod FROM clients_tt WHERE cod = '" + clientCod.replace("'", "''") + "' LIMIT 1");
            publishProgress(5, clientCod, tradenet_cod);
        }

		return null;
	}
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((String) result);

		try { if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss(); } catch (Exception e) {;}

		// The GPS prompt appears only when there was no position, no restored order and a null
		// client code.
		if (location == null && owner.order == null && clientCod == null) {
			AppUtils.showConfirmDialog(owner, owner.getString(R.string.no_gps_position), owner.syncTaskListener, owner.noOpListener, 0);
		} else {
			seller_zayavka_v2.updateToggleBackground(owner);
		}
	}
    /**
     * Runs on the UI thread before doInBackground; onPostExecute dismisses this dialog.
     */
    protected void onPreExecute() {
        // Display process dialog
        progressDialog = new ProgressDialog(owner);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(owner.getString(R.string.sean_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
	protected void onProgressUpdate(Object... updateInfo) {
		super.onProgressUpdate(updateInfo);

		// The codes are 1 for trade nets, 2 for clients, 3 for order types, 4 for a restored
		// reservation, 5 for client preselection and 6 for the percentage in the progress message.
		if ((Integer) updateInfo[0] == 1) {
			// Заполняем список торговых сетей
			owner.tradeNetSpinner.setAdapter((ItemAdapter) updateInfo[1]);
		} else if ((Integer) updateInfo[0] == 2) {
			// Заполняем список клиентов
			owner.ttSpinner.setAdapter((FilterableItemAdapter) updateInfo[1]);
		} else if ((Integer) updateInfo[0] == 3) {
			// Заполняем список типов заявок
			ItemAdapter typeadapter = (ItemAdapter) updateInfo[1];
			owner.typeSpinner.setAdapter(typeadapter);
			// Preselects the order type whose code is "3".
			owner.typeSpinner.setSelection(typeadapter.findIndexByCode("3"));
		} else if ((Integer) updateInfo[0] == 4) {
			// Отмечаем переключатель
			owner.toggleButton.setChecked(true);

			// Обновляем вьюхи, связанные с заявкой
			seller_zayavka_v2.showOrderInfo(owner);

			// Если у заявки есть статус отличный от включена, то показываем кнопку мониторинга
			if (owner.order.status.code > 1 || home.serverIndex == 26) owner.monitoringButton.setVisibility(View.VISIBLE);

			// Если используются формы, то показываем кнопку форм
			if (prefs_trade.useForms(owner) || prefs_trade.getPhotoTarget(owner) == 4 || (home.serverIndex == 26 && PillUtils.isMppilOrDelivery(owner.order.offer.note))) owner.formButton.setVisibility(View.VISIBLE);

			// Для предложений $LoanWF показываем дополнительный блок
			if (owner.order.offer.name.startsWith("$LoanWF") && (home.serverIndex == 26 || home.serverIndex == 36)) owner.loanLayout.setVisibility(View.VISIBLE);

		} else if ((Integer) updateInfo[0] == 5) {
			// Code 2 is published earlier, so this adapter is already set. The client is selected
			// later through ClientsReadyCallback, while the trade net below is selected at once.
			FilterableItemAdapter ttAdapter = (FilterableItemAdapter) owner.ttSpinner.getAdapter();
			// Выбираем из списка нужного клиента
            ttAdapter.setListener(new ClientsReadyCallback(this, ttAdapter, updateInfo));

			// Выбираем из списка нужную торговую сеть
			ItemAdapter tnAdapter = (ItemAdapter) owner.tradeNetSpinner.getAdapter();
			owner.tradeNetSpinner.setSelection(tnAdapter.findIndexByCode(updateInfo[2].toString()));
		} else if ((Integer) updateInfo[0] == 6) {
			progressDialog.setMessage(owner.getString(R.string.sean_wait) + " " + updateInfo[1].toString() + "%");
		}
	}
}
