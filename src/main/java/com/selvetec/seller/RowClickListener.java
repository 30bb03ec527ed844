/*
 * Handles clicks on rows of the monitoring table. It reads the values SellerTableLoader stored as
 * tags on the row's first cell and passes them as extras to the quantity screen, which is started
 * for a result with request code 2. Rows built for any other tab id do nothing on click.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.view.View;
import android.widget.TableRow;

import com.selvetec.traker.R;

final class RowClickListener
implements android.view.View.OnClickListener
{

    private final int mode;
    final SellerTableLoader loader;
    
    RowClickListener(SellerTableLoader seller_table_loader, int i)
    {
        
        super();
        loader = seller_table_loader;
        mode = i;
    }

    @Override
    public final void onClick(View view)
    {
        if (mode == R.string.monitoring)
        {
            Intent intent = new Intent(loader.sellerTable.getApplicationContext(), seller_quantity.class);
            // Assumes the clicked view is a TableRow whose first child carries the keyed tags;
            // tag1 to tag6 hold the GUID, PRICE, REST (sent as COUNT), product name, FACE and
            // REFUND columns of the loader's query.
            intent.putExtra("GUID", (String)((TableRow)view).getChildAt(0).getTag(R.integer.tag1));
            intent.putExtra("PRICE", (String)((TableRow)view).getChildAt(0).getTag(R.integer.tag2));
            intent.putExtra("COUNT", (String)((TableRow)view).getChildAt(0).getTag(R.integer.tag3));
            intent.putExtra("pageName", (String)((TableRow)view).getChildAt(0).getTag(R.integer.tag4));
            intent.putExtra("FACE", (String)((TableRow)view).getChildAt(0).getTag(R.integer.tag5));
            intent.putExtra("REFUND", (String)((TableRow)view).getChildAt(0).getTag(R.integer.tag6));
            loader.sellerTable.startActivityForResult(intent, 2);
        }
    }
}
