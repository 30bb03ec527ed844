/*
 * On a long press in the contractor list, reads the pressed row's fields from the adapter's cursor
 * and hands them back through ContractorActivity.returnSelection, unless the activity is in
 * internal mode.
 */
package com.welmedor.main;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

final class ContractorItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ContractorActivity activity;

    ContractorItemLongClickListener(ContractorActivity contractorActivity) {
        this.activity = contractorActivity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // In internal mode the long press is consumed and nothing else happens.
        if (!activity.isInternal) {
            ((SimpleCursorAdapter) parent.getAdapter()).getCursor().moveToPosition(position);
            // The cursor is moved to the pressed position first, so these reads come from that
            // row. They use the fixed column indexes 0, 1 and 3 to 6, and column 2 is not read.
            String guid = ((SimpleCursorAdapter) parent.getAdapter()).getCursor().getString(0);
            String code = ((SimpleCursorAdapter) parent.getAdapter()).getCursor().getString(1);
            String name = ((SimpleCursorAdapter) parent.getAdapter()).getCursor().getString(3);
            String phone = ((SimpleCursorAdapter) parent.getAdapter()).getCursor().getString(4);
            String address = ((SimpleCursorAdapter) parent.getAdapter()).getCursor().getString(5);
            String email = ((SimpleCursorAdapter) parent.getAdapter()).getCursor().getString(6);
            activity.returnSelection(guid, code, name, phone, address, email);
        }
        // Returning true marks the long press as consumed in both modes, so no item click follows
        // it.
        return true;
    }
}
