/*
 * Starts a trade visit when the start dialog is confirmed. It resolves the TT code and visit type
 * from the three spinners, asks TradeDb.startTradeVisit for a Reservation, and on success locks
 * the spinners, starts the visit chronometer and shows the buttons that fit the visit type, server
 * index and settings. It then fills the additional-info text from clients_tt and may save the TT's
 * coordinates. Each failure, thrown or returned, shows trade_error and unchecks the toggle.
 */
package com.selvetec.seller;

import com.selvetec.traker.AppUtils;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;

import com.selvetec.seller.model.Reservation;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs_trade;

final class StartZayavkaClickListener implements DialogInterface.OnClickListener {

    StartZayavkaClickListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        try {
            // An empty spinner returns a null selection; the resulting exception reaches the catch
            // below, which reports the error and unchecks the toggle.
            String ttCode = seller_zayavka.getClientTtIdByAddressAndTradenet(this.zayavka, this.zayavka.spinnerTradenet.getSelectedItem().toString(), this.zayavka.spinnerTt.getSelectedItem().toString());
            int typeId = seller_zayavka.getTradeTypeIdByName(this.zayavka.spinnerType.getSelectedItem().toString());

            // A null TT code or a negative type id stops here, before startTradeVisit is called.
            if (ttCode == null || typeId < 0) {
                AppUtils.showMessage(this.zayavka, this.zayavka.getString(R.string.trade_error), false);
                this.zayavka.toggleButton.setChecked(false);
                return;
            }

            // prefer the client TT code from the tasks when it differs
            if ((this.zayavka.clientTtCode != null) && (!this.zayavka.clientTtCode.equals(ttCode))) {
                String message = "Исп.код ТТ из заданий: " + this.zayavka.clientTtCode;
                ttCode = this.zayavka.clientTtCode;
                gps_timer.logAsync(message, 0);
            }

            // A null Reservation means the visit was not started and is handled in the else
            // branch.
            Reservation visitData = TradeDb.startTradeVisit(ttCode, typeId, this.zayavka.clientCode, this.zayavka.hasPhoto, this.zayavka.coordinates);
            if (visitData != null) {
                this.zayavka.spinnerTradenet.setClickable(false);
                this.zayavka.spinnerTt.setClickable(false);
                this.zayavka.spinnerType.setClickable(false);

                // The tick listener is attached before start so each tick of this visit runs its
                // expiry check; setting the base to the current elapsed time makes the display
                // count from zero.
                this.zayavka.chronometer.setOnChronometerTickListener(this.zayavka.tickListener);
                this.zayavka.chronometer.setBase(SystemClock.elapsedRealtime());
                this.zayavka.chronometer.start();
                this.zayavka.buttonGps.setClickable(false);
                this.zayavka.buttonGps.setImageResource(R.drawable.sat_off);
                this.zayavka.buttonPhoto.setVisibility(View.VISIBLE);

                // Monitoring shows for type ids above 1, or for any type on server index 26; type
                // 1 on another server leaves it hidden.
                if ((typeId > 1) || (home.serverIndex == 26)) {
                    this.zayavka.buttonMonitoring.setVisibility(View.VISIBLE);
                }
                // The loan panel needs both a $LoanWF offer name and server index 26 or 36.
                if (visitData.offer.name.startsWith("$LoanWF") && (home.serverIndex == 26 || home.serverIndex == 36)) {
                    this.zayavka.loanLayout.setVisibility(View.VISIBLE);
                }
                // The form button needs forms or fast video enabled and any server index but 26.
                if ((prefs_trade.useForms(this.zayavka) || prefs_trade.isFastVideo(this.zayavka)) && home.serverIndex != 26) {
                    this.zayavka.buttonForm.setVisibility(View.VISIBLE);
                }
                // visitData is set only after the UI has switched; MonitoringClickListener and
                // PhotoClickListener test it for null to tell whether a visit runs.
                this.zayavka.visitData = visitData;

                // add tt additional info, making sure it is not empty first
                String additionalInfo = "<b>" + this.zayavka.getString(R.string.additional_information) + ":</b><br>";

                // offer.code is an int, so it goes into the query directly. The columns are
                // appended in order: otdel followed by <br>, then times_dost and comment with no
                // separator between them.
                String queryDescription = "SELECT otdel,times_dost,comment FROM clients_tt " +
                        "WHERE fid=" + Integer.toString(this.zayavka.visitData.offer.code);
                Cursor infoCursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(queryDescription, null);

                // Only the first row is read; a null or empty cursor leaves just the header.
                if ((infoCursor != null) && (infoCursor.getCount() > 0)) {
                    infoCursor.moveToFirst();
                    if (!infoCursor.isNull(0)) {
                        additionalInfo += infoCursor.getString(0) + "<br>";
                    }
                    if (!infoCursor.isNull(1)) {
                        additionalInfo += infoCursor.getString(1);
                    }
                    if (!infoCursor.isNull(2)) {
                        additionalInfo += infoCursor.getString(2);
                    }
                }
                // Closed whether or not it held rows.
                if (infoCursor != null) {
                    infoCursor.close();
                }
                if (this.zayavka.visitData.offer.name.startsWith("$LoanWF")) {
                    additionalInfo += " " + this.zayavka.visitData.offer.name.substring(7);
                }
                // The header is "<b>", the label and ":</b><br>", which is the label length plus
                // 12, so text shows only when at least two more characters were added; a
                // 10-character label gives a 22-character header and needs 24 or more.
                if (additionalInfo.length() > this.zayavka.getString(R.string.additional_information).length() + 13) {
                    this.zayavka.ttAdditionalInfo.setText(Html.fromHtml(additionalInfo));
                    this.zayavka.ttAdditionalInfo.setVisibility(View.VISIBLE);
                }
                // The mt image needs tradeEnabled and a server index other than 26, 36 and 37.
                if (home.tradeEnabled && home.serverIndex != 26 && home.serverIndex != 36 && home.serverIndex != 37) {
                    this.zayavka.imageViewMt.setVisibility(View.VISIBLE);
                }
                // Both coordinates must be strictly positive; a zero or negative latitude or
                // longitude skips saving.
                if (visitData.offer.latitude > 0 && visitData.offer.longitude > 0) {
                    gps_timer.logAsync("Отсыл коорд. ТТ [" + ttCode + "]", 0);
                    AppUtils.saveCoordinates(visitData.offer.latitude, visitData.offer.longitude);
                }
            } else {
                AppUtils.showMessage(this.zayavka, this.zayavka.getString(R.string.trade_error), false);
                this.zayavka.toggleButton.setChecked(false);
            }
        } catch (Exception e) {
            // Any exception, including one from an empty spinner or the clients_tt query, is
            // logged with its localized message and handled like a refused start.
            String message = "Ошибка StartZayavka: " + e.getLocalizedMessage();
            gps_timer.logAsync(message, 0);
            AppUtils.showMessage(this.zayavka, this.zayavka.getString(R.string.trade_error), false);
            this.zayavka.toggleButton.setChecked(false);
        }

    }

    final seller_zayavka zayavka;
}
