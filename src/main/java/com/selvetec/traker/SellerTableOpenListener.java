/*
 * Opens a table viewer for the chosen list item and then cancels the dialog.
 */
package com.selvetec.traker;

import android.content.DialogInterface;
import android.content.Intent;

import com.selvetec.seller.seller_table;

final class SellerTableOpenListener implements DialogInterface.OnClickListener {
    final log activity;
    private final String[] items;

    SellerTableOpenListener(log logVar, String[] strArr) {
        this.activity = logVar;
        this.items = strArr;
    }

    public final void onClick(DialogInterface dialog, int i) {
        // Each item needs at least one space, read as "<db> <table>": "main.db orders" gives
        // dbname main.db and query SELECT * FROM orders; words after the second are ignored.
        String[] tokens = this.items[i].split(" ");
        Intent intent = new Intent(this.activity.getApplicationContext(), seller_table.class);
        intent.putExtra("query", "SELECT * FROM " + tokens[1]);
        intent.putExtra("dbname", tokens[0]);
        this.activity.startActivity(intent);
        dialog.cancel();
    }
}
