/*
 * Passes a long press on a home view to AppUtils.onHomeLongClick and returns true, so the press
 * counts as consumed.
 */
package com.selvetec.traker;

import android.view.View;

final class HomeLongClickListener implements View.OnLongClickListener {
    final home activity;

    HomeLongClickListener(home h) {
        this.activity = h;
    }

    public final boolean onLongClick(View v) {
        AppUtils.onHomeLongClick(this.activity);
        return true;
    }
}
