package com.selvetec.traker;

import android.widget.ExpandableListView;

/**
 * Keeps etap_2.expandedGroups in step with the list by dropping a group when it is collapsed.
 */
final class GroupCollapseListener
        implements ExpandableListView.OnGroupCollapseListener {

    /**
     *  Trip activity.
     */
    final etap_2 tripActivity;

    /**
     *  Конструктор листенера.
     *  @param anActivity Trip activity.
     */
    GroupCollapseListener (final etap_2 anActivity) {

        this.tripActivity = anActivity;
    }// GroupCollapseListener

    /**
     *  Обработчик закрытия группы: убирает её из списка раскрытых.
     *  @param groupPosition Позиция закрытой группы.
     */
    @Override
    public final void onGroupCollapse (final int groupPosition) {

        // The set is static and may be null; collapsing then changes nothing.
        if (etap_2.expandedGroups != null) {
            if (etap_2.expandedGroups.contains(groupPosition)) {

                // Boxing selects remove(Object), so the position value is removed. remove(int)
                // would remove by index instead.
                etap_2.expandedGroups.remove(
                        Integer.valueOf(groupPosition));
            }// if
        }// if
    }// onGroupCollapse
}
