/*
 * Builds the overlay text for the photo screen. Off the UI thread it turns the best known location
 * into an address, coordinates or both. On completion it appends goodsName, and while video is
 * recording the elapsed recording time, then writes the result into addressLabel.
 */
package com.selvetec.traker;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

final class LocationInfoTask extends AsyncTask {
    final photo photoScreen;

    LocationInfoTask(photo photoScreen) {
        this.photoScreen = photoScreen;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Cached fix first, then last known; with neither, null is returned and only goodsName or
        // the timer can be shown.
        double[] coords = AppUtils.getCachedLocation(200, 900);
        if (coords == null) coords = AppUtils.getLastKnownLocation(photoScreen);
        if (coords != null) {
            String res;
            // Six decimal places, e.g. 37.6 is written as 37.600000.
            DecimalFormat df = new DecimalFormat("#.000000");
            res = AppUtils.getAddress(photoScreen, coords[0], coords[1]);
            // Without a resolved address only the raw coordinates are shown
            if (res == null || res.equalsIgnoreCase("-")) {
                res = df.format(coords[0]) + " / " + df.format(coords[1]);
            } else {
                // When an address resolves, coordinates follow it only if the lon/lat preference
                // is on.
                if (prefs_trade.isPhotoUseLonLat(photoScreen)) {
                    res += " " + df.format(coords[0]) + " / " + df.format(coords[1]);
                }
            }
            return res;
        } else return null;
    }

    @Override
    protected final void onPostExecute(Object oaddressStr) {
        String addressStr = (String) oaddressStr;
        super.onPostExecute(addressStr);
        if (addressStr != null && photoScreen.goodsName != null) {
            addressStr = addressStr + "\r\n" + photoScreen.goodsName;
        }
        if (addressStr == null && photoScreen.goodsName != null) {
            addressStr = photoScreen.goodsName;
        }
        if (photoScreen.isVideo && photoScreen.recording) {
            SimpleDateFormat s = new SimpleDateFormat("HH:mm:ss");
            // Elapsed milliseconds are formatted as a UTC time of day, so 75000 ms shows as
            // 00:01:15; durations of 24 hours or more wrap around.
            s.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (addressStr != null) {
                addressStr += "\r\n" + s.format(SystemClock.elapsedRealtime() - photoScreen.recordStartTime);
            } else {
                addressStr = s.format(SystemClock.elapsedRealtime() - photoScreen.recordStartTime);
            }
        }
        // With no location, no goodsName and no recording, the label keeps its previous text.
        if (addressStr != null) photoScreen.addressLabel.setText(addressStr);
    }
}
