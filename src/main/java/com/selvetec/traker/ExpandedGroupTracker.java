package com.selvetec.traker;

import android.widget.ExpandableListView;

import java.util.ArrayList;

//обновление массива развернутых групп
final class ExpandedGroupTracker implements ExpandableListView.OnGroupExpandListener {
    final EtapActivity activity;

    ExpandedGroupTracker(EtapActivity expainted) {
	activity = expainted;
    }

    /**
     * The list is shared static state, created on the first expand. Each group index is recorded
     * once, however often it expands.
     */
    public final void onGroupExpand(int group) {
	if (EtapActivity.expandedGroups == null)
	    EtapActivity.expandedGroups = new ArrayList<Integer>();
	if (!EtapActivity.expandedGroups.contains(group))
	    EtapActivity.expandedGroups.add(group);
    }
}
