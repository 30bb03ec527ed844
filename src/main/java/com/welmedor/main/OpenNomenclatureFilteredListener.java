/*
 * Opens the nomenclature picker filtered to the chosen contractor and trade point, but only once a
 * contractor is set on the primary tab; otherwise it shows a toast and opens nothing. The picker's
 * result returns under request code 1.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

import com.welmedor.custom.SpinnerItem;

final class OpenNomenclatureFilteredListener implements View.OnClickListener {
	final OrderSecondaryActivity activity;
	
	OpenNomenclatureFilteredListener(OrderSecondaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// requiresContractor is set before the contractor check, so it stays true even when the
		// picker does not open.
		activity.requiresContractor = true;
		final OrderPrimaryActivity parent = (OrderPrimaryActivity) ((OrderActivity) activity.getParent()).getLocalActivityManager().getActivity("tag1");
		// The contractor GUID lives in the tag of contractorEdit; a null tag is treated as no
		// contractor.
		if ( parent.contractorEdit.getTag()==null ) {
			AppUtils2.showToast(v.getContext(), activity.getString(StringRes.chooseContractorFirst), true);
		} else {
			Intent intent = new Intent( activity , NomenclatureActivity.class );
			intent.putExtra("parent", StringRes.tabOrder);
			intent.putExtra("priceTypeGUID", activity.priceTypeGuid);
			if ( activity.lastNomenclatureGuid!=null ) {
				intent.putExtra("lastNomenclatureGUID", activity.lastNomenclatureGuid);
			}
			intent.putExtra("show_group", false);
			intent.putExtra("GUID_CONTRACTOR", parent.contractorEdit.getTag().toString());
			SpinnerItem tempTradePointItem = (SpinnerItem) parent.tradePointSpinner.getSelectedItem();
			intent.putExtra("GUID_TRADE_POINT", tempTradePointItem==null ? null : tempTradePointItem.getGuid());
			// PARAMS repeats the contractor and trade point GUIDs as a two-element array; if no
			// trade point is selected, its second element is null.
			intent.putExtra("PARAMS", new String[] {
				(parent.contractorEdit.getTag()==null ? null : parent.contractorEdit.getTag().toString()),
				(tempTradePointItem==null ? null : tempTradePointItem.getGuid())
			} );
			activity.startActivityForResult( intent, 1 );
		}
	}
}
