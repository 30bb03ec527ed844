/*
 * Keeps the zone screen's offAfterEdit field enabled only while the watched compound button is
 * checked.
 */
package com.selvetec.traker;

import android.widget.CompoundButton;

final class ZoneCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final zones zones;

    ZoneCheckedChangeListener(zones zones) {
        this.zones = zones;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        zones.offAfterEdit.setEnabled(isChecked);
    }
}
