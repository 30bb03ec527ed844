/*
 * Periodic refresh for the photo screen. It writes the current date and time into timeLabel, then
 * either starts a LocationInfoTask to fill the address label or shows goodsName. Outside video
 * mode it reschedules previewRunnable on the screen's handler every 30 seconds.
 */
package com.selvetec.traker;

import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.View;

final class ClockUpdater implements Runnable {
        final photo photoScreen;

        ClockUpdater(photo photoScreen) {
            this.photoScreen = photoScreen;
        }

        @Override
        public final void run() {
            photoScreen.timeLabel.setText(DateFormat.format("dd.MM.yy", System.currentTimeMillis()) + " " +
                    DateFormat.format("kk:mm:ss", System.currentTimeMillis()));
            if (prefs_trade.isPhotoUseAddress(photoScreen) || prefs_trade.isPhotoUseLonLat(photoScreen)) {
                if (photoScreen.session == null) photoScreen.session = new LocationInfoTask(photoScreen);
                // Only one lookup runs at a time; a pending or finished task is replaced with a
                // fresh one, because an AsyncTask can be executed only once.
                if (photoScreen.session.getStatus()!= AsyncTask.Status.RUNNING) {
                    photoScreen.session = new LocationInfoTask(photoScreen);
                    photoScreen.session.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                if (photoScreen.goodsName == null) {
                    photoScreen.addressLabel.setVisibility(View.GONE);
                } else {
                    photoScreen.addressLabel.setText(photoScreen.goodsName);
                }
            }
            // In video mode no further tick is scheduled here.
            if (!photoScreen.isVideo) photoScreen.handler.postDelayed(photoScreen.previewRunnable, 30000L);
        }
    }
