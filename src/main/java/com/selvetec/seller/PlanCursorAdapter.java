package com.selvetec.seller;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.selvetec.traker.R;

/**
 * Day plan rows: trade net, task, status icon and extra info of each plan_log entry.
 */
final class PlanCursorAdapter extends SimpleCursorAdapter {
	final seller_plan plan;

	public PlanCursorAdapter(seller_plan plan, Context context, Cursor c, String[] from, int[] to) {
		// Every row is inflated from plan_entry. The from/to arrays decide which columns reach
		// which views.
		super(context, R.layout.plan_entry, c, from, to);
		this.plan = plan;
	}

	/**
	 * Select image for the plan status. MPPIL/DeliveryWF points come shifted by 3 (new = 3,
	 * visited = 4).
	 */
	@Override
	public final void setViewImage(ImageView v, String value) {
		v.setPadding(5, 5, 5, 5);
		if (value.equals("0")) v.setImageResource(R.drawable.etap_1_black);
		if (value.equals("1")) v.setImageResource(R.drawable.etap_1_blue);
		if (value.equals("2")) v.setImageResource(R.drawable.etap_1_white);
		if (value.equals("3")) v.setImageResource(R.drawable.etap_1_red);
		if (value.equals("4")) v.setImageResource(R.drawable.etap_1_green);
	}
}
