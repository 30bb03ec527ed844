/*
 * Forwards any click on its view to the activity's startTracking method.
 */
package com.selvetec.traker;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    final etap_2 activity;

    ButtonClickListener(etap_2 a) {
	activity = a;
    }

    public final void onClick(View v) {
	activity.startTracking();
    }
}
