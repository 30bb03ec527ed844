/*
 * Records the index of each expanded group in the shared static etap_2.expandedGroups list,
 * creating the list on first use.
 */
package com.selvetec.traker;

import android.widget.ExpandableListView;

import java.util.ArrayList;

//обновление массива развернутых групп
final class ExpandedGroupTracker implements ExpandableListView.OnGroupExpandListener {
    final etap_2 activity;

    ExpandedGroupTracker(etap_2 activity) {
	this.activity = activity;
    }

    public final void onGroupExpand(int group) {
	if (etap_2.expandedGroups == null)
	    etap_2.expandedGroups = new ArrayList<Integer>();
	// The contains check stores each index once, however often a group is expanded.
	if (!etap_2.expandedGroups.contains(group))
	    etap_2.expandedGroups.add(group);
    }
}
