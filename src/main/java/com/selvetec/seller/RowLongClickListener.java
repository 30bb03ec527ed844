/*
 * Handles long presses on monitoring table rows. It reads the row's GUID and product name from the
 * tags on its first cell and shows a confirmation dialog titled with the delete string followed by
 * the name. DeleteConfirmListener is wired in to perform the deletion.
 */
package com.selvetec.seller;

import android.view.View;
import android.widget.TableRow;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

final class RowLongClickListener
implements android.view.View.OnLongClickListener
{

    final SellerTableLoader loader;
    private final int mode;

    RowLongClickListener(SellerTableLoader seller_table_loader, int i)
    {
        
        super();
        loader = seller_table_loader;
        mode = i;
    }

    @Override
    public final boolean onLongClick(View view)
    {
        if (mode == R.string.monitoring)
        {
            String guid = (String)((TableRow)view).getChildAt(0).getTag(R.integer.tag1);
            String itemName = (String)((TableRow)view).getChildAt(0).getTag(R.integer.tag4);
            DeleteConfirmListener listener = new DeleteConfirmListener(this, guid);
            AppUtils.showConfirmDialog(loader.sellerTable, (new StringBuilder(String.valueOf(loader.sellerTable.getString(R.string.delete)))).append(" ").append(itemName).append("?").toString(), listener, null, android.R.drawable.ic_dialog_alert);
        }
        // Returns true for every tab id, so the long press is always consumed and no ordinary
        // click follows it.
        return true;
    }
}
