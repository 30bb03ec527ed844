package com.selvetec.seller;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.selvetec.traker.R;

/**
 * When another trade net is picked, the address spinner is refilled with that net's points
 * (the same list that the load task shows for the first net).
 */
final class TradeSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
	final TradeDataLoadTask task;

	TradeSpinnerSelectedListener(TradeDataLoadTask task) {
		this.task = task;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Object net = parent.getItemAtPosition(position);
		if (net == null)
			return;
		int slot = task.zayavka.visitData != null ? task.zayavka.visitData.slot : -1;
		String[] addresses = TradeDb.getClientAddresses(task.context, net.toString(), slot);
		if (addresses != null) {
			ArrayAdapter adapter = new ArrayAdapter(task.context, android.R.layout.simple_spinner_item, addresses);
			adapter.setDropDownViewResource(R.layout.multi_spinner_dropdown_item);
			task.zayavka.spinnerTt.setAdapter(adapter);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
