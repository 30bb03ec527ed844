/*
 * When a step is picked, calls loadTypes with the one-based step and activity.type. The spinner
 * position is zero-based, so position 0 asks for step 1.
 */
package com.selvetec.ukrborg;

import android.view.View;
import android.widget.AdapterView;

final class StepSelectListener implements AdapterView.OnItemSelectedListener {
    final agent_ub_job activity;

    StepSelectListener(final agent_ub_job _activity) {
        super();
        activity = _activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        activity.loadTypes(arg2 + 1, activity.type);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> arg0) {
    }
}
