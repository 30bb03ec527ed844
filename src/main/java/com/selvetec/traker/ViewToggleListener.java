/*
 * Switches the screen between the contacts view with its group selector and the events list, and
 * updates the page title to match.
 */
package com.selvetec.traker;

import android.view.View;

final class ViewToggleListener implements View.OnClickListener {
    final etap_2 activity;

    ViewToggleListener(etap_2 a) {
	activity = a;
    }

    public final void onClick(View v) {
	// The contact list's visibility decides the direction: visible switches to events, while gone
	// or invisible switches back to contacts.
	if (activity.contactListView.getVisibility() == View.VISIBLE) {
	    // переключение на события
	    activity.pageTitleView.setText(activity.getString(R.string.events));
	    activity.contactListView.setVisibility(View.GONE);
	    activity.groupSelectorView.setVisibility(View.GONE);
	    activity.eventsListView.setVisibility(View.VISIBLE);
	} else {
	    activity.pageTitleView.setText(activity.getString(R.string.home_control));
	    activity.eventsListView.setVisibility(View.GONE);
	    activity.contactListView.setVisibility(View.VISIBLE);
	    activity.groupSelectorView.setVisibility(View.VISIBLE);
	}
    }
}
