/*
 * Shows the free-text trade network field only while the spinner's selected item has an empty
 * code.
 */
package com.selvetec.seller;

import android.view.View;
import android.widget.AdapterView;

import com.selvetec.other.NamedItem;

final class TtSpinnerListener implements AdapterView.OnItemSelectedListener {
    final seller_new_tt owner;

    TtSpinnerListener(seller_new_tt owner) {
        this.owner = owner;
    }

    public final void onItemSelected(AdapterView parent, View v, int position,
            long id) {
        NamedItem ti = ((NamedItem) this.owner.tradeNetSpinner
                .getSelectedItem());
        // Reads the spinner's current selection rather than using the position argument.
        String newTrade = ti.getCode();

        if (newTrade.length() == 0) {
            // 0 and 8 are View.VISIBLE and View.GONE; GONE also frees the field's layout space.
            this.owner.tradeNetField.setVisibility(0);
        } else {
            this.owner.tradeNetField.setVisibility(8);
        }
    }

    public final void onNothingSelected(AdapterView parent) {
    }
}
