/*
 * Fills the coordinate and address fields of seller_new_tt off the UI thread. doInBackground takes
 * a cached fix, falls back to the last known location and reverse-geocodes it. onPostExecute then
 * writes the results into the owner's views.
 */
package com.selvetec.seller;

import android.os.AsyncTask;

import com.selvetec.traker.AppUtils;

import java.text.DecimalFormat;

final class LocationLoadTask extends AsyncTask<Object, Object, Object> {
    final seller_new_tt owner;
    private String address;

    LocationLoadTask(seller_new_tt owner) {
        this.address = null;
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        seller_new_tt seller_new_tt = this.owner;
        // архаизм, не используемый код

        double[] coords = AppUtils.getCachedLocation(
                100, 5);
        if (coords == null) {
            coords = AppUtils.getLastKnownLocation(this.owner);
        }

        if (coords != null) {
            this.address = AppUtils.getAddress(this.owner,
                    coords[0], coords[1]);
        }
        // Returns null when no location was found, and the address then stays null as well.
        return coords;
    }

    @Override
    protected final void onPostExecute(Object result) {
        double[] coords = (double[]) result;
        super.onPostExecute(coords);

        if (coords != null) {
            DecimalFormat df = new DecimalFormat("#.00000");
            // Index 0 is longitude and index 1 is latitude. The pattern gives five decimals and no
            // leading zero, so 0.5 becomes ".50000".
            this.owner.lonView.setText(df.format(coords[0]));
            this.owner.latView.setText(df.format(coords[1]));
        }

        // An address of three characters or fewer leaves the field as it was.
        if ((this.address != null) && (this.address.length() > 3)) {
            this.owner.addressField.setText(this.address);
        }
    }
}
