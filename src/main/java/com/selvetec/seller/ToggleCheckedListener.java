/*
 * Check-change handler for the work toggle: when it becomes checked and the screen holds an icon,
 * that icon becomes the toggle background; unchecking changes nothing.
 */
package com.selvetec.seller;

import android.widget.CompoundButton;

final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {

    ToggleCheckedListener(seller_zayavka zayavka) {
        this.zayavka = zayavka;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean z) {
        if (z && this.zayavka.icon != null) {
            this.zayavka.toggleButton.setBackgroundDrawable(this.zayavka.icon);
        }
    }

    final seller_zayavka zayavka;
}
