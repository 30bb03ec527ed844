/*
 * Forwards the filter switch state to FilterActivity.setFiltersEnabled, so turning the switch on
 * or off enables or disables the filters.
 */
package com.welmedor.main;

import android.widget.CompoundButton;

final class FilterCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final FilterActivity activity;

    FilterCheckedListener(FilterActivity filterActivity) {
        this.activity = filterActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton filterSwitch, boolean isChecked) {
        activity.setFiltersEnabled(isChecked);
    }
}
