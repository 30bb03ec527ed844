/*
 * Opens the item picker for BackProductSecondaryActivity, passing the price type and the last
 * picked item. When the screen sits inside an order, it also passes the contractor and trade point
 * chosen on the order's primary tab. The result comes back to the activity under request code 1.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

import com.welmedor.custom.SpinnerItem;

final class NomenclatureOpenListener implements View.OnClickListener {
	final BackProductSecondaryActivity activity;

	@Override
	public final  void onClick(View v) {
		Intent intent = new Intent(activity, NomenclatureActivity.class);
		intent.putExtra("parent", StringRes.parentGroupName);
		intent.putExtra("priceTypeGUID", activity.priceTypeGuid);
		// The last item is sent only after one was picked, so the first open carries no such
		// extra.
		if (activity.lastNomenclatureInfoGuid != null) {
			intent.putExtra("lastNomenclatureGUID", activity.lastNomenclatureInfoGuid);
		}
		if (activity.getParent() instanceof OrderActivity) {
			OrderPrimaryActivity orderProduct = (OrderPrimaryActivity) ((OrderActivity) activity.getParent())
					.getLocalActivityManager().getActivity("tag1");
			// The contractor GUID is kept as the edit field's tag; an unset tag means none was
			// chosen yet, and the extra is left out.
			if (orderProduct.contractorEdit.getTag() != null) {
				intent.putExtra("GUID_CONTRACTOR", orderProduct.contractorEdit.getTag().toString());
			}
			if (orderProduct.tradePointSpinner.getSelectedItem() != null) {
				intent.putExtra("GUID_TRADE_POINT", ((SpinnerItem) orderProduct.tradePointSpinner.getSelectedItem()).getGuid());
			}
		}

		activity.startActivityForResult(intent, 1);
	}
	
	NomenclatureOpenListener(BackProductSecondaryActivity mainActivity) {
		activity=mainActivity;
	}
}
