package com.selvetec.seller;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.selvetec.traker.R;

final class GoodsItemClickListener implements AdapterView.OnItemClickListener {
    final seller_goods goods;

    GoodsItemClickListener(seller_goods goods) {
        this.goods = goods;
    }
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long id) {
        // Column 0 of the tapped row is used as the goods GUID.
        Cursor cursor = (Cursor) arg0.getItemAtPosition(arg2);

        // Если режим мониторинга, то дальше нажимать никуда не нужно
        if (goods.parentMode == R.string.monitoring) {
            // In monitoring mode a click only selects the good; in other modes it opens
            // seller_edit_goods with the GUID extra.
            goods.selectGood(cursor.getString(0));
        } else {
            Intent i = new Intent(view.getContext(), seller_edit_goods.class);
            i.putExtra("GUID", cursor.getString(0));
            view.getContext().startActivity(i);
        }
    }
}
