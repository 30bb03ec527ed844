/*
 * Opens an action list with view and delete entries for a long-pressed goods row. The GUID is read
 * from cursor column 0 and the name from column 1, and both are handed to
 * ActionDialogClickListener.
 */
package com.selvetec.seller;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

final class GoodsItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final seller_goods goods;

    GoodsItemLongClickListener(seller_goods goods) {
        this.goods = goods;
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
        Context ctx = view.getContext();
        String guid = ((Cursor) arg0.getItemAtPosition(position)).getString(0);
        String name = ((Cursor) arg0.getItemAtPosition(position)).getString(1);

        ActionDialogClickListener listener = new ActionDialogClickListener(this, view, guid, name);
        // The order matters: ActionDialogClickListener treats index 0 as view and index 1 as
        // delete.
        String[] actions = new String[] { ctx.getString(R.string.view), ctx.getString(R.string.delete)};
        AppUtils.showListDialog(ctx, ctx.getString(R.string.select_action), actions, listener);

        // Returning true consumes the long press, so the normal item click does not also fire.
        return true;
    }
}
