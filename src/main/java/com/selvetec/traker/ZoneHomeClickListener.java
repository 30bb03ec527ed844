/*
 * Returns to the home activity with FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above an
 * existing home in the task, then finishes the zone screen.
 */
package com.selvetec.traker;

import android.content.Intent;
import android.view.View;

final class ZoneHomeClickListener implements View.OnClickListener {
    final zones zones;

    ZoneHomeClickListener(zones zones) {
        this.zones = zones;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(zones.getApplicationContext(), home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        zones.startActivity(intent);
        zones.finish();
    }
}
