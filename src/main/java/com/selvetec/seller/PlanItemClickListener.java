/*
 * Opens the action dialog for a tapped plan row by reading that row from the PlanCursorAdapter's
 * cursor.
 */
package com.selvetec.seller;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class PlanItemClickListener implements AdapterView.OnItemClickListener {
    final seller_plan owner;
    private final String clientCode;

    PlanItemClickListener(seller_plan owner, String clientCode) {
        this.owner = owner;
        this.clientCode = clientCode;
    }

    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        PlanCursorAdapter mAdapter = (PlanCursorAdapter) parent
                .getAdapter();
        Cursor cursor = mAdapter.getCursor();
        // The adapter's own cursor is moved to the tapped row and column 0 is read as the plan id.
        // The last argument is the code given at construction, not one taken from the row.
        cursor.moveToPosition(position);
        seller_plan.showActionSelectDialog(this.owner, cursor.getInt(0),
                cursor.getInt(cursor.getColumnIndex("pStatus")),
                cursor.getString(cursor.getColumnIndex("cod_clients_tt")),
                this.clientCode);
    }
}
