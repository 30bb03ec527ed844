/*
 * Dialog button handler that flips the work toggle, unchecking a checked one and checking an
 * unchecked one.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.traker.R;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs_trade;

final class ToggleStateListener implements DialogInterface.OnClickListener {

    ToggleStateListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        if (this.zayavka.toggleButton.isChecked()) {
            this.zayavka.toggleButton.setChecked(false);
            // After unchecking, the background turns red when hasPhoto is false and green when
            // true, but only when no visit runs, manual TT selection is off and the server index
            // is neither 26 nor 36; otherwise it keeps its look.
            if (this.zayavka.visitData == null && !prefs_trade.isManualSelectTt(this.zayavka)
                    && home.serverIndex != 26 && home.serverIndex != 36) {
                if (!this.zayavka.hasPhoto) {
                    this.zayavka.toggleButton.setBackgroundResource(R.drawable.btn_toggle_bg_red);
                } else {
                    this.zayavka.toggleButton.setBackgroundResource(R.drawable.btn_toggle_bg_green);
                }
            }
            return;
        }
        this.zayavka.toggleButton.setChecked(true);
    }

    final seller_zayavka zayavka;
}
