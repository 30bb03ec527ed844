/*
 * Focus-change listener attached to each table row by SellerTableLoader; it keeps a loader
 * reference but ignores every focus event.
 */
package com.selvetec.seller;

import android.view.View;

final class RowFocusListener
implements android.view.View.OnFocusChangeListener
{

    final SellerTableLoader loader;
    
    RowFocusListener(SellerTableLoader seller_table_loader)
    {
        
        super();
        loader = seller_table_loader;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus)
    {
        // Focus changes need no handling
    }
}
