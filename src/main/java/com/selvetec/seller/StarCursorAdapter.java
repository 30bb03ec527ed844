/*
 * Task-list cursor adapter on the contact_entry_v2 layout that replaces image binding with a star:
 * the big "on" star when the bound value is "0" and the "off" star otherwise.
 */
package com.selvetec.seller;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.selvetec.traker.R;

final class StarCursorAdapter
    extends SimpleCursorAdapter
{

    public StarCursorAdapter(seller_tasks seller_tasks1, Context context, Cursor cursor, String as[], int ai[])
    {
        super(context, R.layout.contact_entry_v2, cursor, as, ai);
        tasks = seller_tasks1;
    }

    @Override
    public final void setViewImage(ImageView v, String value)
    {
        v.setPadding(5, 5, 5, 5);
        // Only the exact string "0" selects the on star; "00" or " 0" get the off star.
        if (value.equals("0"))
            v.setImageResource(android.R.drawable.btn_star_big_on);
        else
        	v.setImageResource(android.R.drawable.btn_star_big_off);
    }

    final seller_tasks tasks;
}
