/*
 * Starts the two-step route prompt on seller_plan. The first confirm dialog leads to
 * RouteChoiceListener, whose second dialog picks StartRouteYesListener or StartRouteNoListener.
 */
package com.selvetec.seller;

import android.view.View;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

final class RouteClickListener implements View.OnClickListener {
    final seller_plan owner;

    RouteClickListener(seller_plan owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        StartRouteYesListener startRouteYesListener = new StartRouteYesListener(
                this);
        StartRouteNoListener startRouteNoListener = new StartRouteNoListener(
                this);

        RouteChoiceListener routeChoiceListener = new RouteChoiceListener(
                this, startRouteYesListener, startRouteNoListener);

        // A null negative listener is passed, so declining starts nothing from this class.
        AppUtils.showConfirmDialog(this.owner,
                this.owner.getString(R.string.build_route_via_google),
                routeChoiceListener, null, R.drawable.google);
    }
}
