/*
 * Handles a tap on a contractor search result. It reads the row's id from the adapter's cursor,
 * hides and empties the results list, and moves the contractor tree to that node.
 */
package com.welmedor.main;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

final class ContractorItemClickListener implements AdapterView.OnItemClickListener {
    final ContractorActivity activity;

    ContractorItemClickListener(ContractorActivity contractorActivity) {
        this.activity = contractorActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // Column 0 of the cursor row holds the id that the tree adapter uses as the node key.
        String guid = ((Cursor) ((SimpleCursorAdapter) parent.getAdapter()).getItem(position)).getString(0);
        activity.resultsList.setAdapter(null);
        activity.resultsList.setVisibility(View.GONE);
        // The node is selected and revealed first, and then the tree list scrolls to the index the
        // adapter reports for the same id.
        activity.treeAdapter.selectAndRevealNode(guid);
        activity.treeView.setSelection(activity.treeAdapter.indexOfId(guid));
    }
}
