/*
 * Hides the nomenclature activity's info panel on click; GONE also gives up its layout space.
 */
package com.welmedor.main;

import android.view.View;

final class HideNomenclatureListener implements View.OnClickListener {

	final NomenclatureActivity activity;

	HideNomenclatureListener(final NomenclatureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		activity.infoPanel.setVisibility(View.GONE);
	}
}
