/*
 * Button handler on seller_plan that opens its day selection dialog; it keeps no state beyond the
 * owning activity.
 */
package com.selvetec.seller;

import android.view.View;

final class PlanClickListener implements View.OnClickListener {
    final seller_plan owner;

    PlanClickListener(seller_plan owner) {
        this.owner = owner;
    }

    /**
     * Passes the click on to seller_plan.showDaySelectDialog.
     */
    public final void onClick(View view) {
        seller_plan.showDaySelectDialog(this.owner);
    }
}
