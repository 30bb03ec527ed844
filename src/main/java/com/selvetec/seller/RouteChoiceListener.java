/*
 * Second step of the route prompt. After the user agrees to build a route, it asks whether to
 * start from the current location and hands the answer to the yes or no listener supplied by
 * RouteClickListener.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

final class RouteChoiceListener implements DialogInterface.OnClickListener {
    private final DialogInterface.OnClickListener currentLocationListener;
    private final DialogInterface.OnClickListener pointListener;
    final RouteClickListener owner;

    RouteChoiceListener(
            RouteClickListener owner,
            DialogInterface.OnClickListener currentLocationListener,
            DialogInterface.OnClickListener pointListener) {
        this.owner = owner;
        this.currentLocationListener = currentLocationListener;
        this.pointListener = pointListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // owner.owner is the seller_plan activity, used as the dialog context and for strings.
        AppUtils.showConfirmDialog(this.owner.owner,
                this.owner.owner.getString(R.string.start_from_current_location),
                this.currentLocationListener, this.pointListener,
                R.drawable.google);
    }
}
