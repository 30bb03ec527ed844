/*
 * Forwards any click on its view to the activity's showGroupFilterDialog method.
 */
package com.selvetec.traker;

import android.view.View;

final class SecondaryClickListener implements View.OnClickListener {
    final etap_2 activity;

    SecondaryClickListener(etap_2 a) {
	activity = a;
    }

    @Override
    public final void onClick(View v) {
	activity.showGroupFilterDialog();
    }
}
