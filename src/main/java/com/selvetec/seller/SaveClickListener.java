package com.selvetec.seller;

import android.view.View;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

/**
 * The save button of the row editor: saves the fields and shows OK or the trade error, like the
 * menu's save item.
 */
final class SaveClickListener implements View.OnClickListener {
	final seller_table_edit activity;

	SaveClickListener(seller_table_edit activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String textOk = activity.getString(android.R.string.ok);
		if (!activity.saveEdits())
			textOk = activity.getString(R.string.trade_error);
		AppUtils.showMessage(activity, textOk, true);
	}
}
