/*
 * Asks the goods-edit activity to save and closes that activity only when saveGood reports
 * success, leaving it open otherwise.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

final class EditGoodsDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    final seller_edit_goods editGoods;
    
    EditGoodsDialogListener(seller_edit_goods activity)
    {
        
        super();
        editGoods = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (editGoods.saveGood())
            editGoods.finish();
    }
}
