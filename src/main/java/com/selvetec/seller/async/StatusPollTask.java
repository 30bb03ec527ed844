/*
 * Resolves the device's last known location to an address text in the background. It stores that
 * text in the address field of the seller_zayavka or seller_zayavka_v2 screen that started it, and
 * logs the result either way.
 */
package com.selvetec.seller.async;

import android.content.Context;
import android.os.AsyncTask;

import com.selvetec.seller.seller_zayavka;
import com.selvetec.seller.seller_zayavka_v2;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.gps_timer;

import java.text.DecimalFormat;

public final class StatusPollTask extends AsyncTask {
    private Context context;

    public StatusPollTask(Context context) {
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        double[] loc = AppUtils.getLastLocation(context);
        Object result = null;
        if (loc != null) {
            DecimalFormat df = new DecimalFormat("#.000000");

            // Преобразуем координаты в адрес
            String address = AppUtils.getAddress(context, loc[0], loc[1]);
            // When no address is found (null or "-"), the coordinates are used instead with six
            // decimals, e.g. 55.75, 37.6 gives "55.750000 / 37.600000"; the decimal separator
            // follows the default locale.
            if (address == null || address.equalsIgnoreCase("-")) {
            	// Не удалось определить текущий адрес
            	StringBuilder sb = new StringBuilder();
            	sb.append(df.format(loc[0]));
            	sb.append(" / ");
            	sb.append(df.format(loc[1]));
            	address = sb.toString();
            }

            result = address;
        }
        // Null when no location is known; onPostExecute then only logs.
        return result;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute((String) result);

        if (result != null) {
            if (context instanceof seller_zayavka)
                ((seller_zayavka) context).address = (String) result;
            else if (context instanceof seller_zayavka_v2)
                ((seller_zayavka_v2) context).address = (String) result;
            gps_timer.logAsync("Loan: " + result, 0);
        } else
            gps_timer.logAsync("Loan: адрес не определен", 0);
    }
}
