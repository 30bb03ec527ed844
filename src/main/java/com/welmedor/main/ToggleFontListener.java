/*
 * Keeps a radio group of ToggleButtons in step: on each change, the child whose id matches
 * checkedId is checked and bold, and every other child is unchecked and normal. Every child must
 * be a ToggleButton, or the cast fails.
 */
package com.welmedor.main;

import android.graphics.Typeface;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

final class ToggleFontListener implements RadioGroup.OnCheckedChangeListener {

	final RouteActivity activity;
	
	ToggleFontListener(RouteActivity aActivity) {
		activity = aActivity;
	}
	
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		for(int i=0; i<group.getChildCount(); i++) {
			ToggleButton view = (ToggleButton)group.getChildAt(i);
	        if (view.getId()==checkedId) { view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD); } else { view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL); }
			view.setChecked(view.getId()==checkedId);
		}
	}

}
