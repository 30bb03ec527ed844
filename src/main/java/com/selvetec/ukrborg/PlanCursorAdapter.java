/*
 * Cursor adapter that binds plan rows to the plan_entry layout and chooses the image for the
 * mapped image column from its code.
 */
package com.selvetec.ukrborg;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.selvetec.traker.R;

/**
 * Custom cursor adapter to show task details
 */
final class PlanCursorAdapter extends SimpleCursorAdapter {
	final agent_ub_plan plan;
	
	public PlanCursorAdapter(agent_ub_plan plan, Context context, android.database.Cursor c, String[] from, int[] to) {
      super(context, R.layout.plan_entry, c, from, to);
     this.plan=plan;
  }

	/**
	 * Select image for task status
	 */
  @Override
  public final void setViewImage(ImageView v, String value) {
  		// Each of the codes "0" to "3" picks a different drawable. Any other value leaves whatever
  		// image the view already had. The value must not be null, because equals is called on it.
  		v.setPadding(5,5,5,5);
      if (value.equals("0")) v.setImageResource(R.drawable.etap_1_black);
      if (value.equals("1")) v.setImageResource(R.drawable.etap_1_blue);
      if (value.equals("2")) v.setImageResource(R.drawable.etap_1_white);
      if (value.equals("3")) v.setImageResource(R.drawable.etap_1_red);
  }
}
