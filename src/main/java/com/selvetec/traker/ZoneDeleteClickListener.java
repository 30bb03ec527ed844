/*
 * Deletes every cell_zones row with the current zone id and logs either success or the error.
 */
package com.selvetec.traker;

import android.view.View;

final class ZoneDeleteClickListener implements View.OnClickListener {
    final zones zones;

    ZoneDeleteClickListener(zones zones) {
        this.zones = zones;
    }

    @Override
    public final void onClick(View v) {
        try {
            AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM cell_zones WHERE zone_id=" + Integer.toString(zones.zoneId));
            gps_timer.logAsync("Удалена зона ID=" + Integer.toString(zones.zoneId), 2038);
        } catch (Exception e) {
            gps_timer.logAsync("Не удалось стереть зону: " + e.getLocalizedMessage(), 39);
        }
        // finish is outside the try, so the zone screen closes even when the delete fails.
        zones.finish();
    }
}
