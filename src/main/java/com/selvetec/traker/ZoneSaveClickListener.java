/*
 * Saves the zone form as cell_zones rows, one row per comma-separated cell. Every row shares the
 * zone id, the entered name, an off_gps mode taken from two checkboxes, and an optional
 * off_gps_time. Any failure in the outer try is logged, and the screen closes either way.
 */
package com.selvetec.traker;

import android.view.View;

final class ZoneSaveClickListener implements View.OnClickListener {
    final zones zones;

    ZoneSaveClickListener(zones zones) {
        this.zones = zones;
    }

    @Override
    public final void onClick(View v) {
        try {
            // For example, "101, 102," splits into "101" and " 102". split drops trailing empty
            // strings, so the final comma adds nothing.
            String[] cellArray = zones.cellListEdit.getText().toString().split(",");
            // Mode values are 0 when no box is checked, 1 for gpsOffCheck only, 2 for gpsOnCheck
            // only, and 3 for both.
            int offGpsMode = 0;
            if (zones.gpsOffCheck.isChecked()) {
                offGpsMode = 1;
            }
            if (zones.gpsOnCheck.isChecked()) {
                offGpsMode = 2;
            }
            if (zones.gpsOffCheck.isChecked() && zones.gpsOnCheck.isChecked()) {
                offGpsMode = 3;
            }
            int offGpsTime = 0;
            if (zones.offAfterEdit.getText().toString().trim().length() != 0) {
                // A non-numeric time throws here, before the delete, so the zone keeps its rows and
                // a failure is logged.
                offGpsTime = Integer.parseInt(zones.offAfterEdit.getText().toString().trim());
            }
            // Saving replaces the zone: the old rows are deleted, then one row is inserted per
            // listed cell.
            AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM cell_zones WHERE zone_id=" + Integer.toString(zones.zoneId));
            int savedCount = 0;
            for (String cellText : cellArray) {
                int cellId = 0;
                // An entry that cannot be parsed, such as "abc" or an empty piece between commas,
                // is stored as cell 0 and does not abort the save.
                try {
                    cellId = Integer.parseInt(cellText.trim());
                } catch (Exception e) {
                }
                // The name is bound as a ? parameter, while the numbers are written into the SQL
                // text.
                AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO cell_zones (zone_name,zone_id,cell_id,off_gps,off_gps_time) VALUES (?," + Integer.toString(zones.zoneId) + "," + Integer.toString(cellId) + "," + Integer.toString(offGpsMode) + "," + Integer.toString(offGpsTime) + ");", new Object[] { zones.zoneNameEdit.getText().toString() });
                savedCount++;
            }
            // split returns an empty array only for text made solely of commas, such as ",,". An
            // empty field gives one empty string, which has already inserted a cell-0 row above.
            if (savedCount == 0) {
                AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO cell_zones (zone_name,zone_id,cell_id,off_gps,off_gps_time) VALUES (?," + Integer.toString(zones.zoneId) + ",0," + Integer.toString(offGpsMode) + "," + Integer.toString(offGpsTime) + ");", new Object[] { zones.zoneNameEdit.getText().toString() });
            }
            gps_timer.logAsync("Сохранена зона ID=" + Integer.toString(zones.zoneId), 2042);
        } catch (Exception e) {
            gps_timer.logAsync("Не удалось сохранить зону: " + e.getLocalizedMessage(), 41);
        }
        zones.finish();
    }
}
