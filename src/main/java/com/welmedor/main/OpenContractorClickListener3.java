package com.welmedor.main;

import android.content.Intent;
import android.view.View;

/**
 * Слушатель по клику на кнопку выбора Контрагента
 * @see VisitActivity
 */
final class OpenContractorClickListener3 implements View.OnClickListener {

	final VisitActivity activity;

	OpenContractorClickListener3(VisitActivity act) {
		activity = act;
	}

	public void onClick(View v) {
		Intent intent = new Intent(activity, ContractorActivity.class);
		// Request code 1 identifies this contractor pick when the result returns to the activity.
		activity.startActivityForResult(intent, 1);
	}

}
