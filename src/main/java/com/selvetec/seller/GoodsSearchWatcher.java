/*
 * Drives the goods search box. After each edit, non-empty trimmed text rebuilds the result list
 * through seller_goods.createListGoods, while blank or whitespace-only text detaches the adapter
 * and hides the list. The other two callbacks do nothing.
 */
package com.selvetec.seller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class GoodsSearchWatcher implements TextWatcher {
    final seller_goods goods;

    GoodsSearchWatcher(seller_goods goods) {
        this.goods = goods;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().trim().length() > 0) {
            seller_goods.createListGoods(goods, s.toString().trim());
        } else {
            goods.searchResultList.setAdapter(null);
            goods.searchResultList.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
